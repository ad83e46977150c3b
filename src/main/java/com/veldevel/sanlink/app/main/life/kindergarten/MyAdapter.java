/*
 * ListView adapter that shows each RedPointItem's name, temperature and time. setData swaps in a
 * whole list and triggers a redraw; getView recycles row views and tags each row with its item.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤报告的listview适配器
 */

public class MyAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by reference in setData, so later changes the caller makes to that list appear on
     * the next refresh.
     */
    private List<RedPointItem> mList = new ArrayList<>();
    private int dataType;

    public MyAdapter(Context context, int type) {
        mContext = context;
        dataType = type;
    }

    /**
     * 数据更新
     */
    public void setData(List<RedPointItem> list) {
        // The list is stored as given, not copied; null is accepted and makes getCount return 0.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public RedPointItem getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused; only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.attendance_list_item, null);
        }
        TextView name_tv = (TextView) view.findViewById(R.id.item_name);
        TextView status_tv = (TextView) view.findViewById(R.id.item_status);
        TextView time_tv = (TextView) view.findViewById(R.id.item_time);
        LinearLayout ll_status = (LinearLayout) view.findViewById(R.id.item_status_ll);
        RedPointItem redPointItem = mList.get(i);
        String name = redPointItem.getName();
        // A missing name falls back to the item id.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(redPointItem.getId());
        }
        // 体温
        String temp = redPointItem.getTemperature();
        // Shows "-" when no temperature was parsed for the record.
        status_tv.setText(TextUtils.isEmpty(temp) ? "-" : temp);
        name_tv.setText(name);
        time_tv.setText(redPointItem.getTime());
        // The item is stored under the R.id.app_name key so that click handlers can read it back
        // from the row.
        view.setTag(R.id.app_name, redPointItem);
        return view;
    }
}
