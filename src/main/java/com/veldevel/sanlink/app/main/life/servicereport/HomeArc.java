/*
 * Draws an animated circular gauge: a light filled disc, a grey track ring, and a coloured arc
 * that sweeps clockwise from the top, with score/total and a string-resource label as text. init
 * works out a whole percentage from score and total and sizes the view. On the first pre-draw pass
 * it starts the inner worker thread. The worker raises arc_y, the state both threads share, and
 * calls postInvalidate so onDraw repaints the arc at each new angle.
 */
package com.veldevel.sanlink.app.main.life.servicereport;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.veldevel.sanlink.R;

public class HomeArc extends View {
    private Context mContext;
    private int score;
    private int score_text;
    private int total;
    private int blackColor=9542560;
    private int circleBG =-586842626;

    private float arc_y=0;
    private float unitSize;
    /**
     * Number of 3.6-degree steps to animate, one per percent of score over total.
     */
    private int thread_score;
    private RectF rectf;
    private Paint myPaint;
    public HomeArc(Context context,int score,int total) {
        super(context);
        mContext = context;
        init(score,total);
    }

    // Grows the arc step by step until it reaches the score percentage
    class thread implements Runnable{
        int count;
        /**
         * 0 while the worker waits out its initial delay, 1 while it steps the arc.
         */
        private int statek;
        private Thread thread;
        public thread(){
            thread=new Thread(this);
            thread.start();
        }
        @Override
        public void run() {
            // The first pass, in state 0, always runs; only state-1 passes raise count, so exactly
            // thread_score steps are taken, e.g. 75 for score 3 of total 4, ending at 270 degrees.
            do {
                switch (statek){
                    case 0:
                        try {
                            Thread.sleep(200);
                            statek=1;
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 1:
                        try {
                            Thread.sleep(15);
                            arc_y+=3.6f;
                            if (score_text<score)
                                score_text++;
                            count++;
                            // This runs off the UI thread, so the redraw is queued with
                            // postInvalidate instead of invalidate.
                            postInvalidate();
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                }
            } while (count<thread_score);
        }
    }


    public  void init(int score,int total){
        // Truncates: score 2 of total 3 gives 66.67, cast to 66.
        thread_score=(int)(((double)score/(double)total)*100);
        this.score=score;
        this.total=total;
        unitSize=getResources().getDimension(R.dimen.service_report_tb1);

        myPaint=new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
        rectf=new RectF();
        // Half the 0.8-unit stroke is 0.4 units, which fits inside the 0.5-unit inset, so the ring
        // is not clipped at the top and left edges.
        rectf.set(unitSize* .5f,unitSize* .5f,unitSize* 18.5f,unitSize* 18.5f);
        setLayoutParams(new ViewGroup.LayoutParams((int) (unitSize * 19.5f), (int) (unitSize * 19.5f)));
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                new thread();
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Removing the listener means only one worker starts; returning false cancels this
                // one drawing pass.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        myPaint.setColor(Color.parseColor("#F2F2F2"));
        myPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 5, myPaint);

        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setColor(Color.parseColor("#aaaaaa"));
        myPaint.setStrokeWidth(unitSize * .8f);
        // -90 degrees is the top of the circle; this full sweep is the track the progress arc is
        // drawn over.
        canvas.drawArc(rectf, -90f, 360f, false, myPaint);

        myPaint.setColor(circleBG);
        myPaint.setStrokeWidth(unitSize * .8f);
        canvas.drawArc(rectf, -90f, arc_y, false, myPaint);

        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(0xff333333);
        myPaint.setTextSize(unitSize * 3f);
        myPaint.setStrokeWidth(unitSize * 0.2f);
        myPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(score+"/"+total, unitSize * 9.7f, unitSize * 13, myPaint);
        myPaint.setTextSize(unitSize * 2.5f);
        canvas.drawText(""+mContext.getString(R.string.chuqin_number), unitSize * 9.7f, unitSize * 9, myPaint);
    }

}
