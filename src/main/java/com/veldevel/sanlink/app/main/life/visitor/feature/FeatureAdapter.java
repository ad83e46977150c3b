/*
 * Adapts a list of FeatureInfo to grid cells, each holding a picture and a delete icon. Items of
 * type 1 are the add placeholder: they show the add image and hide the delete icon. The cell and
 * its delete icon are both tagged with the item, so the activity's listeners can read it back.
 * setData replaces the whole list and refreshes the grid.
 */
package com.veldevel.sanlink.app.main.life.visitor.feature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount is 0 until setData is called; setData keeps the caller's list
     * reference rather than a copy.
     */
    private List<FeatureInfo> featureInfoList = new ArrayList<>();
    private View.OnClickListener clickListener;

    public FeatureAdapter(Context context) {
        this.mContext = context;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return featureInfoList.size();
    }

    public List<FeatureInfo> getData() {
        return featureInfoList;
    }

    @Override
    public FeatureInfo getItem(int position) {
        return featureInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; the activity reads the view tag instead of the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given and inflates a new one only when none is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
        }
        FeatureInfo info = getItem(position);
        // Records the grid position on the item, which the presenter later uses to index the
        // visitor's feature list when deleting.
        info.setPosition(position);
        ImageView picture = (ImageView) convertView.findViewById(R.id.picture_item_image_iv);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.picture_item_check_iv);
        deleteView.setTag(info);
        // Reset on every bind, so a reused cell does not keep the icon state or visibility of its
        // previous item.
        deleteView.setImageResource(R.mipmap.uncheck_72px);
        deleteView.setVisibility(info.getType() == 1 ? View.GONE : View.VISIBLE);
        String token;
        // The placeholder loads with an empty URL and the bg_add resource. Other items load their
        // URL, with null replaced by an empty string, and default_feature as the resource.
        if (info.getType() == 1) {
            NewBitmapManager.loadBitmap(mContext, "", R.mipmap.bg_add, 0, picture);
        } else {
            token = info.getOss_url();
            if (token == null) {
                token = "";
            }
            NewBitmapManager.loadBitmap(mContext, token, R.mipmap.default_feature, 0, picture);
        }
        deleteView.setOnClickListener(clickListener);
        // Read back by FeatureActivity.onItemClick.
        convertView.setTag(info);
        return convertView;
    }

    public void setData(List<FeatureInfo> infoList) {
        this.featureInfoList = infoList;
        notifyDataSetChanged();
    }


}
