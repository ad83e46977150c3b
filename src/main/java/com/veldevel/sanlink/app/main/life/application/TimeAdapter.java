/*
 * List adapter that shows each TimeInfo as a row with its title and description. It keeps its own
 * list, which setData empties and refills from the caller's list, so callers must call
 * notifyDataSetChanged afterwards, as the activity does. Rows reuse the recycled view when one is
 * given and inflate a new one otherwise.
 */
package com.veldevel.sanlink.app.main.life.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {

    private Context mContext;

    public TimeAdapter(Context context) {
        // Created here so getCount reports zero rows before any setData call.
        this.timeInfoList = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return timeInfoList.size();
    }

    private List<TimeInfo> timeInfoList;

    public void setData(List<TimeInfo>list) {
        timeInfoList.clear();
        timeInfoList.addAll(list);
    }

    @Override
    public TimeInfo getItem(int i) {
        return timeInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; no row identity is tracked.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_app_time_info,null);
        }
        TimeInfo info = getItem(i);
            TextView mAppName = (TextView) view.findViewById(R.id.tv_content);
            TextView mAppTime = (TextView) view.findViewById(R.id.tv_time);

            // The null checks let a row layout lacking either text view still render.
            if (mAppName != null) {
                mAppName.setText(info.getTitle());
            }
            if(mAppTime != null){
                mAppTime.setText(info.getDescription());
            }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        super.isEnabled(position);
        // Every row is disabled, so entries cannot be selected or clicked.
        return false;
    }
}
