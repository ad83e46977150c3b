/*
 * Feeds a ListView with upload rows built from a list of Material entries, each row keeping its
 * views in a ViewHolder stored as its tag. getView shows the time according to the entry's file
 * type. While flag is 0 it shows a capped progress bar and percent text, and otherwise it shows
 * the status text; it also loads a thumbnail from the local file path. updateItem lets a caller
 * swap one entry and refresh, but only when that row is on screen. setList keeps the caller's list
 * by reference, so later edits to it appear on the next refresh.
 */
package com.veldevel.sanlink.app.main.me.mps.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.me.mps.entity.Material;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class UploadingAdapter extends BaseAdapter {
    /**
     * getCount, getItem and updateItem index straight into this list, so positions must stay
     * within its size.
     */
    private List<Material> list;
    private Context mContext;
    /**
     * Starts as the constructor value, but getView overwrites it from each row's file type (2 sets
     * 2, 6 sets 1), so a row of another type keeps whatever value the previously bound row left.
     */
    private int dataType;

    public UploadingAdapter(Context context, int dataType) {
        list = new ArrayList<>();
        mContext = context;
        this.dataType = dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<Material> getList() {
        return list;
    }

    public void setList(List<Material> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Material getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only an index between the first and last visible positions is stored and shown; an
     * off-screen update is neither stored nor drawn. Example: first visible 3, last 8, index 5
     * uses child 5 - 3 = 2.
     */
    public void updateItem(Material material, int index, ListView listView) {
        if (material == null || listView == null) return;
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (index >= visiblePosition && index <= lastVisiblePosition) {
            View view = listView.getChildAt(index - visiblePosition);
            ViewHolder holder = (ViewHolder) view.getTag();
            list.set(index, material);
            if (material.getFlag() == 0) {  //上传进行中
                holder.mTvUploadStatus.setVisibility(View.GONE);
            } else {
                holder.mTvUploadStatus.setVisibility(View.VISIBLE);
            }
            // Rebinds every visible row through getView, which recomputes progress and status from
            // the stored entries.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mps_material_uploading_listview_item, null);
            holder.mLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.mTvProgress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.mTvUploadStatus = (TextView) convertView.findViewById(R.id.tv_upload_error);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set as its tag when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        Material material = getItem(position);
        switch (material.getFileType()) {
            case 2:
                dataType = 2;
                break;
            case 6:
                dataType = 1;
                break;
        }
        if (dataType == 1 || dataType == 2) {
            holder.mTime.setText(material.getTime());
        }
        holder.mTitle.setText(material.getTitle());
        int progress = material.getProgress();

        if (material.getFlag() == 0) {  //上传进行中
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mTvProgress.setVisibility(View.VISIBLE);
            holder.mTvUploadStatus.setVisibility(View.GONE);
            // Progress above 100 is capped, so a value of 130 shows a full bar and "100%".
            holder.mProgressBar.setProgress(progress > 100 ? 100 : progress);
            holder.mTvProgress.setText((progress > 100 ? 100 : progress) + "%");
        } else {
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mTvProgress.setVisibility(View.GONE);
            holder.mTvUploadStatus.setVisibility(View.VISIBLE);
        }

        // Types other than 6 and 2 leave the time view's visibility and color as the recycled row
        // last had them.
        if (material.getFileType() == 6) {
            holder.mTime.setVisibility(View.GONE);
        } else if (material.getFileType() == 2) {
            holder.mTime.setVisibility(View.VISIBLE);
            holder.mTime.setTextColor(mContext.getResources().getColor(R.color.main_text_grey));
        }
        String filePath = material.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            // Loads the local file as a 60 by 60 center-cropped thumbnail, with the default icon
            // while loading and on failure.
            GlideApp.with(QHApplication.application)
                    .load("file://" + filePath)
                    .error(R.mipmap.default_icon)
                    .placeholder(R.mipmap.default_icon)
                    .centerCrop()
                    .override(60, 60)
                    .into(holder.mLogo);
        } else {
            // Clearing cancels a pending load on this recycled view so an earlier row's image
            // cannot land on it.
            GlideApp.with(QHApplication.application).clear(holder.mLogo);
            holder.mLogo.setImageResource(R.mipmap.default_icon);
        }
        return convertView;
    }

}
