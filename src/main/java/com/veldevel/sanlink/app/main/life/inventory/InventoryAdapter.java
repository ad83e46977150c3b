/*
 * Binds a list of InventoryInfo entries to ListView rows: setData swaps in a new list and notifies
 * the view, and getView fills each row with a numbered question, its answer and the entry time as
 * hours and minutes.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends BaseAdapter {
    private List<InventoryInfo> mList = new ArrayList<>();
    private Context mContext;

    public InventoryAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<InventoryInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, which setData accepts, is treated as empty, so the ListView shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public InventoryInfo getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_inventory, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.inventory_title);
        TextView desc = (TextView) convertView.findViewById(R.id.inventory_desc);
        TextView time = (TextView) convertView.findViewById(R.id.inventory_time);
        InventoryInfo info = getItem(i);
        // Numbering is one-based: position 0 shows as "1、" before the question.
        title.setText(String.format("%d、%s", i + 1, info.getQuestion()));
        title.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        desc.setText(info.getAnswer());
        time.setText(TimeUtils.formatDate("HH:mm", info.getTime()));
        // The row is tagged with its entry so click handlers can read it back from the view.
        convertView.setTag(info);
        return convertView;
    }
}
