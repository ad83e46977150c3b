/*
 * Draws a round obstacle-avoidance indicator: a tinted disc, a ring of short grey tick arcs, a
 * white dot above the centre, coloured warning arcs at the left, front and right, and last a set
 * of slanted stripes erased across the outer band. Callers set bit-flag directions, per-side alarm
 * states and forward mode from any thread, which is why those fields are volatile. A background
 * thread started in the constructor flips mIsShow and steps mLayer through 1, 2, 3 every 500 ms,
 * then requests a redraw; this produces the blink and the growing forward arcs, and stop() ends
 * it. All geometry is recomputed in onDraw from the size saved in onSizeChanged.
 */
package com.veldevel.sanlink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;

/**
 * 眼景像,躲避障碍物的View
 */
public class EyeObsAvoidView extends View {

    /**
     * Bit mask of DIRECTION_LEFT, DIRECTION_FORWARD and DIRECTION_RIGHT (1, 2, 4), so several
     * sides can be set at once; for example 5 selects left and right.
     */
    volatile int mDirection = 0;//拨开障碍物的方向
    volatile int mType = 0;//类型
    volatile boolean mIsShow = true;//画笔是否显示
    volatile boolean isForward = false;//画笔是否闪烁向前
    /**
     * Number of stacked forward arcs drawn in forward mode; the animation thread keeps it in the
     * range 1 to 3.
     */
    volatile int mLayer = 1;//闪烁层数
    /**
     * Checked by the animation thread on each tick; once it is false the loop exits after its
     * current tick.
     */
    volatile boolean mAnimationPlayFlag = true;//动画标志位
    /**
     * Radius of the background disc, set in onDraw as half the width minus mPadding.
     */
    int mRadium;//半径
    int mBarWidth;//横条宽度
    int mPadding;//距离边的距离
    int mCenterX;
    int mCenterY;
    int width;
    int height;

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_FORWARD = 2;
    public static final int DIRECTION_RIGHT = 4;
    public static final int TYPE_DETECT = 1;
    public static final int TYPE_OBS = 2;
    public static final int TYPE_NONE = 0;
    public static final int ALARM_LEFT = 0;
    public static final int ALARM_FRONT = 1;
    public static final int ALARM_RIGHT = 2;

    Paint mBackgroundPaint;//背景画笔
    Paint mGreyPaint;//弧形条画笔
    Paint mWhitePaint;//白点画笔
    Paint mYellowPaint;//黄色画笔
    Paint mRedPaint;//红色画笔
    Paint mClearStripePaint;//清除上屏时条纹残留
    Thread mThread;

    public int getDirection() {
        return mDirection;
    }

    /**
     * Changing the direction also leaves forward mode, so the forward arcs stop until
     * setForward(true) is called again.
     */
    public void setDirection(int mDirection) {
        this.mDirection = mDirection;
        setForward(false);
    }
    /**
     * Indexed by ALARM_LEFT, ALARM_FRONT and ALARM_RIGHT. drawBar treats status 2 as a yellow
     * warning, and for the front any status other than 1 draws a bar.
     */
    private int[] alarmType={0,0,0};//各方向的报警状态
    /**
     * direct must be 0 to 2, or the array write throws ArrayIndexOutOfBoundsException.
     */
    public void setAlarmType(int direct,int status){
        alarmType[direct] =  status;
    }

    public int getType() {
        return mType;
    }

    /**
     * Like setDirection, this also leaves forward mode.
     */
    public void setType(int type) {
        this.mType = type;
        setForward(false);
    }

    public boolean isForward() {
        return isForward;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    public EyeObsAvoidView(Context context) {
        this(context, null);
    }

    public EyeObsAvoidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeObsAvoidView(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        setPaint(mContext);
        // The animation thread is created and started together with the view, so it ticks from
        // construction until stop(), whether or not the view is on screen.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Interrupts are ignored, so only clearing mAnimationPlayFlag ends this loop, up
                // to one 500 ms tick after stop().
                while (mAnimationPlayFlag) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                        // keeps ticking until the flag is cleared
                    }
                    mIsShow = !mIsShow;
                    // Wraps mLayer so it cycles 1, 2, 3, 1: from 3, 3 % 3 = 0, then 0 + 1 = 1.
                    mLayer %= 3;
                    mLayer++;
                    // postInvalidate is used rather than invalidate because this runs off the UI
                    // thread.
                    postInvalidate();
                }
            }
        });
        // A thread built just above is never alive yet, so this check always starts it.
        if (!mThread.isAlive() || mThread.isInterrupted()) {
            mThread.start();
        }
        invalidate();
    }

    /**
     * 设置样式
     */
    private void setPaint(Context mContext) {
        //设置背景画笔
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        //设置灰色画笔
        mGreyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mGreyPaint.setStyle(Paint.Style.STROKE);
        mGreyPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        //设置白色画笔
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mWhitePaint.setStyle(Paint.Style.FILL);
        mWhitePaint.setStrokeWidth(ScreenUtil.dip2px(1));
        //设置黄色画笔
        mYellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mYellowPaint.setStyle(Paint.Style.STROKE);
        mYellowPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        //设置红色画笔
        mRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRedPaint.setStyle(Paint.Style.STROKE);
        mRedPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        //设置清除上屏时条纹残留画笔
        mClearStripePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mClearStripePaint.setStyle(Paint.Style.FILL);
        mClearStripePaint.setStrokeWidth(ScreenUtil.dip2px(1));


        mBackgroundPaint.setColor(mContext.getResources().getColor(R.color.mask_color1));
        mGreyPaint.setColor(mContext.getResources().getColor(R.color.grey));
        mWhitePaint.setColor(mContext.getResources().getColor(R.color.colorWhite));
        mYellowPaint.setColor(mContext.getResources().getColor(R.color.yellow));
        mRedPaint.setColor(mContext.getResources().getColor(R.color.red));
        // DST_OUT removes the destination wherever this paint draws, so its strokes cut through
        // what was already drawn instead of adding white.
        mClearStripePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mClearStripePaint.setColor(Color.WHITE);
    }

    /**
     * Clearing the flag is what ends the loop; interrupt only cuts the current sleep short. The
     * field is then dropped, so later calls skip the interrupt.
     */
    public void stop() {
        mAnimationPlayFlag = false;
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCenterX = width / 2;
        mCenterY = height / 2;
        mPadding = ScreenUtil.dip2px(25);
        mBarWidth = ScreenUtil.dip2px(4);
        // The disc radius follows the width alone, while the tick ring and bars use an oval
        // bounded by both width and height.
        mRadium = mCenterX - mPadding;
        drawBGPic(canvas);//绘制背景
        drawArc(canvas);//绘制弧形条
        drawCircle(canvas);//绘制白点
        drawBar(canvas);//绘制拨开横条
        // The stripe erase runs last so that it cuts through every layer drawn before it.
        drawClearTripe(canvas);//绘制条纹清除痕迹
    }

    /**
     * 绘制横条
     *
     * @param canvas
     */
    private void drawBar(Canvas canvas) {
        // Left and right status 2 each add a yellow bar, but each call draws on every side set in
        // mDirection, not only on the side of that alarm.
        if(alarmType[0] == 2){
            drawSingleBar(canvas, mDirection, mYellowPaint, 1);
        }
        // Front status 1 is the only value that skips this bar; status 2 picks yellow and any
        // other value picks red.
        if(alarmType[1] != 1){
            drawSingleBar(canvas, mDirection, alarmType[1]==2?mYellowPaint:mRedPaint, 1);
        }
        if(alarmType[2] == 2){
            drawSingleBar(canvas, mDirection, mYellowPaint, 1);
        }
        // Forward mode stacks mLayer arcs at the front, growing from one to three as the animation
        // thread advances mLayer.
        if (isForward) {
            for (int i = 1; i <= mLayer; i++) {

                drawSingleBar(canvas, DIRECTION_FORWARD, mYellowPaint, i);
            }
        }
    }

    /**
     * 每一个具体的横条
     *
     * @param canvas
     * @param direction 方向
     * @param paint     画笔
     * @param layer     层次
     */
    private void drawSingleBar(Canvas canvas,int direction, Paint paint, int layer) {
        // Outside forward mode, bars are drawn only on the visible half of the blink, so they
        // flash at 500 ms intervals; in forward mode they stay on.
        if (!mIsShow && !isForward) {
            return;
        }
        // Keeps only the forward bit, so realDirection is either 0 or DIRECTION_FORWARD.
        int realDirection=direction&DIRECTION_FORWARD;
        // A front status of 2 turns the front arc red whenever the forward bit is set, replacing
        // the paint the caller chose, including the yellow that drawBar passes for that same
        // status.
        paint=realDirection>0&&alarmType[1]==2?mRedPaint:paint;
        // Red front arcs always sit on layer 2, whatever layer was requested.
        if(paint==mRedPaint){
            layer=2;
        }
        // This sets the width on the shared paint object, so every later stroke with that paint
        // uses the bar width.
        paint.setStrokeWidth(mBarWidth);
        // Each layer moves the arc 5 dp outward from the tick ring (a 4 dp bar plus a 1 dp gap).
        // With 25 dp padding, layer 1 sits 20 dp from the edge, layer 2 15 dp and layer 3 10 dp.
        final int newPadding = mPadding - mBarWidth * layer - ScreenUtil.dip2px(1) * layer;
        RectF arcRect = new RectF(newPadding, newPadding, width - newPadding, height - newPadding);
        // Canvas angles run clockwise from three o'clock, so 250° to 290° is the 40° band centred
        // on the top.
        if (realDirection>0) {//前方
            canvas.drawArc(arcRect, 250, 40, false, paint);
        }
        if ((direction&DIRECTION_LEFT)>0) {//左方
            // Left covers 180° to 240° and right covers 300° to 360°; both are always yellow,
            // whatever paint was passed in.
            canvas.drawArc(arcRect, 180, 60, false, mYellowPaint);
        }
        if ((direction&DIRECTION_RIGHT)>0) {//右方
            canvas.drawArc(arcRect, 300, 60, false, mYellowPaint);
        }
    }

    /**
     * Erases 120 slanted strokes, one every 3°. Each runs from radius mCenterX to a point at
     * radius mRadium + 2 dp lying 5° further round; cos and minus sin make these angles advance
     * anticlockwise on screen, unlike drawArc.
     */
    private void drawClearTripe(Canvas canvas) {
        final float innerR = mCenterX;
        final float outerR = mRadium + ScreenUtil.dip2px(2);
        final int gapDegree = 3;//gap
        final int bandWidth = 5;
        float startX;
        float startY;
        float endX;
        float endY;
        for (int i = 0; i < 360; i += gapDegree) {
            startX = (float) (mCenterX + innerR * Math.cos(degreeToRadian(i)));
            startY = (float) (mCenterY - innerR * Math.sin(degreeToRadian(i)));
            endX = (float) (mCenterX + outerR * Math.cos(degreeToRadian(i + bandWidth)));
            endY = (float) (mCenterY - outerR * Math.sin(degreeToRadian(i + bandWidth)));
            canvas.drawLine(startX, startY, endX, endY, mClearStripePaint);
        }
    }

    /**
     * 画出白点
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // The dot sits at two thirds of the centre height (mCenterY / 1.5), with a quarter of the
        // disc radius as its size; mRadium / 4 is integer division, so 130 gives 32.
        canvas.drawCircle(mCenterX, mCenterY / 1.5f, mRadium / 4, mWhitePaint);
    }

    /**
     * 画出线条
     * 整个界面分成60分,每6分为一个弧形条
     *
     * @param canvas
     */
    private void drawArc(Canvas canvas) {
        final int showRatio = 6;
        RectF arcRect = new RectF(mPadding, mPadding, width - mPadding, height - mPadding);
        // Every 6° a 3° grey arc is drawn, giving 60 ticks with equal gaps on the oval inset by
        // mPadding.
        for (int i = 0; i < 360; i += showRatio) {
            canvas.drawArc(arcRect, i, (float) (showRatio / 2.0), false, mGreyPaint);
        }
    }

    /**
     * 画出背景
     *
     * @param canvas
     */
    private void drawBGPic(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadium, mBackgroundPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw, which derives all geometry from these values; invalidate redraws at
        // the new size.
        width = getWidth();
        height = getHeight();
        invalidate();
    }

    /**
     * For example, 90 gives 90 / 180 × π ≈ 1.571.
     */
    private float degreeToRadian(int degree) {
        return (float) (degree / 180f * Math.PI);
    }

    private int radianToDegree(float radian) {
        return (int) (radian / Math.PI * 180);
    }
}
