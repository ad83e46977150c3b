/*
 * Feeds a grid of page-indicator dots, with one cell per IndicatorBean. Each cell gets the chosen
 * or unchosen dot drawable according to the bean's isSelected flag. The constructor stores the
 * caller's list itself, so changing the beans and then notifying the adapter redraws the dots.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.IndicatorBean;

import java.util.ArrayList;

/**
 * 圆点指示器适配器
 *
 */
public class FaceImojiIndicatorAdapter extends BaseAdapter {


    private ArrayList<IndicatorBean> mIndicatorList;
    private Context mContext;

    public FaceImojiIndicatorAdapter(ArrayList<IndicatorBean> indicatorList, Context context) {
        this.mIndicatorList = indicatorList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so getView is never asked for a position in that case.
        return mIndicatorList == null ? 0 : mIndicatorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndicatorList == null ? null : mIndicatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells reuse the holder stored in their tag; only new cells are inflated and
        // looked up.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_imoji_indicator_adapter, null);
            holder = new ViewHolder();
            holder.indicator = convertView.findViewById(R.id.indicator_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The drawable is set on every call, recycled or not, so a reused cell never keeps another
        // position's dot.
        holder.indicator.setBackgroundResource(mIndicatorList.get(position).isSelected ? R.drawable.shape_viewpager_choose_dot
                : R.drawable.shape_viewpager_unchoose_white_dot);
        return convertView;
    }

    class ViewHolder {
        public View indicator;
    }
}
