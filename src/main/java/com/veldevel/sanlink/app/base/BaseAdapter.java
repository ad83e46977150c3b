package com.veldevel.sanlink.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with item click and long-click listeners that the
 * subclasses' view holders call with the clicked position and item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mList;
    protected Context mContext;
    protected OnItemClickListener<T> mListener;
    protected OnLongItemClickListener<T> mLongListener;
    protected OnClickListener mClickListener;

    public BaseAdapter(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * Inflates an item layout into the parent; the parent's context becomes mContext.
     */
    protected View createView(ViewGroup parent, int layoutId) {
        mContext = parent.getContext();
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public T get(int position) {
        return mList.get(position);
    }

    /**
     * Appends a page of items (load more).
     */
    public void addList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int getCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener<T> listener) {
        mLongListener = listener;
    }

    /**
     * A listener for a view inside an item (a button of the row), not the row itself.
     */
    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnLongItemClickListener<T> {
        boolean onLongItemClick(View view, int position, T item);
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
