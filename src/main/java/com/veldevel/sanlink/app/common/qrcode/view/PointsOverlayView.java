/*
 * Draws a scanner overlay: it dims everything outside a square window, outlines the window thinly,
 * marks its corners with brackets, and draws yellow dots at detected points. onLayout computes the
 * window and the corner path whenever the size changes, so draw relies on a layout pass having run
 * first. setPoints replaces the dots and asks for a redraw.
 */
package com.veldevel.sanlink.app.common.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

public class PointsOverlayView extends View {
    private Paint paint;
    private int mWidth, mHeight;
    PointF[] points;
    private Paint mBGPaint;
    private Path mPath;

    private int mRectTop, mRectLeft, mRectRight, mRectBottom;

    public PointsOverlayView(Context context) {
        this(context, null);
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        mBGPaint = new Paint();
        mBGPaint.setAntiAlias(true);
        mPath = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
            // The side is two thirds of the shorter edge, and the window sits in the upper part of
            // the view. For 1080x1920: side = 1080/3*2 = 720, top = (1920-720)/3 = 400, left =
            // (1080-720)/2 = 180.
            int rectLength = Math.min(mWidth, mHeight) / 3 * 2;

            mRectTop = (mHeight - rectLength) / 3;
            mRectBottom = mRectTop + rectLength;
            mRectLeft = (mWidth - rectLength) / 2;
            mRectRight = mRectLeft + rectLength;
            resetPath();
        }
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Points must already be in view coordinates, for example from QRToViewPointTransformer.
        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
        mBGPaint.setColor(getResources().getColor(R.color.colorTransparent50));
        mBGPaint.setStyle(Paint.Style.FILL);
        // Four rectangles (above, left, right, below) cover everything except the window.
        canvas.drawRect(0, 0, mWidth, mRectTop, mBGPaint);
        canvas.drawRect(0, mRectTop, mRectLeft, mRectBottom, mBGPaint);
        canvas.drawRect(mRectRight, mRectTop, mWidth, mRectBottom, mBGPaint);
        canvas.drawRect(0, mRectBottom, mWidth, mHeight, mBGPaint);

        mBGPaint.setColor(getResources().getColor(R.color.colorWhite50));
        mBGPaint.setStyle(Paint.Style.STROKE);
        mBGPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        canvas.drawRect(mRectLeft, mRectTop, mRectRight, mRectBottom, mBGPaint);

        mBGPaint.setColor(getResources().getColor(R.color.colorTitle));
        mBGPaint.setStrokeWidth(ScreenUtil.dip2px(2));
        canvas.drawPath(mPath, mBGPaint);
    }
    /**
     * Each corner gets two 16dp strokes along its edges, each starting 1dp beyond the corner so
     * the 2dp strokes close the corner's joint.
     */
    private void resetPath() {
        mPath.reset();
        int step = ScreenUtil.dip2px(1);
        int distance = ScreenUtil.dip2px(16);
        mPath.moveTo(mRectLeft - step, mRectTop);
        mPath.lineTo(mRectLeft +distance, mRectTop);
        mPath.moveTo(mRectLeft, mRectTop- step);
        mPath.lineTo(mRectLeft, mRectTop +distance);

        mPath.moveTo(mRectLeft - step, mRectBottom);
        mPath.lineTo(mRectLeft + distance, mRectBottom);
        mPath.moveTo(mRectLeft, mRectBottom + step);
        mPath.lineTo(mRectLeft, mRectBottom - distance);


        mPath.moveTo(mRectRight + step, mRectTop);
        mPath.lineTo(mRectRight -distance, mRectTop);
        mPath.moveTo(mRectRight, mRectTop- step);
        mPath.lineTo(mRectRight, mRectTop +distance);

        mPath.moveTo(mRectRight + step, mRectBottom);
        mPath.lineTo(mRectRight - distance, mRectBottom);
        mPath.moveTo(mRectRight, mRectBottom + step);
        mPath.lineTo(mRectRight, mRectBottom - distance);
    }
}
