/*
 * Draws the selected item and up to two items on each side of it, and turns each full row height
 * of vertical drag into a one-item step that it reports straight to the listener.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LoopView wheel picker (com.weigan.loopview, not served): shows the selected
 * item between its neighbours; a vertical drag moves the selection one item per row height.
 */
public class LoopView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private int mSelected;
    private OnItemSelectedListener mListener;
    private float mDownY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    public void setItems(List<String> items) {
        mItems = items == null ? new ArrayList<String>() : items;
        mSelected = 0;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        if (position >= 0 && position < mItems.size()) {
            mSelected = position;
            invalidate();
        }
    }

    public int getSelectedItem() {
        return mSelected;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private float rowHeight() {
        return mPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int offset = -2; offset <= 2; offset++) {
            int index = mSelected + offset;
            if (index < 0 || index >= mItems.size()) {
                continue;
            }
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(mItems.get(index), getWidth() / 2f, centerY + offset * rowHeight() + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            int steps = (int) ((mDownY - event.getY()) / rowHeight());
            if (steps != 0 && !mItems.isEmpty()) {
                mDownY -= steps * rowHeight();
                // In this stub the selection stops at the first and last item, unlike the
                // library's wheel, which wraps around unless looping is turned off.
                int selected = Math.max(0, Math.min(mItems.size() - 1, mSelected + steps));
                if (selected != mSelected) {
                    mSelected = selected;
                    invalidate();
                    if (mListener != null) {
                        mListener.onItemSelected(mSelected);
                    }
                }
            }
        }
        return true;
    }
}
