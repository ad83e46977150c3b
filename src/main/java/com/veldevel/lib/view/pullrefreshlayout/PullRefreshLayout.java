/*
 * Adds load-more to SwipeRefreshLayout. It looks for the first RecyclerView among its descendants
 * and puts a scroll listener on it, searching again after inflation, whenever a child is added,
 * and when a load listener is set. Scrolling down until the list cannot scroll further calls
 * startLoad. It fires the load listener only when no load or refresh is running and more data is
 * allowed. mLoading then stays set until stopRefreshAndLoad. An XRecyclerView target can also turn
 * off loading or pulling.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull down to refresh ({@link SwipeRefreshLayout.OnRefreshListener}, reachable here as
 * PullRefreshLayout.OnRefreshListener) and scroll to the end of the inner list to load more
 * ({@link OnLoadListener}). The screen calls {@link #stopRefreshAndLoad()} when its data arrived.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Kept so that postRefresh can call the listener directly.
     */
    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;
    /**
     * Set when a load starts and cleared only in stopRefreshAndLoad, so reaching the end again
     * during a load does not start a second one.
     */
    private boolean mLoading;
    private boolean mNoMore;
    private RecyclerView mTarget;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A positive dy means scrolling down, and canScrollVertically(1) being false means the
            // bottom is reached. A list that cannot scroll down never triggers a load here.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoad();
            }
        }
    };

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
        attachTarget();
    }

    /** Starts a refresh as a pull does, after layout; showing the spinner when asked to. */
    public void postRefresh(final boolean showProgress) {
        // The listener is called by hand because setRefreshing alone does not call onRefresh.
        post(new Runnable() {
            @Override
            public void run() {
                if (showProgress) {
                    setRefreshing(true);
                }
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        });
    }

    /** With noMore set, reaching the end of the list loads nothing. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** Ends both the refresh and the load in progress. */
    public void stopRefreshAndLoad() {
        setRefreshing(false);
        mLoading = false;
    }

    private void startLoad() {
        // A plain RecyclerView always allows loading. An XRecyclerView allows it only when
        // isLoadEnabled returns true.
        boolean allowed = !(mTarget instanceof XRecyclerView) || ((XRecyclerView) mTarget).isLoadEnabled();
        // Skipped while a refresh is running, so a refresh and a load do not run together.
        if (mLoadListener != null && allowed && !mLoading && !mNoMore && !isRefreshing()) {
            mLoading = true;
            mLoadListener.onLoad();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachTarget();
    }

    @Override
    public void onViewAdded(View child) {
        // Children added in code are checked too, not only those inflated from XML.
        super.onViewAdded(child);
        attachTarget();
    }

    private void attachTarget() {
        RecyclerView target = findList(this);
        // Finding the same list again keeps its listener, so it is never added twice. A different
        // list gets the listener moved over to it.
        if (target != null && target != mTarget) {
            if (mTarget != null) {
                mTarget.removeOnScrollListener(mScrollListener);
            }
            mTarget = target;
            mTarget.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Searches depth-first in child order, and the first RecyclerView found wins, including nested
     * ones.
     */
    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean canChildScrollUp() {
        // Reporting that the child can still scroll up stops the pull gesture. This is how an
        // XRecyclerView with refresh disabled blocks pulling.
        if (mTarget instanceof XRecyclerView && !((XRecyclerView) mTarget).isRefreshEnabled()) {
            return true;
        }
        return super.canChildScrollUp();
    }
}
