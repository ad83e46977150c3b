/*
 * Tracks a downward drag that starts while the view is scrolled to its top and turns its length
 * into a percentage of a 64 dp threshold. Each move reports that percentage through onProgress. A
 * release at 100 or more fires onRefresh once, and then blocks further progress and refresh calls
 * until onLoadComplete clears the flag. Every event is still passed on to ScrollView, so normal
 * scrolling keeps working.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that is pulled down at its top to refresh: while pulling the listener gets the
 * progress (0 to 100), on release past the threshold onRefresh, until onLoadComplete.
 */
public class RefreshScrollView extends ScrollView {

    public interface OnRefreshScrollViewListener {
        void onRefresh();

        void onProgress(int progress);
    }

    private static final int REFRESH_DISTANCE_DP = 64;
    private OnRefreshScrollViewListener mListener;
    /**
     * -1 means no pull is being tracked; any value of 0 or more is the y where the pull began.
     */
    private float mStartY = -1;
    /**
     * Set when a refresh fires and cleared only by onLoadComplete.
     */
    private boolean mRefreshing;

    public RefreshScrollView(Context context) {
        super(context);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshScrollViewListener(OnRefreshScrollViewListener listener) {
        mListener = listener;
    }

    public void onLoadComplete() {
        mRefreshing = false;
    }

    private int pullProgress(float y) {
        float distance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
        // At density 2 the threshold is 128 px, so a 64 px drag gives 50. Upward drags clamp to 0,
        // and drags longer than 128 px clamp to 100.
        return (int) Math.min(100, Math.max(0, (y - mStartY) * 100 / distance));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull only starts here if the view is at its top when touched.
                mStartY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the touch began lower down, the pull starts once scrolling reaches the top,
                // and is measured from that point.
                if (mStartY < 0 && getScrollY() == 0) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0 && mListener != null && !mRefreshing) {
                    mListener.onProgress(pullProgress(ev.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a release, so it can also trigger a refresh.
            case MotionEvent.ACTION_CANCEL:
                if (mStartY >= 0 && !mRefreshing && pullProgress(ev.getY()) >= 100 && mListener != null) {
                    mRefreshing = true;
                    mListener.onRefresh();
                }
                mStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
