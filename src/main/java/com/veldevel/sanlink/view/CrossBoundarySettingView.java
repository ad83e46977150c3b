/*
 * Editable two-point boundary line with direction arrows, saved as percentage coordinates. A line
 * loaded through setPathList(bean) is kept in mSavedBean and rebuilt in pixels on each layout
 * change, once the view size is known; getPathBean turns the current two points back into a bean.
 * A touch either drags an existing endpoint through LineUtil or, after reset, places new points
 * one gesture at a time. mMode is a bit set whose LEFT and RIGHT bits decide which arrow bitmaps
 * are drawn beside the line's midpoint.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.DefenceCrossBoundaryBean;
import com.veldevel.sanlink.util.LineUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 越界设置，设置自定义线条，在防区编辑时用。
 * 用来两点之间确定一条直线，
 * 也可以自显示，指定路径列表ArrayList<PointF>
 */
public class CrossBoundarySettingView extends View implements View.OnLayoutChangeListener, View.OnTouchListener {
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG),
            mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private List<PointF> mPathList;
    private int mDotColor = Color.RED, mLineColor = Color.RED;
    /**
     * Converted from dp once at construction. Colors and line width reach the paints only when
     * initMainView runs again, on a layout change or reset; drawDot reads the dot radius directly
     * on each draw.
     */
    private int mDotRadium = ScreenUtil.dip2px(5), mLineWidth = ScreenUtil.dip2px(3);
    /**
     * Last laid-out size in pixels, used to convert between pixels and percentages; both stay 0
     * until the first layout change.
     */
    private float mWidth, mHeight;
    private Context mContext;
    public static final int LEFT = 0x01;
    public static final int RIGHT = 0x01 << 1;
    /**
     * LEFT is bit 1 and RIGHT is bit 2, so BOTH is 3 and drawArrow draws each arrow whose bit is
     * set.
     */
    public static final int BOTH = 0x01 | 0x01 << 1;
    private int mMode = BOTH; //default is both
    private DefenceCrossBoundaryBean mSavedBean;

    public List<PointF> getPathList() {
        return mPathList;
    }

    public void setPathList(List<PointF> pathList) {
        mPathList = pathList;
        invalidate();
    }

    /**
     * Ignored when the bean is null or broder_enabled is 0, so the current line stays. Otherwise
     * the bean is kept so onLayoutChange can rescale it, because before the first layout mWidth
     * and mHeight are 0 and every point lands at the origin. This also sets mMode from the bean's
     * type.
     */
    public void setPathList(DefenceCrossBoundaryBean bean) {
        if (bean == null) return;
        if (bean.getBroder_enabled() == 0) {//disable
            return;
        }
        mSavedBean = bean;
        mPathList = bean2Path(bean);
        invalidate();
    }

    /**
     * The result is always marked enabled; mPathList must hold at least two points.
     */
    public DefenceCrossBoundaryBean getPathBean() {
        return path2Bean(mPathList);
    }

    // bean类型: 0 双向, 1 左, 2 右
    private DefenceCrossBoundaryBean path2Bean(List<PointF> list) {
        DefenceCrossBoundaryBean bean = new DefenceCrossBoundaryBean();
        switch (mMode) {
            case LEFT:
                bean.setType(1);
                break;
            case RIGHT:
                bean.setType(2);
                break;
            case BOTH:
                bean.setType(0);
                break;
        }
        bean.setBroder_enabled(1);//enable
        // Coordinates are saved as percentages of the view size; for example, x 540 in a 1080 px
        // wide view becomes 50.0.
        bean.setStart_x(list.get(0).x / mWidth * 100);
        bean.setStart_y(list.get(0).y / mHeight * 100);
        bean.setEnd_x(list.get(1).x / mWidth * 100);
        bean.setEnd_y(list.get(1).y / mHeight * 100);

        return bean;
    }

    /**
     * Inverse of path2Bean: percentages 50 and 25 in a 1080 by 1920 view give the point (540,
     * 480). It also overwrites mMode from the bean type and throws for any type other than 0, 1 or
     * 2.
     */
    private List<PointF> bean2Path(DefenceCrossBoundaryBean bean) {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(bean.getStart_x() * mWidth / 100, bean.getStart_y() * mHeight / 100));
        list.add(new PointF(bean.getEnd_x() * mWidth / 100, bean.getEnd_y() * mHeight / 100));
        switch (bean.getType()) {
            case 1:
                mMode = LEFT;
                break;
            case 2:
                mMode = RIGHT;
                break;
            case 0:
                mMode = BOTH;
                break;
            default:
                throw new UnsupportedOperationException("should not here");
        }
        return list;
    }

    public int getDotColor() {
        return mDotColor;
    }

    public void setDotColor(int dotColor) {
        mDotColor = dotColor;
    }

    public int getDotRadium() {
        return mDotRadium;
    }

    public void setDotRadium(int dotRadium) {
        mDotRadium = dotRadium;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public CrossBoundarySettingView(Context context) {
        this(context, null);
    }

    public CrossBoundarySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossBoundarySettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        addOnLayoutChangeListener(this);
        initMainView();
    }

    /**
     * False only between reset and the release that brings the path to two points; while it is
     * false, touches add points instead of dragging them and no arrows are drawn.
     */
    private boolean isComplete;

    /**
     * Restores the preset line and marks the path complete. This runs on every layout change, so
     * any relayout replaces a line the user has drawn (with the loaded line, if one was set).
     */
    private void initMainView() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(mLineWidth);
        mLinePaint.setColor(mLineColor);
        mDotPaint.setStrokeWidth(mDotRadium);
        mDotPaint.setColor(mDotColor);

        mPathList = getPreSetPoint();
        isComplete = true;
        this.setOnTouchListener(this);
        invalidate();
    }

    /**
     * Uses integer arithmetic: a 400 px tall view gives y values 100 and 300, and a height of 10
     * gives 2 and 6. Before layout both points are (0, 0).
     */
    private List<PointF> getPreSetPoint() {
        int width = getWidth();
        int height = getHeight();
        List<PointF> list = new ArrayList<PointF>(4);
        list.add(new PointF(width / 2, height / 4));
        list.add(new PointF(width / 2, height / 4 * 3));
        return list;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawPath(canvas);
        drawDot(canvas);
    }

    /**
     * Only a path of exactly two points is drawn as a line; a single point placed after reset
     * shows as a dot only.
     */
    private void drawPath(Canvas canvas) {
        int size = mPathList.size();
        if (mPathList == null || size < 2)
            return;
        if (size == 2) {
            canvas.drawLine(mPathList.get(0).x, mPathList.get(0).y,
                    mPathList.get(1).x, mPathList.get(1).y, mLinePaint);
            if (isComplete)
                drawArrow(canvas);
            return;
        }
    }

    private void drawArrow(Canvas canvas) {
        if ((mMode & LEFT) != 0) {
            drawLeftArrow(canvas);
        }
        if ((mMode & RIGHT) != 0) {
            drawRightArrow(canvas);
        }
    }

    /**
     * Scales the arrow bitmap to 50 by 20 dp and rotates it by 90 minus the line angle so it lies
     * across the line. It then places it at a slope-dependent dp offset from the midpoint. The
     * bitmap is decoded and rebuilt on every draw.
     */
    private void drawLeftArrow(Canvas canvas) {
        //draw left arrow
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.right_intrude);// 左侧箭头
        Matrix matrix = new Matrix();
        matrix.postRotate(90 - getLineDegree(mPathList.get(0), mPathList.get(1)));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtil.dip2px(50), ScreenUtil.dip2px(20), true);
        Bitmap finalBm = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        float x = getLineCenterPointer(mPathList.get(0), mPathList.get(1)).x;
        float y = getLineCenterPointer(mPathList.get(0), mPathList.get(1)).y;
        if (isDegreeAbove90(mPathList.get(0), mPathList.get(1))) {
            canvas.drawBitmap(finalBm, x - ScreenUtil.dip2px(70), y + ScreenUtil.dip2px(20), null);
        } else {
            canvas.drawBitmap(finalBm, x + ScreenUtil.dip2px(10), y + ScreenUtil.dip2px(10), null);
        }
    }

    /**
     * Mirrors drawLeftArrow with the other bitmap and offsets that place it on the opposite side
     * of the line.
     */
    private void drawRightArrow(Canvas canvas) {
        //draw right arrow
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.left_intrude);// 右侧箭头
        Matrix matrix = new Matrix();
        matrix.postRotate(90 - getLineDegree(mPathList.get(0), mPathList.get(1)));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtil.dip2px(50), ScreenUtil.dip2px(20), true);
        Bitmap finalBm = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        float x = getLineCenterPointer(mPathList.get(0), mPathList.get(1)).x;
        float y = getLineCenterPointer(mPathList.get(0), mPathList.get(1)).y;
        if (isDegreeAbove90(mPathList.get(0), mPathList.get(1))) {
            canvas.drawBitmap(finalBm, x + ScreenUtil.dip2px(30), y - ScreenUtil.dip2px(55), null);
        } else {
            canvas.drawBitmap(finalBm, x - ScreenUtil.dip2px(70), y - ScreenUtil.dip2px(50), null);
        }
    }

    private void drawDot(Canvas canvas) {
        for (PointF point : mPathList) {
            canvas.drawCircle(point.x, point.y, mDotRadium, mDotPaint);
        }
    }

    /**
     * Index of the endpoint being dragged, or -1 when none is selected.
     */
    int touchPointRank = -1;
    private PointF oldPoint;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF newPoint = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With a finished line, looks up the endpoint under the finger. While points are
                // being placed, each finger down adds a new point, which follows the finger until
                // release.
                if (isComplete) {
                    touchPointRank = LineUtil.getTouchPoint(mPathList, newPoint);
                } else {
                    mPathList.add(newPoint);
                }
                if (mPathList == null)
                    return false;
                if (touchPointRank != -1) {
                    oldPoint = newPoint;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isComplete && touchPointRank != -1) {
                    // Passes LineUtil the previous and current finger positions and the view size,
                    // then advances oldPoint so that each call sees only the latest step.
                    LineUtil.moveSelectPoint(mPathList, touchPointRank, oldPoint, newPoint, mWidth, mHeight);
                    oldPoint = newPoint;
                } else if (!isComplete) {
                    mPathList.set(mPathList.size() - 1, newPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isComplete && touchPointRank != -1) {
                    LineUtil.moveSelectPoint(mPathList, touchPointRank, oldPoint, newPoint, mWidth, mHeight);
                    touchPointRank = -1;
                    oldPoint = null;
                } else if (!isComplete) {
                    mPathList.set(mPathList.size() - 1, newPoint);
                    // Placement takes two gestures: the first release leaves one point, and the
                    // second brings the path to two points and finishes the line, so the arrows
                    // are drawn again.
                    if (mPathList.size() == 2) {
                        isComplete = true;
                    }

                }
                break;
        }
        invalidate();
        // Consumes every event so the move and up events of the same gesture keep arriving.
        return true;
    }

    /**
     * Forgets the loaded line so a relayout no longer restores it, then empties the path for a new
     * drawing. The order matters: initMainView sets isComplete to true, so it has to be cleared
     * afterwards.
     */
    public void reset() {
        mSavedBean = null;
        initMainView();
        isComplete = false;
        mPathList.clear();
        invalidate();
    }

    /**
     * Returns the line's angle from horizontal in whole degrees, negated when isDegreeAbove90
     * holds. For example, (0, 0) to (100, 100) gives atan(1) = 45, returned as -45. For a vertical
     * line dx is 0, tan becomes infinite and atan gives 90.
     */
    public int getLineDegree(PointF pointStatic, PointF pointDynamic) {
        int sign = 1;
        float dx = Math.abs(pointStatic.x - pointDynamic.x);
        float dy = Math.abs(pointStatic.y - pointDynamic.y);
        float tan = dy / dx;
        sign = isDegreeAbove90(pointStatic, pointDynamic) ? -1 : 1;
        return (int) (sign * (Math.atan(tan) / Math.PI * 180));
    }

    /**
     * True when the x and y differences have the same sign, or when the second point is neither
     * left of nor above the first; so (0, 0) to (0, 100) counts, but (0, 100) to (0, 0) does not.
     */
    private boolean isDegreeAbove90(PointF pointStatic, PointF pointDynamic) {
        return (pointStatic.x < pointDynamic.x && pointStatic.y < pointDynamic.y)
                || (pointStatic.x > pointDynamic.x && pointStatic.y > pointDynamic.y)
                || !(pointStatic.x > pointDynamic.x || pointStatic.y > pointDynamic.y);
    }

    private PointF getLineCenterPointer(PointF pointStatic, PointF pointDynamic) {
        return new PointF((pointStatic.x + pointDynamic.x) / 2, (pointStatic.y + pointDynamic.y) / 2);
    }

    /**
     * Reads the size again and rebuilds the default line. If a bean was loaded, its points are
     * rebuilt at the new size, and mMode is saved and restored around bean2Path so that a setMode
     * call made after loading wins over the bean's type.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        initMainView();
        if (mSavedBean != null) {
            int mode = mMode;
            mPathList = bean2Path(mSavedBean);
            mMode = mode;
            invalidate();
        }
    }

    /**
     * 根据参数设置线条的类型，需要箭头显示的话，设置LEFT or RIGHT
     *
     * @param mode LEFT、RIGHT 或 BOTH
     */
    public void setMode(int mode) {
        // Also decides the bean type that getPathBean reports.
        mMode = mode;
        invalidate();
    }
}
