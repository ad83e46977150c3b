/*
 * Draws a vertical slider track with a handle bitmap and turns drags into up, down and stop
 * callbacks for one hand. Dragging moves the handle, clamped between the track ends. handUp or
 * handDown fires once when the finger enters the top or bottom quarter, and handStop fires on
 * release. onLayout supplies the dimensions and recentres the handle, and the handle bitmap is
 * rebuilt whenever the pole scale changes.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

public class HandControlView extends View implements View.OnTouchListener {
    int width;
    int height;
    int barWidth = ScreenUtil.dip2px(15);
    /**
     * Starts at half the default bar width; setPoleScale recomputes it.
     */
    int padding = barWidth / 2;
    int innerCirclrColor = Color.WHITE;
    int outerRingColor = Color.WHITE;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    int barColor;
    PointF touchPoint;
    float poleScale = 0.5f;
    private int mHandDirection = LEFT_HAND;
    /**
     * Set once handDown or handUp has fired for the current zone, so further moves inside that
     * zone do not repeat it. Entering the other zone or starting a new touch clears them.
     */
    private int mDownFlag = 0;
    private int mUpFlag = 0;
    private RectF mRecf = new RectF(0, 0, 0, 0);
    public final static int LEFT_HAND = 1;
    public final static int RIGHT_HAND = 2;

    Bitmap mBitmap;
    Bitmap resizedBitmap;

    public HandControlView(Context context) {
        this(context, null);
    }

    public HandControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            barColor = ContextCompat.getColor(context, R.color.colorGray);
        } catch (NullPointerException e) {
            barColor = Color.GRAY;
        }
        setOnTouchListener(this);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.hand_control_bg);
        // The resource is scaled to a 60 dp square, then resized by poleScale (0.5 by default) to
        // make the handle.
        mBitmap = Bitmap.createScaledBitmap(mBitmap, ScreenUtil.dip2px(60), ScreenUtil.dip2px(60), false);
        resizedBitmap = BitmapUtil.getResizedBitmap(mBitmap, (int) (mBitmap.getWidth() * poleScale), (int) (mBitmap.getHeight() * poleScale));

    }

    public void setHandDirection(int direction) {
        if (direction != LEFT_HAND && direction != RIGHT_HAND)
            return;
        mHandDirection = direction;
    }

    public float getPoleScale() {
        return poleScale;
    }

    public void setPoleScale(float poleScale) {
        this.poleScale = poleScale;

        // Padding shrinks with scale: barWidth 90 px at scale 1 gives 45 * 1 / 1.35 = 33 px. It
        // uses the current barWidth, so setBarWidth must come first.
        padding = (int) ((barWidth / 2 * poleScale) / 1.35);
        resizedBitmap = BitmapUtil.getResizedBitmap(mBitmap, (int) (mBitmap.getWidth() * this.poleScale), (int) (mBitmap.getHeight() * this.poleScale));
        invalidate();
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        // Neither the padding nor the drawing is updated here; the new width takes full effect
        // after the next setPoleScale.
        this.barWidth = barWidth;
    }

    public void setOuterRingColor(int outerRingColor) {
        this.outerRingColor = outerRingColor;
        invalidate();
    }

    public void setInnerCirclrColor(int innerCirclrColor) {
        this.innerCirclrColor = innerCirclrColor;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(barColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The track runs between the centres of the top and bottom caps, and circles of radius
        // barWidth/2 round off both ends.
        mRecf.set(width / 2 - barWidth / 2, barWidth / 2 + padding, width / 2 + barWidth / 2, (height - barWidth / 2 - padding));
        canvas.drawRect(mRecf, mPaint);
        canvas.drawCircle(width / 2, barWidth / 2 + padding, barWidth / 2, mPaint);
        canvas.drawCircle(width / 2, height - barWidth / 2 - padding, barWidth / 2, mPaint);
        // The handle is offset by barWidth from the touch point; touchPoint is created in
        // onLayout, which runs before the first draw.
        canvas.drawBitmap(resizedBitmap, touchPoint.x - barWidth, touchPoint.y - barWidth, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

        touchPoint = new PointF(width / 2, height / 2);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel snaps the handle back to centre, reports a stop for this hand
                // and clears both zone flags.
                touchPoint.set(width / 2, height / 2);
                if (mHandGesture != null) {
                    mHandGesture.handStop(mHandDirection == LEFT_HAND);
                }
                mUpFlag = 0;
                mDownFlag = 0;

                break;
            case MotionEvent.ACTION_DOWN:
                mUpFlag = 0;
                mDownFlag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The handle's y is clamped to the cap centres, while the zone checks below use
                // the raw y.
                if (event.getY() < barWidth / 2 + padding) {
                    touchPoint.set(touchPoint.x, barWidth / 2 + padding);
                } else if (event.getY() > height - barWidth / 2 - padding) {
                    touchPoint.set(touchPoint.x, height - barWidth / 2 - padding);
                } else {
                    touchPoint.set(touchPoint.x, event.getY());
                }
                if (mHandGesture != null) {
                    // Zones are quarters of the height. With height 400, y above 300 reports down
                    // and y below 100 reports up; in between nothing fires and the flags are kept.
                    int mHalfHeight = height / 2;
                    int nQuarterHeight = mHalfHeight / 2;
                    if (event.getY() > mHalfHeight + nQuarterHeight) {
                        mUpFlag = 0;
                        if (mDownFlag == 0) {
                            mHandGesture.handDown(mHandDirection == LEFT_HAND);
                            mDownFlag = 1;
                        }
                    } else if (event.getY() < mHalfHeight - nQuarterHeight) {
                        mDownFlag = 0;
                        if (mUpFlag == 0) {
                            mHandGesture.handUp(mHandDirection == LEFT_HAND);
                            mUpFlag = 1;
                        }
                    }
                }

                break;
        }

        // Every touch event redraws the view and is consumed.
        invalidate();
        return true;
    }

    HandGestureListener mHandGesture;

    public void setHandGesture(HandGestureListener listener) {
        mHandGesture = listener;
    }

    public interface HandGestureListener {
        void handUp(boolean left);

        void handDown(boolean left);

        void handStop(boolean left);

    }

    /**
     * Must run only once the view will no longer draw, because onDraw uses resizedBitmap.
     */
    public void clearBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
    }
}
