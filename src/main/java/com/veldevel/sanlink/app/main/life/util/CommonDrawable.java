package com.veldevel.sanlink.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldevel.sanlink.app.main.life.view.WheelView;

/**
 * Background of a "common" skin wheel: the panel, with the selected middle row in a light band
 * between two grey lines. extraA and extraB are the band's colours (0 takes the defaults).
 */
public class CommonDrawable extends WheelDrawable {
    private final Paint mBandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CommonDrawable(int radius, int wheelSize, WheelView.WheelViewStyle style, int extraA, int extraB) {
        super(radius, wheelSize, style);
        mBandPaint.setColor(extraA != 0 ? extraA : 0xfffafafa);
        mLinePaint.setColor(extraB != 0 ? extraB : 0xffb8bbc2);
        mLinePaint.setStrokeWidth(2);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int top = selectedTop();
        canvas.drawRect(0, top, mWidth, top + mItemHeight, mBandPaint);
        canvas.drawLine(0, top, mWidth, top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, mWidth, top + mItemHeight, mLinePaint);
    }
}
