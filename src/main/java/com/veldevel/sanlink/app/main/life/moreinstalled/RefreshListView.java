/*
 * Pull-down refresh and load-more on one ListView. onTouchEvent starts a refresh on release after
 * a long enough pull at the top, and onScrollStateChanged starts load-more when scrolling stops at
 * the end. The flags mRefreshing and mLoading each block the other operation and any repeat until
 * the screen calls the matching hide method. Without a listener set, neither operation starts.
 */
package com.veldevel.sanlink.app.main.life.moreinstalled;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that refreshes when pulled down from its top and loads more when scrolled to its end.
 * A spinner shows at the top or bottom while the listener works; the screen hides it with
 * {@link #hideHeaderView()} or {@link #hideFooterView()} when the data has come.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no press has been seen, so a release without a preceding ACTION_DOWN in this view
     * starts nothing.
     */
    private float mDownY = -1;
    /**
     * 80 dp in pixels, set once in the constructor; at density 2.0 this is 160 px.
     */
    private final int mPullDistance;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = (int) (80 * getResources().getDisplayMetrics().density);
        mHeader = new ProgressBar(context);
        mFooter = new ProgressBar(context);
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
        // Each spinner is wrapped and added once as a non-selectable header or footer, so
        // getHeaderViewsCount and getFooterViewsCount each count it.
        addHeaderView(wrap(mHeader), null, false);
        addFooterView(wrap(mFooter), null, false);
        setOnScrollListener(this);
    }

    private View wrap(View spinner) {
        android.widget.FrameLayout frame = new android.widget.FrameLayout(getContext());
        frame.addView(spinner, new android.widget.FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void hideHeaderView() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    public void hideFooterView() {
        mLoading = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The pull is judged only on release. The finger must have moved down more than
                // mPullDistance since the press, position 0 (the header) must be visible, and
                // neither operation may be running; for example, 200 px down at density 2.0 passes
                // the 160 px limit.
                if (mDownY >= 0 && event.getY() - mDownY > mPullDistance && getFirstVisiblePosition() == 0
                        && !mRefreshing && !mLoading && mListener != null) {
                    mRefreshing = true;
                    mHeader.setVisibility(View.VISIBLE);
                    mListener.onDownPullRefresh();
                }
                // Reset on every release so that the next gesture starts from a fresh press.
                mDownY = -1;
                break;
            default:
                break;
        }
        // Always passed on to ListView so that normal scrolling and clicks still work.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last row, the footer, visible, and only when there
        // is at least one data row; with 2 data rows the count is 4 and the last position is 3.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && !mLoading && !mRefreshing && mListener != null) {
            mLoading = true;
            mFooter.setVisibility(View.VISIBLE);
            // Scrolls to the footer so that its spinner is in view while loading.
            setSelection(getCount() - 1);
            mListener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
