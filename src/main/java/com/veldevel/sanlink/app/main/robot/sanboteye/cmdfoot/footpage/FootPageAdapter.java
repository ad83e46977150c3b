package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.footpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.FootPageBean;

import java.util.List;

/**
 * Grid adapter for one page of the robot's stored map positions: each cell shows the position's
 * name. The list is kept by reference; the fragment changes it in place.
 */
public class FootPageAdapter extends BaseAdapter {

    private final List<FootPageBean> mDataList;
    private final Context mContext;

    public FootPageAdapter(List<FootPageBean> dataList, Context context) {
        mDataList = dataList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public FootPageBean getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_handpage_adapter, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hand_name);
        name.setText(getItem(position).cmdZnName);
        return convertView;
    }
}
