/*
 * Turns touches into four gesture callbacks and draws the record button with a progress ring. A
 * press posts a runnable that waits for the system long-press timeout. If the runnable fires
 * first, the press becomes a long click and the lift reports onLift; otherwise the lift reports
 * onClick. The caller drives the ring by feeding elapsed time to setProgress and resets the button
 * with initButton. The runnable goes through a handler on the main looper, so onLongClick arrives
 * on the UI thread.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The record button of the short-video screen: a tap is a click, holding it down starts a
 * recording (long click), lifting the finger ends it, and the ring fills with the progress until
 * the maximum time is reached (over).
 */
public class RecordView extends View {

    public interface OnGestureListener {
        void onClick();

        void onLongClick();

        void onLift();

        void onOver();
    }

    private OnGestureListener mListener;
    /**
     * Maximum recording time in ms, 10 s by default; onDraw divides by it, and a value of 0 or
     * less hides the ring.
     */
    private int mMaxTime = 10 * 1000;
    private int mProgress;
    /**
     * Set only by the long-press runnable; it tells ACTION_UP whether to report onLift or onClick,
     * and it turns the inner circle red in onDraw.
     */
    private boolean mLongPressed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mListener != null) {
                mListener.onLongClick();
            }
        }
    };

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    /**
     * @param progress the recorded time in ms; at the maximum time the listener hears onOver
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
        // onOver fires on every call at or past the maximum, so with the default maximum, 10000
        // and then 10050 both report it.
        if (progress >= mMaxTime && mListener != null) {
            mListener.onOver();
        }
    }

    /**
     * Back to the idle button: no progress, no press.
     */
    public void initButton() {
        mProgress = 0;
        mLongPressed = false;
        // Drops a pending long press, so a reset during the press timeout cannot fire onLongClick
        // later.
        mHandler.removeCallbacks(mLongPressRunnable);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongPressed = false;
                // The long press is decided by time alone: moves fall to the default case and
                // leave the pending runnable in place.
                mHandler.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                // The runnable is removed first, so a lift before the timeout leaves mLongPressed
                // false and is reported as a click.
                mHandler.removeCallbacks(mLongPressRunnable);
                if (mListener != null) {
                    if (mLongPressed) {
                        mListener.onLift();
                    } else {
                        mListener.onClick();
                    }
                }
                mLongPressed = false;
                return true;
            // A cancelled gesture reports onLift only after a long press; a short press that is
            // cancelled reports nothing, not a click.
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPressRunnable);
                if (mLongPressed && mListener != null) {
                    mListener.onLift();
                }
                mLongPressed = false;
                return true;
            default:
                // Returning true for every action, ACTION_DOWN included, keeps this view receiving
                // the rest of the gesture.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The ring is a twelfth of the shorter side. For example, a 120 px square gives a 10 px
        // ring, an inner circle of radius 50, and a ring rect from 5 to 115, which puts the
        // stroke's centre half a stroke inside the edge.
        float stroke = size / 12f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLongPressed ? Color.RED : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - stroke, mPaint);
        if (mProgress > 0 && mMaxTime > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.GREEN);
            float left = (getWidth() - size) / 2f + stroke / 2f;
            float top = (getHeight() - size) / 2f + stroke / 2f;
            mRect.set(left, top, left + size - stroke, top + size - stroke);
            // The sweep starts at the top (-90 degrees) and runs clockwise, and progress is capped
            // at the maximum; for example, 2500 of 10000 ms sweeps 90 degrees.
            canvas.drawArc(mRect, -90, 360f * Math.min(mProgress, mMaxTime) / mMaxTime, false, mPaint);
        }
    }
}
