/*
 * Draws a centre button and, while opened, one circle per sub item evenly spaced on a ring around
 * it, all sized from the view's smaller side. The opened flag drives both drawing and touch
 * handling: a lifted finger on the centre toggles it, and one on a sub item closes the menu and
 * then reports that item's index. Sub items are kept as two parallel lists of colour and icon
 * resource, filled in the order addSubMenu is called. The status listener hears open start and end
 * around the flag change, and hears close after it.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.sanlink.entity.OnMenuSelectedListener;
import com.veldevel.sanlink.entity.OnMenuStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu button: a tap on the centre opens it and shows the sub items on a ring around it;
 * a tap on a sub item reports its position and closes the menu; a tap on the centre closes it.
 */
public class CircleMenu extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Parallel to mSubIcons: index i in both is the same sub item, since addSubMenu adds to both
     * and repleaseIcon changes only the icon.
     */
    private final List<Integer> mSubColors = new ArrayList<>();
    private final List<Integer> mSubIcons = new ArrayList<>();
    private int mMainColor;
    private int mOpenIcon;
    private int mCloseIcon;
    private boolean mOpened;
    private OnMenuSelectedListener mSelectedListener;
    private OnMenuStatusChangeListener mStatusListener;

    public CircleMenu(Context context) {
        this(context, null);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The centre button: its colour, the icon shown while closed (open) and while opened (close).
     */
    public CircleMenu setMainMenu(int color, int openIconRes, int closeIconRes) {
        mMainColor = color;
        mOpenIcon = openIconRes;
        mCloseIcon = closeIconRes;
        invalidate();
        return this;
    }

    public CircleMenu addSubMenu(int color, int iconRes) {
        mSubColors.add(color);
        mSubIcons.add(iconRes);
        invalidate();
        return this;
    }

    /**
     * Replaces the icon of the sub item at index (a state change such as recording).
     */
    public void repleaseIcon(int iconRes, int index) {
        if (index >= 0 && index < mSubIcons.size()) {
            mSubIcons.set(index, iconRes);
            invalidate();
        }
    }

    /**
     * The icon resource of the sub item at position.
     */
    public int getMenuDrawableList(int position) {
        // A position outside the list makes List.get throw IndexOutOfBoundsException.
        return mSubIcons.get(position);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openMenu() {
        if (mOpened) {
            return;
        }
        // Nothing animates here, so start and end are both reported at once, around the flag
        // change and the redraw request.
        if (mStatusListener != null) {
            mStatusListener.onMenuOpenedStart();
        }
        mOpened = true;
        invalidate();
        if (mStatusListener != null) {
            mStatusListener.onMenuOpenedEnd();
        }
    }

    public void closeMenu() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        invalidate();
        if (mStatusListener != null) {
            mStatusListener.onMenuClosed();
        }
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        mStatusListener = listener;
    }

    /**
     * For a 300 x 300 view the centre and every sub item have radius 30, and the sub items sit 100
     * from the centre.
     */
    private float centreRadius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /**
     * Centre of sub item i: the items are spread evenly round the ring, the first at the top.
     */
    private float[] subCentre(int i) {
        // With 4 items the angles are -90, 0, 90 and 180 degrees: top, right, bottom, left.
        // Math.max(1, ...) keeps the divisor above zero.
        double angle = -Math.PI / 2 + 2 * Math.PI * i / Math.max(1, mSubIcons.size());
        return new float[]{getWidth() / 2f + (float) (ringRadius() * Math.cos(angle)),
                getHeight() / 2f + (float) (ringRadius() * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = centreRadius();
        // Sub items are drawn before the centre, so the centre button lies on top wherever they
        // overlap.
        if (mOpened) {
            for (int i = 0; i < mSubIcons.size(); i++) {
                float[] c = subCentre(i);
                drawItem(canvas, c[0], c[1], r, mSubColors.get(i), mSubIcons.get(i));
            }
        }
        drawItem(canvas, getWidth() / 2f, getHeight() / 2f, r, mMainColor, mOpened ? mCloseIcon : mOpenIcon);
    }

    private void drawItem(Canvas canvas, float x, float y, float r, int color, int iconRes) {
        mPaint.setColor(color);
        canvas.drawCircle(x, y, r, mPaint);
        // The icon is decoded from resources on every draw; resource 0 means a plain circle with
        // no icon.
        Bitmap icon = iconRes == 0 ? null : BitmapFactory.decodeResource(getResources(), iconRes);
        if (icon != null) {
            // The icon fills a square of side r centred on the circle, half the circle's diameter.
            canvas.drawBitmap(icon, null, new RectF(x - r / 2, y - r / 2, x + r / 2, y + r / 2), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event other than a lifted finger is consumed, which also keeps the following
        // events of the gesture coming to this view.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float r = centreRadius();
        if (Math.hypot(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f) <= r) {
            if (mOpened) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        // Sub items are hit-tested only while they are shown; the menu is closed before the
        // listener runs, so the listener sees isOpened() false.
        if (mOpened) {
            for (int i = 0; i < mSubIcons.size(); i++) {
                float[] c = subCentre(i);
                if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= r) {
                    closeMenu();
                    if (mSelectedListener != null) {
                        mSelectedListener.onMenuSelected(i);
                    }
                    return true;
                }
            }
        }
        // A lift outside every circle is left unhandled.
        return false;
    }
}
