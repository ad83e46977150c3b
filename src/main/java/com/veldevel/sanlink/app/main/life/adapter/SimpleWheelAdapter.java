/*
 * Draws each wheel entry as a WheelItem, passing the entry's id to setImage and its name to
 * setText, and reuses the given view when there is one.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.sanlink.app.main.life.util.WheelData;
import com.veldevel.sanlink.app.main.life.view.WheelItem;

/**
 * Description: Wheel listView Adapter Provide data and show entity
 */

public class SimpleWheelAdapter extends BaseWheelAdapter<WheelData> {

    private Context mContext;

    public SimpleWheelAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WheelItem(mContext);
        }
        // The cast needs every recycled view to have come from this method, which only ever
        // creates WheelItems.
        WheelItem wheelItem = (WheelItem) convertView;
        wheelItem.setImage(mList.get(position).getId());
        wheelItem.setText(mList.get(position).getName());
        return convertView;
    }

}
