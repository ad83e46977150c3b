package com.veldevel.sanlink.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldevel.sanlink.app.main.life.view.WheelView;

/**
 * Background of a "holo" skin wheel: the panel with two lines above and below the selected middle
 * row. extraA is the line colour, extraB its width in pixels (0 takes the defaults).
 */
public class HoloDrawable extends WheelDrawable {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HoloDrawable(int radius, int wheelSize, WheelView.WheelViewStyle style, int extraA, int extraB) {
        super(radius, wheelSize, style);
        mLinePaint.setColor(extraA != 0 ? extraA : 0xff33b5e5);
        mLinePaint.setStrokeWidth(extraB != 0 ? extraB : 3);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int top = selectedTop();
        canvas.drawLine(0, top, mWidth, top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, mWidth, top + mItemHeight, mLinePaint);
    }
}
