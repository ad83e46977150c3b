package com.google.zxing.client.android.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Stand-in for zxing's Android BeepManager (the zxing "android" app module, not served): beeps and
 * vibrates once when a code has been read.
 */
public class BeepManager {
    private final Context mContext;
    private ToneGenerator mTone;

    public BeepManager(Context context) {
        mContext = context;
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mTone == null) {
            mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }

    public synchronized void close() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}
