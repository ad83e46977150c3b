/*
 * Stand-in for the Ximalaya open SDK (not served by any registry): its audio player. In this app
 * the audio plays on the robot, not the phone, so the phone's player only keeps its state.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

public class XmPlayerManager {
    private static XmPlayerManager sInstance;
    private float mPercent;
    private boolean mReleased;

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null || sInstance.mReleased) {
            sInstance = new XmPlayerManager();
        }
        return sInstance;
    }

    public void seekToByPercent(float percent) {
        mPercent = Math.max(0f, Math.min(1f, percent));
    }

    public void stop() {
        mPercent = 0f;
    }

    public void release() {
        mReleased = true;
    }
}
