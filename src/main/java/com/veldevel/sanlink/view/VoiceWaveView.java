/*
 * Draws two dotted sine waves that drift at different random speeds while enabled, as a voice
 * activity animation. startRecord schedules a 16 ms timer task that posts to a shared handler,
 * which calls postInvalidate while isEnable is true. Each onDraw advances both wave phases and
 * redraws, and stopRecord cancels the timer and clears the waves.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceWaveView extends View {

    /**
     * Shared by all instances, so destoryHandler removes pending redraw posts for every instance,
     * not just this one.
     */
    private static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private Timer mTimer;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Path mPath = new Path();
    Path mPath2 = new Path();

    int width;
    int height;
    volatile float baseWaveHeight;

    int mWaveColor;

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            // Falls back to blue when resource lookup throws a NullPointerException.
            mWaveColor = getResources().getColor(R.color.colorTitle);
        } catch (NullPointerException e) {
            mWaveColor = Color.BLUE;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        mPaint.setColor(mWaveColor);
    }

    public void destoryHandler() {
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    public VoiceWaveView(Context context) {
        this(context, null);
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 是否执行绘制
     */
    boolean isEnable = false;

    /**
     * 开始录音
     */
    public synchronized void startRecord() {
        isEnable = true;
        // The timer is reused while it exists, and each call schedules one more task on it.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                INTERAL_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEnable) {
                            postInvalidate();
                        }
                    }
                });
            }
        };
        mTimer.schedule(task, 0, 16);
        invalidate();
    }

    /**
     * 停止录音
     */
    public synchronized void stopRecord() {
        isEnable = false;
        if (mTimer != null) {
            // A cancelled Timer cannot take new tasks, so it is nulled for startRecord to create a
            // fresh one.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // With isEnable false, drawWave resets the paths and draws nothing, clearing the waves.
        invalidate();
    }

    private static class InteralHandler extends Handler {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
    }

    /**
     * 波浪的相位
     */
    float currentPase = 0;
    float currentPase2 = (float) (Math.PI / 2);

    private void drawWave(Canvas canvas) {
        mPath.reset();
        mPath2.reset();
        if (isEnable) {
            // The first wave moves forward 0.10 to 0.14 rad per frame and the second backward 0.10
            // to 0.19 rad, so the two keep shifting against each other.
            currentPase += (10 + new Random().nextInt(5)) * 0.01f;
            currentPase2 -= (10 + new Random().nextInt(10)) * 0.01f;

            // One dot per pixel across the width; dividing by 100 makes a full period about 628
            // px, with a 17 px swing around the vertical centre.
            float i = -width / 2;
            while (i < width / 2) {
                float tempI = i / 100;
                float y = (float) Math.sin(tempI + currentPase) * 17 + height / 2;
                float y2 = (float) Math.sin(tempI + currentPase2) * 17 + height / 2;
                mPath.addCircle(width / 2 + i, y, ScreenUtil.dip2px(1), Path.Direction.CCW);
                mPath2.addCircle(width / 2 + i, y2, ScreenUtil.dip2px(1), Path.Direction.CCW);
                i += 1;

            }
            canvas.drawPath(mPath, mPaint);
            canvas.drawPath(mPath2, mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        baseWaveHeight = height / 40;
    }
}
