package com.veldevel.sanlink.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

/** One recorded file on the {@link TimelineLayout}: its time span and its bar. */
public class FileRect {

    private float mX;
    private float mY;
    private int mWidth;
    private int mHeight;
    private final int mType;
    private final Calendar mStart;
    private final Calendar mStop;

    public FileRect(float x, float y, int width, int height, int type, Calendar start, Calendar stop) {
        mType = type;
        mStart = start;
        mStop = stop;
        setPos(x, y, width, height);
    }

    public long getStartTimeInMillis() {
        return mStart.getTimeInMillis();
    }

    public long getStopTimeInMillis() {
        return mStop.getTimeInMillis();
    }

    public void setPos(float x, float y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    /** Draws the bar with the paint, cut to the part between left and right. */
    public void draw(Canvas canvas, Paint paint, int left, int right) {
        float start = Math.max(mX, left);
        float end = Math.min(mX + mWidth, right);
        if (end > start) {
            canvas.drawRect(start, mY, end, mY + mHeight, paint);
        }
    }
}
