/*
 * Renders each item of a wheel adapter as a WheelItem that shows the item's text.
 */
package com.veldevel.sanlink.app.main.life.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.sanlink.app.main.life.view.WheelItem;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private Context mContext;

    public ArrayWheelAdapter(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        // A view handed back for reuse is cast to WheelItem, so it must be one created here.
        if (convertView == null) {
            convertView = new WheelItem(mContext);
        }
        WheelItem wheel = (WheelItem) convertView;
        T mItem = getItem(position);
        // CharSequence items are passed as is, which keeps any styling spans, and any other type
        // shows its toString().
        if (mItem instanceof CharSequence) {
            wheel.setText((CharSequence)mItem);
        } else {
            wheel.setText(mItem.toString());
        }
        return convertView;
    }

}
