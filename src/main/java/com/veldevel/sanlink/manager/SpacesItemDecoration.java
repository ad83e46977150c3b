/*
 * Gives every RecyclerView item the same space on all four sides, so neighbours end up twice that
 * far apart, e.g. 8 px becomes 16 px between items and 8 px at the list edges.
 */
package com.veldevel.sanlink.manager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpacesItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.bottom = mSpace;
        outRect.top = mSpace;
        outRect.right = mSpace;
        outRect.left = mSpace;
    }
}
