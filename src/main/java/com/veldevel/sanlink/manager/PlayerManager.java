/*
 * Plays one audio source at a time through a single MediaPlayer that is built, prepared and owned
 * here. setAssertData loads a looping asset and setData loads a file path, and both stop and
 * release the current player first. start, pause, stop and the getters act on whatever player the
 * last load left, and they do nothing or return defaults if that load failed. Every public method
 * is synchronized on the instance, so loads and playback calls from different threads do not
 * interleave.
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

public class PlayerManager {

	private static final String TAG = "PlayerManager";

	private MediaPlayer mMediaPlayer;
	/**
	 * Set only by setData, so after setAssertData, getPath and getSize still describe the last
	 * file path.
	 */
	private String mPath;

	public synchronized void setAssertData(Context context, String fileName) {

		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		AssetFileDescriptor afd = null;
		try {
			afd = context.getAssets().openFd(fileName);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = null;

		} finally {
			// The descriptor is closed whether or not prepare succeeded.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	public synchronized void setData(String path) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		mPath = path;
		try {
			mMediaPlayer = new MediaPlayer();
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

	public synchronized boolean isPlaying(){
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
		// After stop the player must be prepared again before start can play, and only the two
		// load methods do that.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
	}

	public synchronized void pause() {
		Log.i(TAG, "pause");
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public synchronized int getDuration() {
		// Milliseconds are truncated to whole seconds, e.g. 125400 gives 125.
		return mMediaPlayer != null ? (int) (mMediaPlayer.getDuration() / 1000f) : 0;
	}

	public synchronized long getSize() {
		if (TextUtils.isEmpty(mPath)) {
			return 0;
		} else {
			File file = new File(mPath);
			return file.length();
		}
	}

	public synchronized void close() {
		Log.i(TAG, "close");
		stop();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
