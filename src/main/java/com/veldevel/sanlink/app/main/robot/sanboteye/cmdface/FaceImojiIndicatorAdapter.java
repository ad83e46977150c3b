/*
 * Feeds the indicator dot GridView with one cell per IndicatorBean. A cell uses the chosen-dot
 * drawable when its isSelected flag is set and the unchosen drawable otherwise. The adapter reads
 * the list object passed to its constructor, so edits to that list show after
 * notifyDataSetChanged.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.IndicatorBean;

import java.util.ArrayList;

public class FaceImojiIndicatorAdapter extends BaseAdapter {
    private ArrayList<IndicatorBean> mIndicatorList;
    private Context mContext;

    public FaceImojiIndicatorAdapter(ArrayList<IndicatorBean> dataList, Context context) {
        mIndicatorList=dataList;
        mContext=context;
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return mIndicatorList==null?0:mIndicatorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndicatorList==null?null:mIndicatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New cells are inflated only when there is no recycled view, and the holder in the tag
        // spares repeated findViewById calls.
        if(convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_imoji_indicator_adapter,null);
            holder=new ViewHolder();
            holder.indicator= convertView.findViewById(R.id.indicator_id);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The background is set on every call, because a recycled cell may still show another
        // position's state.
        holder.indicator.setBackgroundResource(mIndicatorList.get(position).isSelected? R.drawable.shape_viewpager_choose_dot :R.drawable.shape_viewpager_unchoose_dot);
        return convertView;
    }

    class ViewHolder
    {
        public View indicator;
    }
}
