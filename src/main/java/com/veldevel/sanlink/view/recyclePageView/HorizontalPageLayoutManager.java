/*
 * Gives each item a fixed cell on a row of pages, each page as wide as the list's usable width,
 * and scrolls by shifting every child sideways. onLayoutChildren works out the width of all pages,
 * clamps the kept offset into it, and places each item at its cell less that offset.
 * scrollHorizontallyBy keeps moves inside the same range. The scroll computations report one page
 * as the extent.
 */
package com.veldevel.sanlink.view.recyclePageView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays the items out in pages of rows x columns, page after page from left to right; the list
 * scrolls sideways (PagingScrollHelper snaps it to whole pages).
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private final int mRows;
    private final int mColumns;
    private int mOffsetX;
    private int mTotalWidth;

    public HorizontalPageLayoutManager(int rows, int columns) {
        // Zero or negative sizes become 1, so the per-page count used as a divisor in the layout
        // is never zero.
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Example: 2 rows, 3 columns, 300 px usable width and no padding. Position 7 is on page 1 at
     * index 1, which is column 1 of row 0, so left = 300 + 100 = 400 and top = 0.
     */
    private Rect getItemRect(int position) {
        int perPage = mRows * mColumns;
        int page = position / perPage;
        int index = position % perPage;
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        int left = getPaddingLeft() + page * getUsableWidth() + (index % mColumns) * itemWidth;
        int top = getPaddingTop() + (index / mColumns) * itemHeight;
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All attached children are scrapped, then every item in the adapter is laid out again,
        // not only those on screen.
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        // With no items or no usable width, the offset and the range reset to zero, so scrolling
        // cannot move.
        if (count == 0 || getUsableWidth() <= 0) {
            mOffsetX = 0;
            mTotalWidth = 0;
            return;
        }
        int perPage = mRows * mColumns;
        // This is a ceiling division, so 7 items at 6 per page make 2 pages.
        int pages = (count + perPage - 1) / perPage;
        mTotalWidth = pages * getUsableWidth();
        // After the data or the size shrinks, the offset is pulled back so it does not point past
        // the last page.
        mOffsetX = Math.min(mOffsetX, Math.max(0, mTotalWidth - getUsableWidth()));
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            Rect rect = getItemRect(i);
            // The used space subtracted here leaves each child its cell's width and height as the
            // room it may measure into.
            measureChildWithMargins(child, getUsableWidth() - rect.width(), getUsableHeight() - rect.height());
            layoutDecorated(child, rect.left - mOffsetX, rect.top, rect.right - mOffsetX, rect.bottom);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mTotalWidth - getUsableWidth());
        // The new offset is clamped between zero and the last page's start. The distance really
        // moved is returned, so RecyclerView learns when an edge has been reached.
        int target = Math.max(0, Math.min(max, mOffsetX + dx));
        int moved = target - mOffsetX;
        mOffsetX = target;
        // Children move against the offset: a scroll of 50 px to the right shifts them 50 px to
        // the left.
        offsetChildrenHorizontal(-moved);
        return moved;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mTotalWidth;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }
}
