/*
 * Tracks which chat row is playing an audio animation. Its icon view, state view and position are
 * held in static fields that the whole app shares. startAnim binds a row and starts its frame
 * animation, stopAnim halts the animation and resets the position to -1, and close drops every
 * reference.
 */
package com.veldevel.sanlink.app.main.message.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.veldevel.sanlink.R;

/**
 * Class: 音频动画管理器
 */
public class AudioAnimManager {

    private static final String TAG = "AudioAnimManager";

    private static ImageView mImageView;

    private static View mStateView;

    /**
     * 唯一要素：position
     */
    private static int mPosition = -1;

    public static void setView(View view) {
        if (view != null) {
            mImageView = ((ImageView) view.findViewById(R.id.chat_record_iv));
            mStateView = view.findViewById(R.id.chat_record_state_view);
        }
    }

    /**
     * Records the position first and then rebinds to the given row. The state view is hidden and
     * the icon's background is started as an AnimationDrawable.
     */
    public static void startAnim(int position, View view) {
        mPosition = position;
        setView(view);
        if (mStateView != null) {
            mStateView.setVisibility(View.GONE);
        }
        if (mImageView != null) {
            AnimationDrawable drawable = (AnimationDrawable) mImageView.getBackground();
            drawable.start();
        }
    }

    public static void stopAnim() {
        mPosition = -1;
        if (mImageView != null) {
            AnimationDrawable drawable = (AnimationDrawable) mImageView.getBackground();
            drawable.stop();
            // Rewinding to frame 0 leaves the icon on its first frame instead of wherever playback
            // stopped.
            drawable.selectDrawable(0);
        }
    }

    /**
     * Returns -1 when no row is animating.
     */
    public static int getPosition() {
        return mPosition;
    }

    /**
     * Unlike stopAnim, this does not stop the drawable; it only clears the position and the view
     * references.
     */
    public static void close() {
        mPosition = -1;
        mImageView = null;
        mStateView = null;
    }
}
