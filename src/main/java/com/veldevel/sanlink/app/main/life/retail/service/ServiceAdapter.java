/*
 * Backs the service screen's list with SpeechItem rows. setData stores the given list itself and
 * refreshes the list, and getData returns that same list, so the activity can edit it in place and
 * pass it back to setData. getView reuses rows through a holder kept in the view tag and shows
 * only each item's speech text.
 */
package com.veldevel.sanlink.app.main.life.retail.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount returns 0 before the first setData.
     */
    private List<SpeechItem> data = new ArrayList<>();
    private Context mContext;

    public ServiceAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<SpeechItem> mData) {
        this.data = mData;
        notifyDataSetChanged();
    }

    public List<SpeechItem> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SpeechItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; the activity's click listeners use the position, not the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        if (convertView == null) {
            convertView = createView(parent, R.layout.item_session_notice);
            holder = new PackageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }
        SpeechItem item = getItem(position);
        // Each view is null-checked because findViewById returns null when the row layout lacks
        // that id.
        if (holder.titleTv != null) {
            holder.titleTv.setText(item.getSpeech());
            // The left padding of 40 is in pixels, not dp.
            holder.titleTv.setPadding(40, 0, 0, 0);
        }
        if (holder.right_arrow != null) {
            holder.right_arrow.setImageResource(R.mipmap.checked_72px);
            holder.right_arrow.setVisibility(View.GONE);
        }
        if (holder.contextTagTv != null) {
            holder.contextTagTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the three row views, which are looked up once
     * per inflated row.
     */
    private class PackageViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contextTagTv;
        ImageView right_arrow;

        private PackageViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.item_session_notice_name_tv);
            contextTagTv = (TextView) itemView.findViewById(R.id.item_session_date_tv);
            right_arrow = (ImageView) itemView.findViewById(R.id.item_session_notice_iv);
        }
    }

    public View createView(ViewGroup parent, int layoutId) {
        // Also replaces the stored context with the parent's context on every inflation.
        mContext = parent.getContext();
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

}
