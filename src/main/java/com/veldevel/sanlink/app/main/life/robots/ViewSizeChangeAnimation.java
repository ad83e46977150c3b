/*
 * Animates a view's layout size rather than drawing a transform. initialize records the view's
 * current height and width. Each frame, applyTransformation writes a linear step toward the
 * targets into the view's layout params and requests a layout pass. The view must have layout
 * params when the animation runs.
 */
package com.veldevel.sanlink.app.main.life.robots;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view from the size it has when the animation starts to the given height and
 * width.
 */
public class ViewSizeChangeAnimation extends Animation {
    private final View mView;
    private final int mTargetHeight;
    private final int mTargetWidth;
    private int mStartHeight;
    private int mStartWidth;

    public ViewSizeChangeAnimation(View view, int targetHeight, int targetWidth) {
        mView = view;
        mTargetHeight = targetHeight;
        mTargetWidth = targetWidth;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Read here instead of in the constructor, so the start size is taken when the animation
        // begins.
        mStartHeight = mView.getHeight();
        mStartWidth = mView.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a start of 100, a target of 300 and an interpolatedTime of 0.5 give 100 +
        // (int)(200 * 0.5) = 200. The cast truncates toward zero.
        mView.getLayoutParams().height = mStartHeight + (int) ((mTargetHeight - mStartHeight) * interpolatedTime);
        mView.getLayoutParams().width = mStartWidth + (int) ((mTargetWidth - mStartWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that this animation changes the view's bounds.
        return true;
    }
}
