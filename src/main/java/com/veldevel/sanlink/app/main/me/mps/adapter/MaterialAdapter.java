/*
 * Shows a numbered list of Business items. Each row has its 1-based index, its name and an icon
 * chosen from the item's type via MPSConstant. Rows are inflated once, and their child views are
 * looked up with the util ViewHolder.get helper on every bind.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.util.ViewHolder;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends BaseAdapter {
    private Context context;
    private List<Business> materials = new ArrayList<Business>();

    public MaterialAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference and must not be null, since getCount calls size() on it
     * directly.
     */
    public void setMaterials(List<Business> materials) {
        this.materials = materials;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Business getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.mps_material_list_item, null);
        }
        ImageView logo=ViewHolder.get(rowView, R.id.item_logo);
        TextView title=ViewHolder.get(rowView, R.id.item_title);
        TextView index=ViewHolder.get(rowView, R.id.item_index);
        Business material = materials.get(position);
        title.setText(material.getName());
        // int addition runs before string concatenation, so position 0 shows "1" and position 4
        // shows "5".
        index.setText(position+1+"");
        // mps_push_record is the icon for any type that matches no case below. Because it is
        // assigned on every bind, recycled rows never show an old icon.
        int res=R.mipmap.mps_push_record;
        int type=material.getType();
        switch (type){
            case MPSConstant.BUSINESS_TYPE_HORN:
                res=R.mipmap.mps_push_type_horn;
                break;
            case MPSConstant.BUSINESS_TYPE_MUSIC:
                res=R.mipmap.mps_push_type_music;
                break;
            case MPSConstant.BUSINESS_TYPE_VIDEO:
                res=R.mipmap.mps_push_type_video;
                break;
            case MPSConstant.BUSINESS_TYPE_DANCE:
                res=R.mipmap.mps_push_type_dance;
                break;
            case MPSConstant.BUSINESS_TYPE_PICTURE:
                res=R.mipmap.mps_push_type_picture;
                break;
        }
        logo.setImageResource(res);
        return rowView;
    }

}
