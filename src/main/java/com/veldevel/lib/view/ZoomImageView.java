/*
 * Shows the drawable through a matrix built from two parts: mBaseMatrix fits the picture centred
 * in the view, and mZoomMatrix holds the user's pinches and drags. Every touch goes to a
 * ScaleGestureDetector and a GestureDetector. Their callbacks change mZoomMatrix and mScale, then
 * applyMatrix combines both matrices into the image matrix. A new drawable or a changed frame
 * drops the zoom. Taps are reported against the picture's on-screen rectangle.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture, zooms it with two fingers (up to the max scale), pans it with
 * one, and reports taps: on the picture (relative x, y in 0..1) or elsewhere on the view.
 */
public class ZoomImageView extends ImageView {

    public interface OnPhotoTapListener {
        void onPhotoTap(android.view.View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(android.view.View view, float x, float y);
    }

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mZoomMatrix = new Matrix();
    /**
     * Upper bound for mScale. The lower bound is 1, the fitted size.
     */
    private float mMaxScale = 3.0f;
    /**
     * Product of all pinch factors applied to mZoomMatrix since the last reset.
     */
    private float mScale = 1.0f;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix from applyMatrix instead of
        // fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that mScale stays between 1 and mMaxScale. Example: at
                // mScale 2.5 with a maximum of 3, a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2,
                // giving exactly 3.
                float factor = Math.max(1.0f / mScale, Math.min(mMaxScale / mScale, detector.getScaleFactor()));
                mScale *= factor;
                // Scaling around the focus point keeps the spot between the fingers in place.
                mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Drags move the picture only while it is zoomed in. At the fitted size it stays
                // put.
                if (mScale > 1.0f) {
                    // Scroll distances point against the finger's movement, so they are negated to
                    // move the picture with the finger.
                    mZoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // GestureDetector calls this only after ruling out a double tap.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY()) && mPhotoTapListener != null) {
                    // Gives x and y as fractions of the displayed picture, so a tap at its centre
                    // gives 0.5, 0.5 at any zoom.
                    mPhotoTapListener.onPhotoTap(ZoomImageView.this, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(ZoomImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before this class's field initialisers have run,
        // so mBaseMatrix may still be null here.
        if (mBaseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a changed frame refits, so layout passes that keep the same size keep the zoom.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    /**
     * Fits the drawable centred in the view and drops the zoom.
     */
    private void resetMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        mScale = 1.0f;
        // Before layout the width is 0, and a drawable without an intrinsic size has nothing to
        // fit. In both cases the base matrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Builds a new matrix each time: the base fit first, then the zoom in view coordinates, so
        // pinch focus points and drag distances act in screen pixels.
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mZoomMatrix);
        setImageMatrix(matrix);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the current image matrix to find where it lies on
        // screen.
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true claims the whole gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in, the parent is asked not to intercept, so drags pan the picture. At
            // the fitted size the parent may take them.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1.0f);
        }
        return true;
    }
}
