/*
 * A circular progress gauge view. It draws a full ring as a track, then an arc from the top,
 * clockwise, sized by score/total, then the whole-number percentage centered near the middle. All
 * sizes are multiples of one dimension resource, and init fixes them from either constructor.
 * setScore and setTotal recompute the cached percentage and request a redraw. The inner Runnable
 * starts its own thread when constructed, then calls postInvalidate every 15 ms until its counter
 * reaches thread_score.
 */
package com.veldevel.sanlink.app.main.circle.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;

public class PowerArc extends View {
    private Paint myPaint;
    private int score_text;
    private int thread_score;

    private int blackColor = 9542560;
    private int circleBG = -586842626;
    private float unitSize;

    private float width;
    private float height;
    private float arc_y;
    private RectF rectf;
    private int score = 0;
    private int total = 100;
    private Context mContext;

    public PowerArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        arc_y = 0;
        width = 12.5f;
        height = 12.5f;
        init();
    }

    public PowerArc(Context context, int score, int total) {
        super(context);
        mContext = context;
        arc_y = 0;
        width = 12.5f;
        height = 12.5f;
        this.score = score;
        this.total = total;
        init();
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        // Double division keeps the fraction, then the cast truncates: score 1 of total 3 gives
        // 33.33…, stored as 33.
        thread_score = (int) ((score * 1.0 / total) * 100);
        invalidate();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
        thread_score = (int) ((score * 1.0 / total) * 100);
        invalidate();
    }

    /**
     * 初始化界面大小
     */
    public void init() {
        thread_score = (int) ((score * 1.0 / total) * 100);
        unitSize = getResources().getDimension(R.dimen.service_report_tb1);
        myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        rectf = new RectF();
        // Insetting the oval by half a unit on each side keeps the one-unit stroke, which is
        // centered on the oval edge, inside the view. The layout is one unit larger than the
        // oval's far corner: with unitSize 2 px the oval spans 1–25 px and the view is 27 px
        // square.
        rectf.set(unitSize * 0.5f, unitSize * 0.5f, unitSize * width, unitSize * height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) ((width + 1) * unitSize), (int) ((height + 1) * unitSize));
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates the percentage, and a total of zero throws
        // ArithmeticException here.
        int percent = score * 100 / total;
        /**画最外层的大圆环*/
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setColor(Color.parseColor("#e6e6e6"));//圆环颜色
        myPaint.setStrokeWidth(unitSize * 1);//圆环宽度dp
        canvas.drawArc(rectf, -90, 360, false, myPaint);  //-90表示从圆环最上方开始
        int StrokeColor = Color.parseColor("#6EB9F4");
        // Three color bands: 60 and above keeps the first color, 30–59 uses the second, and below
        // 30 the third; for example, percent 45 is drawn in the second color.
        if (percent < 60) {
            if (percent >= 30) {
                StrokeColor = Color.parseColor("#FF7F50");
            } else {
                StrokeColor = Color.parseColor("#FF0000");
            }
        }

        myPaint.setColor(StrokeColor);//进度圆环颜色
        myPaint.setStrokeWidth(unitSize * 1);//内部圆环（占比较）宽度dp
        // Sweep is percent × 3.6 degrees, so the arc matches the label. For example, score 45
        // of total 60 sweeps 270°.
        arc_y = percent * 3.6f;
        //画环形进度条
        canvas.drawArc(rectf, -90, arc_y, false, myPaint);
        // 画一个文本
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(StrokeColor);//百分数文本颜色
        myPaint.setTextSize(unitSize * 3);//百分数文字大小
        myPaint.setStrokeWidth(unitSize * 0.2f);

        myPaint.setTextAlign(Paint.Align.CENTER);
        // Text is centered horizontally at half the oval's width plus 5 px, with its baseline
        // two-thirds down minus 8 px; 75 renders as "75%".
        canvas.drawText(String.format("%d%s", percent, "%"), unitSize * width / 2 + 5, unitSize * height * 2 / 3 - 8, myPaint);
    }

    class thread implements Runnable {
        private Thread thread;
        private int state;
        int count;

        /**
         * Construction alone launches the thread; nothing else is needed to start it.
         */
        public thread() {
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // The do-while runs at least once, so when thread_score is 0 the thread sleeps once in
            // state 0 and ends. If that sleep is interrupted, the thread stays in state 0 and
            // sleeps again.
            do {
                switch (state) {
                    case 0:
                        try {
                            Thread.sleep(200);
                            state = 1;
                        } catch (InterruptedException e) {
                            // 被中断时继续循环
                        }
                        break;
                    case 1:
                        try {
                            Thread.sleep(15);
                            arc_y = arc_y + 3.6f;
                            if (score_text < score) {
                                score_text++;
                            }
                            count++;
                            postInvalidate();
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    default:
                        break;
                }
            } while (count < thread_score);
            count++;
        }
    }
}
