/*
 * Builds its rows as TextViews inside one vertical LinearLayout, so a scroll of one row height
 * moves the selection by one item. setOffset and then setItems lay out the rows, setSeletion jumps
 * without notifying anyone, and lifting the finger runs snap. snap rounds the scroll position to a
 * row, scrolls there, recolours the rows and calls the listener. Item i is child i + offset and
 * sits at scroll position i × row height.
 */
package com.veldevel.sanlink.app.main.me.mps.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll past a middle row, with offset empty rows above and below
 * so the first and last items can reach it. When a scroll ends it snaps to the nearest item and
 * reports it to the listener.
 */
public class WheelView extends ScrollView {

    /**
     * Receives the index into the item list, not into the child rows, together with that item's
     * text.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout mContainer;
    private final List<String> mItems = new ArrayList<>();
    /**
     * Number of blank rows above and below the items, which is also how many rows show on each
     * side of the selected one.
     */
    private int mOffset = 1;
    private int mSelectedIndex;
    private OnWheelViewListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    /**
     * Rows go into mContainer and never into the WheelView itself, because a ScrollView takes only
     * one direct child.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
    }

    /**
     * Call this before setItems. The blank rows are built from the offset current at that time,
     * while onMeasure and highlight read it on every call, so a later change would leave them out
     * of step.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Rebuilds every row from scratch: offset blank rows, one row per item, then offset blank
     * rows. With offset 1 and items A and B, the children are blank, A, B, blank, so A is child 1.
     */
    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        mContainer.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        for (String item : mItems) {
            mContainer.addView(createRow(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        // Minimum height of 2 × offset + 1 rows, for example 3 rows when the offset is 1.
        setMinimumHeight(itemHeight() * (mOffset * 2 + 1));
    }

    public void setSeletion(int position) {
        // Clamps the position into the list. For an empty list, size − 1 is −1, so the index
        // becomes 0.
        mSelectedIndex = Math.max(0, Math.min(mItems.size() - 1, position));
        final int y = mSelectedIndex * itemHeight();
        // Posted instead of run at once, because ScrollView clamps scrollTo to its laid-out
        // content, which has no height before layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        // Recolours right away although the scroll is still pending; the listener is not called on
        // this path.
        highlight();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // After ScrollView has handled the gesture, a lift or cancel snaps to the nearest row,
        // using the scroll position at that moment.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            snap();
        }
        return handled;
    }

    /**
     * Forces the height to exactly 2 × offset + 1 rows, whatever the parent offers. With density 2
     * and offset 1, that is 80 px × 3 = 240 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight() * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    private void snap() {
        if (mItems.isEmpty()) {
            return;
        }
        // Picks the row nearest the scroll position. With a row height of 80 px and scrollY 130,
        // the ratio is 1.625, which rounds to 2, so item 2 is chosen and the view scrolls to 160.
        int index = Math.round((float) getScrollY() / itemHeight());
        mSelectedIndex = Math.max(0, Math.min(mItems.size() - 1, index));
        smoothScrollTo(0, mSelectedIndex * itemHeight());
        highlight();
        if (mListener != null) {
            mListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private void highlight() {
        // Child i shows item i − offset, so the black row is mSelectedIndex + offset. Blank rows
        // are TextViews too, so the cast holds for every child.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i == mSelectedIndex + mOffset ? Color.BLACK : Color.GRAY);
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setText(text);
        return row;
    }

    /**
     * Converts the dp height to whole pixels by truncation, so density 1.5 gives 60 px.
     */
    private int itemHeight() {
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }
}
