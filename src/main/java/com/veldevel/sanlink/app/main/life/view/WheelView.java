/*
 * Keeps a ListView showing exactly wheelSize rows of fixed height and treats the middle row as the
 * selection. When scrolling stops, snap picks the row nearest the top, posts a jump that lines the
 * rows up, and asks the adapter which data item sits in the middle. select then records that item,
 * tells the listener and, if wheels are joined, gives the joined wheel the list stored under the
 * item's text. A looping wheel places its rows near the middle of a very large list range so it
 * can turn either way. setWheelAdapter must be called before setWheelData.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.veldevel.sanlink.app.main.life.adapter.BaseWheelAdapter;
import com.veldevel.sanlink.app.main.life.util.DrawableFactory;
import com.veldevel.sanlink.app.main.life.util.WheelUtils;

import java.util.HashMap;
import java.util.List;

/**
 * A wheel picker: wheelSize rows are shown and the middle one is the selection. Scrolling snaps
 * a row to the middle and tells the listener which data item it is; a looping wheel runs round
 * its data. Joined wheels show, for the item chosen here, the data list kept under its text.
 */
public class WheelView<T> extends ListView implements IWheelView<T> {

    public enum Skin {
        Common, Holo, None
    }

    /** Text sizes (sp) of the rows and of the selected row. */
    public static class WheelViewStyle {
        public int textSize = -1;
        public int selectedTextSize = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private static final int ITEM_HEIGHT_DP = 45;
    /**
     * Start of the looping range, at half of the int range, so scrolling up or down has room
     * before either end.
     */
    private static final int LOOP_START = Integer.MAX_VALUE / 2;

    /**
     * Snap jumps are posted here on the main thread, and destoryHandler clears them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 45 dp in pixels; the row height and the wheel's total height are both based on it.
     */
    private final int mItemHeight;
    private BaseWheelAdapter<T> mWheelAdapter;
    private int mWheelSize = WHEEL_SIZE;
    private boolean mLoop = LOOP;
    private boolean mClickable = CLICKABLE;
    private boolean mAvoidBleak = true;
    private Skin mSkin = Skin.None;
    private WheelViewStyle mStyle = new WheelViewStyle();
    /**
     * Data index of the selected item, not its list row; it is 0 when the data is empty.
     */
    private int mCurrentPosition;
    private OnWheelItemSelectedListener<T> mListener;
    /**
     * Wheel that select fills with a list from mJoinedData.
     */
    private WheelView mJoinedWheel;
    /**
     * Lists keyed by the toString text of this wheel's items.
     */
    private HashMap<String, List<T>> mJoinedData;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = WheelUtils.dip2px(context, ITEM_HEIGHT_DP);
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Aligning only when scrolling settles means rows snap once per drag or fling,
                    // not on every frame.
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        // The adapter receives the wheel's current settings before it is attached; later setters
        // forward changes to it.
        adapter.setWheelSize(mWheelSize);
        adapter.setLoop(mLoop);
        adapter.setClickable(mClickable);
        setAdapter(adapter);
    }

    public void setWheelSize(int size) {
        // Even sizes become odd so that one row sits exactly in the middle: 4 becomes 5.
        mWheelSize = size % 2 == 0 ? size + 1 : size;
        if (mWheelAdapter != null) {
            mWheelAdapter.setWheelSize(mWheelSize);
        }
        // Both the background and the measured height depend on the row count, so both are
        // refreshed.
        refreshBackground();
        requestLayout();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
        if (mWheelAdapter != null) {
            mWheelAdapter.setLoop(loop);
        }
    }

    public void setWheelClickable(boolean clickable) {
        mClickable = clickable;
        if (mWheelAdapter != null) {
            mWheelAdapter.setClickable(clickable);
        }
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        refreshBackground();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        refreshBackground();
    }

    /** With avoidBleak (the default) new data keeps the selection inside it. */
    public void setAvoidBleak(boolean avoidBleak) {
        mAvoidBleak = avoidBleak;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    public void setWheelData(List<T> items) {
        if (mWheelAdapter == null) {
            // The data lives in the adapter, so it cannot be stored without one.
            throw new IllegalStateException("setWheelAdapter first");
        }
        mWheelAdapter.setData(items);
        int size = items == null ? 0 : items.size();
        if (size == 0) {
            mCurrentPosition = 0;
            return;
        }
        // Keeps the old index, clamped to the last item: index 7 with 5 new items becomes 4.
        if (mAvoidBleak || mCurrentPosition >= size) {
            setSelection(Math.min(mCurrentPosition, size - 1));
        } else {
            setSelection(mCurrentPosition);
        }
    }

    /** The data position of the middle row. */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /** Puts the data item of the position in the middle row. */
    @Override
    public void setSelection(int position) {
        // With no data, the plain list behaviour applies, and nothing is recorded or reported.
        List<T> data = mWheelAdapter == null ? null : mWheelAdapter.getData();
        if (data == null || data.isEmpty()) {
            super.setSelection(position);
            return;
        }
        position = Math.max(0, Math.min(position, data.size() - 1));
        // When looping, the row is LOOP_START rounded down to a multiple of the data size, plus
        // the index, minus the rows above the middle. With 10 items, index 3 and 5 rows:
        // 1073741823 - 3 + 3 - 2 = 1073741821, so the middle row is 1073741823. Without looping,
        // the list row equals the data index.
        int first = mLoop ? LOOP_START - LOOP_START % data.size() + position - mWheelSize / 2 : position;
        super.setSelection(first);
        // Calls select directly, so the listener hears about the selection without waiting for a
        // scroll.
        select(position);
    }

    public void joinDatas(HashMap<String, List<T>> data) {
        mJoinedData = data;
    }

    public void join(WheelView view) {
        mJoinedWheel = view;
    }

    /** Stops the wheel's pending work, before its screen goes. */
    public void destoryHandler() {
        // Drops any posted snap jump so it cannot run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void snap() {
        if (mWheelAdapter == null || getChildCount() == 0) {
            return;
        }
        View top = getChildAt(0);
        int first = getFirstVisiblePosition();
        // If the top row is less than half visible, the next row counts as first, so the nearer
        // row wins. With 90 px rows, a top row ending at 30 px moves to the next row.
        if (top.getBottom() < mItemHeight / 2) {
            first++;
        }
        final int target = first;
        // Posted so the jump runs after the current scroll callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WheelView.super.setSelection(target);
            }
        });
        // The middle row is wheelSize / 2 below the first one. The adapter maps that list row to a
        // data index, and a negative result selects nothing.
        int data = mWheelAdapter.getDataPosition(first + mWheelSize / 2);
        if (data >= 0) {
            select(data);
        }
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        mCurrentPosition = position;
        T item = mWheelAdapter.getData().get(position);
        if (mListener != null) {
            mListener.onItemSelected(position, item);
        }
        if (mJoinedWheel != null && mJoinedData != null && item != null) {
            // Joined lists are looked up by the item's toString, so each key must match that text
            // exactly; an item with no matching key leaves the joined wheel unchanged.
            List joined = mJoinedData.get(item.toString());
            if (joined != null) {
                mJoinedWheel.setWheelData(joined);
            }
        }
    }

    private void refreshBackground() {
        // Creates a new background whenever the skin, style or row count changes.
        setBackground(DrawableFactory.createDrawable(mSkin, mItemHeight, mWheelSize, mStyle, 0, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to rows times row height, whatever the parent asks: for example 5 × 90
        // = 450 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
            // Rows whose height differs are reset to the wheel's row height so the middle row
            // lines up with the selection area.
            if (params != null && params.height != mItemHeight) {
                params.height = mItemHeight;
                getChildAt(i).setLayoutParams(params);
            }
        }
    }
}
