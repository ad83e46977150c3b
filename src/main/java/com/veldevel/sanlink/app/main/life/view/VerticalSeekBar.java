/*
 * Stands a horizontal SeekBar upright by swapping width and height when measuring and sizing, then
 * rotating the canvas a quarter turn before the platform draws. Touches are handled here instead
 * of by SeekBar: the finger's y position maps to progress, with the top giving the maximum.
 */
package com.veldevel.sanlink.app.main.life.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is the minimum, the top the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the bar lays itself out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as if horizontal, then the result is swapped back for the parent.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After the -90 degree rotation, shifting by the height brings the drawing back into view.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Reapplies the swapped size after each progress change so the thumb position is
        // recomputed.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking the drag, then falls through so the touch point
                // also sets progress.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                if (height > 0) {
                    // With max 100 and height 400, y 100 gives 100 - 25 = 75. A touch above or
                    // below the bar is clamped to 0..max on the next line.
                    int progress = getMax() - Math.round(getMax() * event.getY() / height);
                    setProgress(Math.max(0, Math.min(getMax(), progress)));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
