/*
 * Draws a fixed white outline box with a 5-pixel anti-aliased stroke and logs its edges each time
 * it is drawn. Touching the view only requests a redraw, and because the four edge fields never
 * change, the same box is drawn again.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MyView extends View {
    private int x=50;
    private int y=50;
    private int right=210;
    private int bottom=150;
    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
        this.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.invalidate();
                // Returning false leaves the event to View's own handling, so the long click
                // enabled above still works.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh Paint is configured on every draw call.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        // drawRect takes left, top, right and bottom, so right and bottom are edges, not sizes:
        // the box spans 50 to 210 by 50 to 150, which is 160 by 100 pixels.
        canvas.drawRect(x, y, right, bottom, mPaint);
        Log.i("mian", "--------->>执行: x="+x+" | y="+y+" | w="+right+" | h="+bottom);
        super.onDraw(canvas);
    }
}
