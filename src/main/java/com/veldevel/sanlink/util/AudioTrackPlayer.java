package com.veldevel.sanlink.util;

import android.media.AudioFormat;
import android.media.AudioTrack;

/** Plays the robot video's sound: 8 kHz mono 16-bit PCM written as it arrives. */
public class AudioTrackPlayer {

    private static final int SAMPLE_RATE = 8000;

    private AudioTrack mTrack;

    /** Starts the player on the audio stream (an AudioManager.STREAM_* value, 0 is voice call). */
    public synchronized void play(int streamType) {
        if (mTrack != null) {
            return;
        }
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mTrack = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200), AudioTrack.MODE_STREAM);
        mTrack.play();
    }

    /** Queues length bytes of PCM; nothing before play. */
    public synchronized void write(byte[] data, int length) {
        if (mTrack != null) {
            mTrack.write(data, 0, length);
        }
    }

    /** Stops and releases the track; the next play makes a new one. */
    public synchronized void stop() {
        if (mTrack != null) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;
        }
    }
}
