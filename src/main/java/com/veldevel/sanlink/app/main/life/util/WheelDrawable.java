/*
 * Paints a wheel's background as a single filled rectangle over the drawable's bounds. It keeps
 * the row height, row count and style for subclasses that draw more. The height is first derived
 * in the constructor as rows times row height, and then both sizes are replaced by the real bounds
 * whenever they change.
 */
package com.veldevel.sanlink.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.veldevel.sanlink.app.main.life.view.WheelView;

/**
 * Background of a plain wheel: a white panel. mWidth is the wheel's width, mHeight the height of
 * wheelSize rows of radius height each.
 */
public class WheelDrawable extends Drawable {
    protected int mWidth;
    protected int mHeight;
    protected final int mItemHeight;
    protected final int mWheelSize;
    protected final WheelView.WheelViewStyle mStyle;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelDrawable(int radius, int wheelSize, WheelView.WheelViewStyle style) {
        mItemHeight = radius;
        mWheelSize = wheelSize;
        mStyle = style;
        // First height estimate: a radius of 90 with 5 rows gives 450. mWidth stays 0 until
        // onBoundsChange runs, so draw paints nothing before bounds are set.
        mHeight = radius * wheelSize;
        mBgPaint.setColor(0xfff5f5f5);
    }

    @Override
    protected void onBoundsChange(android.graphics.Rect bounds) {
        mWidth = bounds.width();
        mHeight = bounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, mWidth, mHeight, mBgPaint);
    }

    /**
     * Top of the middle (selected) row.
     */
    protected int selectedTop() {
        // Integer halving picks the middle row. With 5 rows, 5 / 2 = 2, so with a row height of 90
        // the selected row starts at 180.
        return mItemHeight * (mWheelSize / 2);
    }

    /**
     * Alpha and colour filters are ignored, so the paint always keeps the colour set in the
     * constructor.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
