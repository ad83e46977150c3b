/*
 * Keeps its own horizontal offset by adding up each scroll delta and notes that offset when a drag
 * begins. When scrolling stops, it picks a page and smooth-scrolls to that page's left edge. The
 * smooth scroll ends in a second idle state, and only then, with the offset on a page edge, is the
 * listener told the page. The offset counts only scrolls seen since the listener was attached or
 * since updateLayoutManger reset it.
 */
package com.veldevel.sanlink.view.recyclePageView;

import android.support.v7.widget.RecyclerView;

/**
 * Snaps a sideways-scrolling RecyclerView to whole pages (one page is the list's width) and tells
 * the listener which page shows.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private onPageChangeListener mOnPageChangeListener;
    private int mOffsetX;
    private int mStartX;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // getPageIndex measures the drag from this starting offset.
                mStartX = mOffsetX;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int width = recyclerView.getWidth();
                if (width <= 0) {
                    return;
                }
                int page = getPageIndex();
                int target = page * width;
                // When the offset is off the page edge, the helper scrolls there; the idle state
                // that follows finds the target reached and reports the page.
                if (target != mOffsetX) {
                    recyclerView.smoothScrollBy(target - mOffsetX, 0);
                } else if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageChange(page);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mOffsetX += dx;
        }
    };

    public void setUpRecycleView(RecyclerView recyclerView) {
        // Removing the listener from the previous list stops that list's scrolls from changing the
        // offset.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Back to the first page, for a new layout manager or data.
     */
    public void updateLayoutManger() {
        mOffsetX = 0;
        mStartX = 0;
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(0);
        }
    }

    /**
     * A drag of more than a fifth of the width turns the page in its direction.
     */
    private int getPageIndex() {
        int width = mRecyclerView.getWidth();
        int startPage = mStartX / width;
        int moved = mOffsetX - mStartX;
        // Example with width 1000: a drag from 0 to 250 moves more than 200 and gives page 1; a
        // drag to 150 stays on page 0; a drag from 1000 back to 700 gives page 0.
        if (moved > width / 5) {
            return Math.min(startPage + 1, Math.max(0, (mOffsetX + width - 1) / width));
        } else if (moved < -width / 5) {
            return Math.max(startPage - 1, 0);
        }
        return startPage;
    }
}
