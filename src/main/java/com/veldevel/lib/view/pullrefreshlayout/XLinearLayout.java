package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh content that is not itself scrollable: the screen tells it, through
 * OnScrollChangeListener, how far its own list is scrolled, and it reports it can scroll up (so a
 * pull scrolls the list instead of refreshing) while that is above 0.
 */
public class XLinearLayout extends LinearLayout {

    private OnScrollChangeListener mScrollChangeListener;

    public XLinearLayout(Context context) {
        super(context);
    }

    public XLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0 && mScrollChangeListener != null) {
            return mScrollChangeListener.onGetScrollY() > 0;
        }
        return super.canScrollVertically(direction);
    }

    public interface OnScrollChangeListener {
        int onGetScrollY();
    }
}
