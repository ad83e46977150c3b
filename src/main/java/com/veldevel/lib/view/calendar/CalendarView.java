/*
 * Holds one month's CalendarBean days and asks the CaledarAdapter for one view per day, laid out
 * as square cells seven to a row. setData finds the cell matching the given date, and fill builds
 * or reuses the cell views. While the adapter makes each cell, isSelected reports whether that
 * cell is the selected one. A tap on a cell runs select, which moves the selection, refills and
 * notifies the listener.
 */
package com.veldevel.lib.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** One month page: 42 day cells in 6 rows of 7, made by a {@link CaledarAdapter}. */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CalendarBean bean, boolean isSelected);
    }

    private final List<CalendarBean> mData = new ArrayList<>();
    private CaledarAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index in mData of the selected cell, or -1 when the chosen date is not on this page.
     */
    private int mSelectPosition = -1;
    /**
     * True only during the adapter call in fill. It switches isSelected to report mCellSelected.
     */
    private boolean mFilling;
    private boolean mCellSelected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CaledarAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Shows the days; the cell of the day ymd ({year, month, day}), or else none, is selected. */
    public void setData(List<CalendarBean> data, int[] ymd) {
        mData.clear();
        mData.addAll(data);
        mSelectPosition = -1;
        // If the date matches more than one entry, the last match is selected.
        for (int i = 0; i < mData.size(); i++) {
            CalendarBean bean = mData.get(i);
            if (bean.year == ymd[0] && bean.moth == ymd[1] && bean.day == ymd[2]) {
                mSelectPosition = i;
            }
        }
        fill();
    }

    public List<CalendarBean> getData() {
        return mData;
    }

    private void fill() {
        // Without an adapter no cells are built. setAdapter alone does not fill, so a later
        // setData or select is needed.
        if (mAdapter == null) {
            return;
        }
        // Cell views are reused only when the child count equals the number of days. Otherwise all
        // are removed and made again.
        boolean rebuild = getChildCount() != mData.size();
        if (rebuild) {
            removeAllViews();
        }
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            // The existing cell is passed as convertView so the adapter can update it in place.
            View old = rebuild ? null : getChildAt(i);
            mCellSelected = i == mSelectPosition;
            // The adapter receives this view and can call isSelected on it to style the cell being
            // made.
            mFilling = true;
            View view = mAdapter.getView(old, this, mData.get(i), this);
            mFilling = false;
            // Also sets the selected state on the cell itself, so selector drawables on it follow
            // the choice.
            view.setSelected(i == mSelectPosition);
            // A returned view that differs from the old one replaces it at the same index, so
            // child order always matches mData order.
            if (old == null || old != view) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            // Every fill sets a fresh listener that captures this cell's position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
    }

    /** While a cell is being made, whether that cell is the selected one. */
    @Override
    public boolean isSelected() {
        // Outside fill this is the normal selected state of the view.
        return mFilling ? mCellSelected : super.isSelected();
    }

    /** Selects the cell and tells the listener, as a tap does. */
    public void select(int position) {
        mSelectPosition = position;
        fill();
        if (mOnItemClickListener != null) {
            // The cell view is read after the refill, so the listener gets the view now on screen.
            mOnItemClickListener.onItemClick(getChildAt(position), position, mData.get(position), true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 700 gives 100-pixel square cells and a height of 600. Any width left
        // over after dividing by 7 stays empty on the right.
        int cell = width / 7;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, cell * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            // Example: index 9 lands in row 1, column 2.
            int x = (i % 7) * cell;
            int y = (i / 7) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
