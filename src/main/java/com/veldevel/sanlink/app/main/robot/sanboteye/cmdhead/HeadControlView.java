/*
 * Draws a joystick for head control: a background bitmap centred in the view, and a knob bitmap
 * that follows the finger inside a circle of radius min(width, height)/3 around the centre. On
 * each down or move, onTouch first pins the event coordinates according to the direction flags. It
 * then stores a copy of the event if the point lies inside the circle, or a projection onto the
 * circle edge if not, reports a direction to the listener and redraws. onDraw reads that stored
 * event, so with none stored the knob sits at the centre. Lifting or cancelling clears the stored
 * event and reports a stop.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.sanlink.R;

public class HeadControlView extends View
        implements View.OnTouchListener {
    /**
     * Receives direction callbacks; every call site checks it for null, so the view works without
     * a listener.
     */
    HeadControlListener mDirectionMoveListener;
    private Paint mPaint;
    private int mWidth;
    private int mHeight;

    /**
     * Bit set of permitted directions: a set bit allows that side despite the LOCK names, and the
     * default LOCK_MASK allows all four.
     */
    private int mLockFlag = LOCK_MASK;

    /**
     * Last knob position, written by the touch handler and read by drawControlPole; null means the
     * knob is drawn at the centre.
     */
    private MotionEvent mMotionEvent;

    public static final int LOCK_X_POS = 0x1;
    public static final int LOCK_X_NAG = 0x1 << 1;
    public static final int LOCK_Y_POS = 0x1 << 2;
    public static final int LOCK_Y_NAG = 0x1 << 3;
    public static final int LOCK_MASK = 0xf;

    public void setLockFlag(int lockFlag) {
        mLockFlag = lockFlag;
    }

    public HeadControlView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        setWillNotDraw(false);
        mLockFlag = LOCK_MASK;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(Color.parseColor("#05b9ff"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(2f);

        bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.head_contrlo_bg);
        poleBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.hand_control_bg);
        poleBitmap = BitmapUtil.getResizedBitmap(poleBitmap, poleBitmap.getWidth(), poleBitmap.getHeight());
        // mWidth and mHeight feed every centre and radius calculation; until this listener or
        // onSizeChanged runs they are 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        });
        setOnTouchListener(this);
    }

    public HeadControlView(Context context) {
        this(context, null);
    }

    public HeadControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //view大小改变的时候执行
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mWidth = w;
        mHeight = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBG(canvas);
        drawControlPole(canvas);
    }

    private void drawBG(Canvas canvas) {
        // Centring offset, for example a 400 wide view and a 300 wide bitmap give a left edge of
        // 50; a bitmap wider than the view gets a negative offset and is cropped evenly on both
        // sides.
        int dxLeftBg = (mWidth - bgBitmap.getWidth()) / 2;
        int dyTopBg = (mHeight - bgBitmap.getHeight()) / 2;
        canvas.drawBitmap(bgBitmap, dxLeftBg, dyTopBg, mPaint);
    }

    private void drawControlPole(Canvas canvas) {
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        if (mMotionEvent != null) {
            centerX = (int) mMotionEvent.getX();
            centerY = (int) mMotionEvent.getY();
        }
        int width = poleBitmap.getWidth();
        int height = poleBitmap.getHeight();
        // Offsets by half the bitmap size so the knob's centre, not its corner, lands on the touch
        // point.
        canvas.drawBitmap(poleBitmap, centerX - width / 2, centerY - height / 2, mPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Rewrites the coordinates of the incoming event in place, so the range check, the
                // copy and the projection below all see the pinned position.
                checkDirectionLock(event);
                //                调整好可移动范围需求块, 需求块移动了才有方向控制, 以及范围控制;
                if (checkRange(event)) {
                    // A copy is kept because the framework may recycle the dispatched event once
                    // this call returns.
                    mMotionEvent = MotionEvent.obtain(event);
                } else {
                    mMotionEvent = calculatePos(event);
                }
                triggerDirectionEvent(mMotionEvent);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_POINTER_UP:
                mMotionEvent = null;
                if (mDirectionMoveListener != null) {
                    mDirectionMoveListener.onHeadStop();
                }
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        // The gesture is always consumed so that move and up events keep arriving here.
        return true;
    }

    private void triggerDirectionEvent(MotionEvent mMotionEvent) {
        if (mDirectionMoveListener != null) {
            // Threshold is half the radius: a 300 by 300 view gives radius 100 and threshold 50,
            // so a knob at (220, 90), 70 right and 60 up, reports only right because right is
            // tested before up, left and down. Inside the dead zone no callback fires, and
            // onHeadStop comes only on lift.
            int poleRaduis = Math.min(mWidth, mHeight) / 3;
            int centerX = mWidth / 2;
            int centerY = mHeight / 2;
            int x = (int) mMotionEvent.getX();
            int y = (int) mMotionEvent.getY();
            if (x - centerX > poleRaduis / 2) {
                mDirectionMoveListener.onHeadRight();
            } else if (centerY - y > poleRaduis / 2) {
                mDirectionMoveListener.onHeadUp();
            } else if (centerX - x > poleRaduis / 2) {
                mDirectionMoveListener.onHeadLeft();
            } else if (y - centerY > poleRaduis / 2) {
                mDirectionMoveListener.onHeadDown();
            }
        }
    }

    /**
     * 将超出范围的触点投影到可移动范围的边界上
     */
    private MotionEvent calculatePos(MotionEvent mMotionEvent) {
        int poleRaduis = Math.min(mWidth, mHeight) / 3;
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        int x = (int) mMotionEvent.getX();
        int y = (int) mMotionEvent.getY();
        // atan only returns angles between -π/2 and π/2, so π is added for points left of centre.
        // For example, with centre (150, 150) and radius 100, a touch at (0, 150) gives atan(0)
        // plus π, cos π times 100 plus 150 is 50, and the knob stops at (50, 150).
        double angle = Math.atan((double) (y - centerY) / (double) (x - centerX));
        if (x < centerX) {
            angle += Math.PI;
        }

        x = (int) (Math.cos(angle) * poleRaduis) + centerX;
        y = (int) (Math.sin(angle) * poleRaduis) + centerY;
        // Only the x and y of this synthetic event are read later, by triggerDirectionEvent and
        // drawControlPole.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, x, y, 0);
    }

    //    鉴定是否锁定方向; 是不是某些方向不允许操作;
    // 只放开一个方向时夹到中心，两个方向都放开时不限制，都不放开时固定在中心
    private void checkDirectionLock(MotionEvent mMotionEvent) {
        int x = (int) mMotionEvent.getX();
        int y = (int) mMotionEvent.getY();
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        int lockedX = x;
        // With only LOCK_X_NAG, x may go left of centre but not right; with only LOCK_X_POS, right
        // but not left; with both, x is free; with neither, x is fixed at the centre. For example,
        // with centre 150 and only LOCK_X_POS, a touch at x 100 becomes 150.
        if ((mLockFlag & LOCK_X_NAG) == LOCK_X_NAG && lockedX >= centerX) {
            lockedX = centerX;
        }
        if ((mLockFlag & LOCK_X_POS) == LOCK_X_POS && lockedX < centerX) {
            lockedX = centerX;
        }
        if ((mLockFlag & (LOCK_X_NAG | LOCK_X_POS)) != (LOCK_X_NAG | LOCK_X_POS)) {
            x = lockedX;
        }
        if ((mLockFlag & LOCK_X_NAG) == 0 && (mLockFlag & LOCK_X_POS) == 0) {
            x = centerX;
        }

        int lockedY = y;
        // Y uses screen coordinates: LOCK_Y_NAG keeps the knob at or below the centre (larger y)
        // and LOCK_Y_POS keeps it above it (smaller y), the side that triggers onHeadUp.
        if ((mLockFlag & LOCK_Y_NAG) == LOCK_Y_NAG && lockedY < centerY) {
            lockedY = centerY;
        }
        if ((mLockFlag & LOCK_Y_POS) == LOCK_Y_POS && lockedY >= centerY) {
            lockedY = centerY;
        }
        if (((mLockFlag & (LOCK_Y_NAG | LOCK_Y_POS)) != (LOCK_Y_NAG | LOCK_Y_POS))) {
            y = lockedY;
        }
        if ((mLockFlag & LOCK_Y_NAG) == 0 && (mLockFlag & LOCK_Y_POS) == 0) {
            y = centerY;
        }
        mMotionEvent.setLocation(x, y);
    }

    //需求块可移动范围
    private boolean checkRange(MotionEvent mMotionEvent) {
        int poleRaduis = Math.min(mWidth, mHeight) / 3;
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;
        int x = (int) mMotionEvent.getX();
        int y = (int) mMotionEvent.getY();
        // Straight-line distance from the centre; the boundary counts as in range, so a point
        // exactly one radius away is kept without projection.
        double distance = Math.sqrt
                (Math.pow(Math.abs(x - centerX), 2) +
                        Math.pow(Math.abs(y - centerY), 2));
        boolean isInRange = distance <= poleRaduis;
        return isInRange;
    }

    public interface HeadControlListener {
        void onHeadDown();

        void onHeadUp();

        void onHeadLeft();

        void onHeadStop();

        void onHeadRight();
    }

    public void setHeadControlListener(HeadControlListener headControlListener) {
        mDirectionMoveListener = headControlListener;
    }

    Bitmap bgBitmap;
    Bitmap poleBitmap = null;

    /**
     * Nothing reloads these bitmaps and both draw methods read them directly, so this belongs at
     * the end of the view's use.
     */
    public void clearBitmap() {
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (poleBitmap != null) {
            poleBitmap.recycle();
            poleBitmap = null;
        }
    }
}
