/*
 * Keeps one shared MediaPlayer for the process and replaces it each time a new source is loaded,
 * either an app asset or a file path, and reports its end and its errors to a single registered
 * listener. Each load first stops and releases the previous player, counting that stop as a
 * completion, then builds a new player and prepares it synchronously. If preparing fails the
 * player is left null, so start, stop and pause then do nothing until another load succeeds. Every
 * method that touches the player is synchronized on the instance.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerManager";
    /**
     * Declared volatile so that the double-checked creation in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile MediaPlayerManager mInstance = null;

    private OnPlayListener mListener;

    private MediaPlayerManager() {
    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner test stops two
     * threads that both saw null from each creating one.
     */
    public static MediaPlayerManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaPlayerManager();
                }
            }
        }
        return mInstance;
    }

    private MediaPlayer mMediaPlayer;
    private String mPath;

    /**
     * Loads a packaged asset as a looping source, but does not update mPath, so getPath and
     * getSize keep reporting the last setData path.
     */
    public synchronized void setAssertData(Context context, String fileName) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                // A sound cut off by a new load is reported to the listener as finished.
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(fileName);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            // The offset and length select this asset's bytes within the descriptor that openFd
            // returned.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // While looping, MediaPlayer never fires its completion callback, so the end of an
            // asset sound is only reported by stop, a new load, close or an error.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the source is ready to play.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        } finally {
            // The descriptor may be closed as soon as setDataSource has returned, so it is closed
            // here whether or not loading succeeded.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Plays a file path once without looping, and records the path before preparing it, so mPath
     * stays set even when loading fails.
     */
    public synchronized void setData(String path) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
            mMediaPlayer.release();
        }
        mPath = path;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public synchronized String getPath() {
        return mPath;
    }

    public synchronized boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public synchronized void start() {
        Log.i(TAG, "start");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public synchronized void stop() {
        Log.i(TAG, "stop");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            if (mListener != null) {
                mListener.onCompletion();
            }
        }
    }

    public synchronized void pause() {
        Log.i(TAG, "pause");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Reports whole seconds and truncates, so 125900 ms becomes 125.9f and then 125.
     */
    public synchronized int getDuration() {
        return mMediaPlayer != null ? (int) (mMediaPlayer.getDuration() / 1000f) : 0;
    }

    /**
     * Gives the byte length of the last setData file, or 0 when there is no path; File.length also
     * gives 0 for a file that does not exist.
     */
    public synchronized long getSize() {
        long size = 0;
        if (TextUtils.isEmpty(mPath)) {
            return size;
        }
        return new File(mPath).length();
    }

    /**
     * Calling stop first means a listener still hears the completion of a sound that was playing;
     * after close, start does nothing until the next load.
     */
    public synchronized void close() {
        Log.i(TAG, "close");
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion");
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError");
        if (mListener != null) {
            mListener.onCompletion();
            return true;
        }
        return false;
    }

    public interface OnPlayListener {
        void onCompletion();
    }

    /**
     * Only one listener is kept, and a later call replaces it; this setter is not synchronized.
     */
    public void setOnPlayListener(OnPlayListener listener) {
        mListener = listener;
    }

}
