/*
 * List adapter that shows each ActionItem's short title in a single text row. setData swaps in the
 * caller's list, and the caller must then call notifyDataSetChanged. getItem returns the item so
 * that a click handler can act on it.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevel.sanlink.R;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ActionItem> actionItemList = new ArrayList<>();

    public ActionAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<ActionItem> data) {
        this.actionItemList = data;
    }

    @Override
    public int getCount() {
        return actionItemList.size();
    }

    @Override
    public ActionItem getItem(int position) {
        return actionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new item_text row, and a missing tv_title view leaves the row
        // blank.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText(getItem(position).getActionTitle());
        }
        return view;
    }
}
