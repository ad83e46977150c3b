/*
 * Draws solid divider lines between RecyclerView items. getItemOffsets reserves mDividerHeight
 * pixels after every item, and onDraw paints a rectangle into that gap, below each child for
 * vertical lists and to its right otherwise. The orientation is compared only with
 * LinearLayoutManager.VERTICAL, so any other value is treated as horizontal. deleteBottomDivider
 * changes only vertical drawing; the space reservation and horizontal drawing ignore it.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

	private Paint mPaint;
	/**
	 * Thickness in pixels. Every constructor overwrites the default of 2, and the colour-only
	 * constructors use 1 dp.
	 */
	private int mDividerHeight = 2;

	private int mOrientation;

	private boolean deleteBottomDivider = false;

	public RecyclerViewDivider(Context context, int orientation,
	                           @ColorRes int color) {
		this(context, orientation, ScreenUtil.dip2px(1), color);
	}

	public RecyclerViewDivider(Context context, int orientation,
	                           int dividerHeight, @ColorRes int color) {
		mOrientation = orientation;
		mDividerHeight = dividerHeight;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// color is a colour resource id resolved once here, not a colour value.
		mPaint.setColor(context.getResources().getColor(color));
		mPaint.setStyle(Paint.Style.FILL);
	}

	public RecyclerViewDivider(Context context, int orientation) {
		this(context, orientation, R.color.colorDivider);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
							   RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Space is reserved below each item in vertical lists and to the right otherwise.
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, mDividerHeight);
		} else {
			outRect.set(0, 0, mDividerHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	private void drawVertical(Canvas canvas, RecyclerView parent) {
		// The divider spans the list's inner width, from the left padding to the measured width
		// minus the right padding.
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth()
				- parent.getPaddingRight();
		// When deleteBottomDivider is set, the child bound to the last adapter item is skipped.
		final int childSize = parent.getChildCount();
		// Only attached children are visited, so dividers are drawn just for the items currently
		// laid out.
		for (int i = 0; i < childSize; i++) {
			final View child = parent.getChildAt(i);
			if (deleteBottomDivider && parent.getChildAdapterPosition(child)
					== parent.getAdapter().getItemCount() - 1) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// The divider sits right below the child's bottom margin, e.g. bottom 100, margin 4
			// and height 3 give a rectangle from 104 to 107.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + mDividerHeight;
			if (mPaint != null) {
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
		}
	}

	/**
	 * Takes effect on the next draw pass.
	 */
	public void deleteBottomDivider(boolean deleteBottomView){
		deleteBottomDivider = deleteBottomView;
	}

	private void drawHorizontal(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight()
				- parent.getPaddingBottom();
		final int childSize = parent.getChildCount();
		for (int i = 0; i < childSize; i++) {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Mirrors drawVertical along x, starting at the child's right edge plus its right
			// margin and spanning the inner height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + mDividerHeight;
			if (mPaint != null) {
				canvas.drawRect(left, top, right, bottom, mPaint);
			}
		}
	}
}
