package com.veldevel.sanlink.entity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/***
 * 继承自LinearlayoutManager，捕获布局子项时可能发生的IndexOutOfBoundsException
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {


    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only IndexOutOfBoundsException is caught, and it is passed to ThrowableExtension.printStackTrace. The rest of that layout
     * pass is skipped without rethrowing, so the list may show stale items until the next layout.
     * Other exceptions still propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
