/*
 * Paints a divider drawable across the full width of a RecyclerView directly under each laid-out
 * item. The divider comes either from the theme's list divider or from a given drawable resource.
 */
package com.veldevel.sanlink.app.main.life.calendar.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    public MyDividerItemDecoration(Context context) {
        // Reads the theme's android listDivider; index 0 matches the single entry in ATTRS, and
        // recycle releases the TypedArray once the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public MyDividerItemDecoration(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    /**
     * Draws a divider below each child, spanning the full width of the list.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = 0;
        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        // Only the children currently attached are visited, so each redraw places dividers for the
        // items now laid out.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and is as tall as its intrinsic
            // height. A child bottom of 100 with a margin of 8 and a 2 px divider gives bounds
            // from 108 to 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
