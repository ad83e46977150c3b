/*
 * Drives the frame animations of arrow and rotation images that show a movement direction, and
 * holds a separate obstacle-avoidance view. The caller supplies the image views, and they start
 * hidden. The animations load the first time setVisiable or setDirection runs. setDirection hides
 * everything, then shows and starts the arrow for the given code. For left and right, it posts the
 * matching rotation 1400 ms later on a static handler, and code 0 stops all running animations.
 * destroyHandler drops pending posts.
 */
package com.veldevel.sanlink.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;

public class RobotDirectionControllView {
    /**
     * Every instance shares this handler, so destroyHandler cancels the pending rotation posts of
     * all instances, not only this one.
     */
    private static final InternalHandler INTERNAL_HANDLER = new InternalHandler();

    private static class InternalHandler extends Handler {
    }

    /**
     * 消除handler体
     */
    public void destroyHandler() {
        // A null token removes every pending callback and message, including any rotation still
        // waiting out its 1400 ms delay.
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
    }

    private AnimationDrawable mUpAnimation;

    private ImageView mUpDirection;

    private AnimationDrawable mLeftAnimation;

    private ImageView mLeftDirection;

    private AnimationDrawable mRightAnimation;

    private ImageView mRightDirection;

    private AnimationDrawable mLeftRotateAnimation;

    private AnimationDrawable mRightRotateAnimation;

    private ImageView mLeftRotate;

    private ImageView mRightRotate;

    private EyeObsAvoidView mAvoidView;

    /**
     * Only visibility is set here; the drawables are loaded later by initDirecitonAnimation.
     */
    public RobotDirectionControllView(ImageView mUpDirection, ImageView mLeftDirection, ImageView mRightDirection, ImageView mLeftRotate, ImageView mRightRotate, EyeObsAvoidView mAvoidView) {
        this.mUpDirection = mUpDirection;
        this.mLeftDirection = mLeftDirection;
        this.mRightDirection = mRightDirection;
        this.mLeftRotate = mLeftRotate;
        this.mRightRotate = mRightRotate;
        this.mAvoidView = mAvoidView;
        this.mUpDirection.setVisibility(View.GONE);
        this.mLeftDirection.setVisibility(View.GONE);
        this.mRightDirection.setVisibility(View.GONE);
        this.mLeftRotate.setVisibility(View.GONE);
        this.mRightRotate.setVisibility(View.GONE);

    }

    /**
     * Synchronized, so two callers cannot load the five drawables at the same time.
     */
    public synchronized void initDirecitonAnimation() {
        try {
            // If any one of the five animations is still null, all five are reloaded. Once all are
            // set, later calls do nothing. Each cast needs the resource to yield an
            // AnimationDrawable, and a ClassCastException is not caught here.
            if (mUpAnimation == null || mLeftAnimation == null || mRightAnimation == null || mLeftRotateAnimation == null || mRightRotateAnimation == null) {
                mUpDirection.setImageResource(R.drawable.bg_eye_up_direction);
                mUpAnimation = (AnimationDrawable) mUpDirection.getDrawable();
                mLeftDirection.setImageResource(R.drawable.bg_eye_left_direction);
                mLeftAnimation = (AnimationDrawable) mLeftDirection.getDrawable();
                mRightDirection.setImageResource(R.drawable.bg_eye_right_direction);
                mRightAnimation = (AnimationDrawable) mRightDirection.getDrawable();
                mLeftRotate.setImageResource(R.drawable.bg_eye_left_rotation);
                mLeftRotateAnimation = (AnimationDrawable) mLeftRotate.getDrawable();
                mRightRotate.setImageResource(R.drawable.bg_eye_right_rotation);
                mRightRotateAnimation = (AnimationDrawable) mRightRotate.getDrawable();
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Loads the animations first, then sets all five views to the same visibility without starting
     * any animation.
     */
    public void setVisiable(int visibility) {
        initDirecitonAnimation();
        mUpDirection.setVisibility(visibility);
        mLeftDirection.setVisibility(visibility);
        mRightDirection.setVisibility(visibility);
        mLeftRotate.setVisibility(visibility);
        mRightRotate.setVisibility(visibility);
    }

    public void setAvoidViewVisible(int visible) {
        mAvoidView.setVisibility(visible);
    }

    public EyeObsAvoidView getmAvoidView() {
        return mAvoidView;
    }

    public void setDirection(int direct) {
        initDirecitonAnimation();
        // Every call starts by hiding all five views, so the branch taken below decides what
        // becomes visible. A rotation posted by an earlier call can still appear when its delay
        // ends.
        mLeftDirection.setVisibility(View.GONE);
        mRightDirection.setVisibility(View.GONE);
        mUpDirection.setVisibility(View.GONE);
        mLeftRotate.setVisibility(View.GONE);
        mRightRotate.setVisibility(View.GONE);
        // Code 3 shows the left arrow. Its animation and the delayed rotation start only when that
        // animation is not already running, so repeated calls with 3 do not queue extra rotations.
        if (direct == 3) {
            mLeftDirection.setVisibility(View.VISIBLE);
            if (mLeftAnimation != null && !mLeftAnimation.isRunning()) {
                mLeftAnimation.start();
                // After 1400 ms the left rotation view is shown and its animation starts,
                // following the arrow.
                INTERNAL_HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mLeftRotate != null && mLeftRotateAnimation != null) {
                            mLeftRotate.setVisibility(View.VISIBLE);
                            mLeftRotateAnimation.start();
                        }
                    }
                }, 1400);
            }
        } else if (direct == 4) {
            mRightDirection.setVisibility(View.VISIBLE);
            if (mRightAnimation != null && !mRightAnimation.isRunning()) {
                mRightAnimation.start();
                INTERNAL_HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mRightRotate != null && mRightRotateAnimation != null) {
                            mRightRotate.setVisibility(View.VISIBLE);
                            mRightRotateAnimation.start();
                        }
                    }
                }, 1400);
            }
        } else if (direct == 1) {
            mUpDirection.setVisibility(View.VISIBLE);
            if (mUpAnimation != null && !mUpAnimation.isRunning()) {
                mUpAnimation.start();
            }
        } else if (direct == 0) {
            if (mLeftAnimation != null && mRightAnimation != null && mUpAnimation != null && mLeftRotateAnimation != null && mRightRotateAnimation != null) {
                if (mLeftAnimation.isRunning()) {
                    mLeftAnimation.stop();
                }
                if (mRightAnimation.isRunning()) {
                    mRightAnimation.stop();
                }
                if (mUpAnimation.isRunning()) {
                    mUpAnimation.stop();
                }
                if (mLeftRotateAnimation.isRunning()) {
                    mLeftRotateAnimation.stop();
                }
                if (mRightRotateAnimation.isRunning()) {
                    mRightRotateAnimation.stop();
                }
            }
        }
    }
}
