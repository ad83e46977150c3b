/*
 * Records voice clips to AMR-NB files through one MediaRecorder held by a process-wide singleton.
 * startRecord picks a new file path from the current time and starts recording. stopRecord keeps
 * the file, while cancelRecord deletes it and resets the start time. getRecordTime measures
 * elapsed wall time since the start, and getRealTime instead asks MediaPlayerManager for the
 * length of the written file. No method here locks, so all of them share the fields directly.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class RecordManager {
	public final static int MIN_LENGTH = 1000;
	/**
	 * Ten minutes in milliseconds, 600000, which is passed to setMaxDuration.
	 */
	public final static int MAX_LENGTH = 10 * 60 * 1000;

	private static final String TAG = "RecordManager";
	private static volatile RecordManager mInstance;

	private Context mContext;
	private MediaRecorder mRecorder;
	private String mRecordPath;
	private long mStartTime;

	public static RecordManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (RecordManager.class) {
				if (mInstance == null) {
					// The application context is kept, so the singleton does not hold an activity,
					// and a null context is stored as null.
					mInstance = new RecordManager(context == null ? null
							: context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	private RecordManager(Context context) {
		this.mContext = context;
	}

	public boolean startRecord() {

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		try {

			// MediaRecorder needs the source, then the output format, then the encoder, then the
			// file, then prepare and start, in this order.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mRecordPath = FileUtil.getRecordPath(mContext, System.currentTimeMillis());
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.setMaxDuration(MAX_LENGTH);

			mRecorder.prepare();
			mRecorder.start();
			mStartTime = System.currentTimeMillis();
			Log.e(TAG, "startTime" + mStartTime);
			return true;
		} catch (IllegalStateException | IOException e) {
			// On failure the recorder is released and nulled so that the next call creates a new
			// one.
			mStartTime = 0;
			mRecorder.release();
			mRecorder = null;
			ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	public void stopRecord() {
		if (mRecorder == null || TextUtils.isEmpty(mRecordPath)) {
			return;
		}
		try {

			// stop throws a RuntimeException when no valid audio was captured. In that case the
			// file is deleted and the path cleared, so getRealTime falls back to elapsed time.
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;

			File file = new File(mRecordPath);
			if (file.exists()) {
				file.delete();
			}
			mRecordPath = "";
		}
	}

	public long getRecordTime() {
		if (mStartTime <= 0)
			return 0;
		else
			return System.currentTimeMillis() - mStartTime;
	}

	public long getRealTime() {
		if (TextUtils.isEmpty(mRecordPath)) {
			return getRecordTime();
		}
		MediaPlayerManager manager = MediaPlayerManager.getInstance();
		manager.setData(mRecordPath);
		long duration = manager.getDuration();
		manager.close();

		Log.i(TAG, "duration=" + duration);
		// A positive duration is multiplied by 1000, e.g. 12 becomes 12000, and zero or a negative
		// value gives 0.
		return duration > 0 ? duration * 1000 : 0;
	}

	public void cancelRecord() {
		if (mRecorder == null || TextUtils.isEmpty(mRecordPath)) {
			return;
		}
		try {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		File file = new File(mRecordPath);
		if (file.exists()) {
			file.delete();
		}
		mRecordPath = "";
		mStartTime = 0;

	}

	public int getVoiceLevel(int maxLevel) {
		if (mRecorder != null) {
			try {
				// Scales the amplitude to 0..maxLevel with integer division, e.g. maxLevel 7 and
				// amplitude 16384 give 114688 / 32768 = 3.
				return maxLevel * mRecorder.getMaxAmplitude() / 32768;
			} catch (Exception e) {
				// Errors are not propagated; 1 is returned instead, as it is when there is no
				// recorder.
				return 1;
			}
		}
		return 1;
	}

	public String getRecordPath() {
		return mRecordPath;
	}
}
