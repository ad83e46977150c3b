package com.veldevel.sanlink.app.main.life.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a wheel: the data list, the number of rows shown and whether the wheel wraps
 * around. A looping wheel reports a very long list and maps each position back into the data.
 * Subclasses make each row's view in bindView.
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {
    protected List<T> mList = new ArrayList<>();
    protected boolean mLoop = false;
    protected int mWheelSize = 3;
    protected boolean mClickable = false;

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    public final void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public final void setLoop(boolean loop) {
        if (loop != mLoop) {
            mLoop = loop;
            notifyDataSetChanged();
        }
    }

    public final void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        notifyDataSetChanged();
    }

    public final void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    public final List<T> getData() {
        return mList;
    }

    /**
     * Rows with the data list, padded by half a wheel at each end so that the first and the last
     * item can reach the middle; a looping wheel is endless.
     */
    @Override
    public final int getCount() {
        if (mList.isEmpty()) {
            return 0;
        }
        if (mLoop) {
            return Integer.MAX_VALUE;
        }
        return mList.size() + mWheelSize - 1;
    }

    /**
     * The data position of a wheel row, or -1 for a padding row.
     */
    public final int getDataPosition(int position) {
        if (mList.isEmpty()) {
            return -1;
        }
        if (mLoop) {
            return position % mList.size();
        }
        int p = position - mWheelSize / 2;
        return p < 0 || p >= mList.size() ? -1 : p;
    }

    /**
     * The data item at a data position (as bindView gets it).
     */
    @Override
    public final T getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return mClickable;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int p = getDataPosition(position);
        if (p < 0) {
            View view = bindView(0, convertView, parent);
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        View view = bindView(p, convertView, parent);
        view.setVisibility(View.VISIBLE);
        return view;
    }
}
