/*
 * Switches voice playback between the loudspeaker and earpiece-style routing using the proximity
 * sensor. The singleton's constructor puts audio in communication mode with the speaker on.
 * registerListener then reacts to each proximity reading: when something is near, it routes audio
 * away from the speaker and calls setScreen(false), and when nothing is near, it returns to the
 * speaker with setScreen(true). unregisterListener stops the readings, releases the wake lock if
 * it is held, and pairs with registerListener.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import com.veldevel.lib.util.Log;

public class SystemAudioManager {

	private static final String TAG = "SystemAudioManager";

	private static volatile SystemAudioManager mInstance;
	private SensorManager mSensorManager;
	private AudioManager mAudioManager;
	private PowerManager.WakeLock mWakeLock;

	public static SystemAudioManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SystemAudioManager.class) {
				if (mInstance == null) {
					// The first call needs a non-null context, because the constructor reads
					// system services from it.
					mInstance = new SystemAudioManager(context == null ? null : context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	private SystemAudioManager(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// While held, this wake lock type turns the screen off whenever the proximity sensor
		// reports near.
		mWakeLock =((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mAudioManager.setSpeakerphoneOn(true);
	}

	public void registerListener() {
		Log.i(TAG, "registerListener");
		mSensorManager.registerListener(mSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void unregisterListener() {
		Log.i(TAG, "unregisterListener");
		if (mWakeLock != null&&mWakeLock.isHeld()){
			mWakeLock.release();
		}
		mSensorManager.unregisterListener(mSensorEventListener);
	}

	private void setScreen(boolean isOn){

		// Once the lock is held, it is neither acquired again nor released here; only
		// unregisterListener lets it go.
		if (mWakeLock.isHeld())
			return;

		if (isOn) {
			mWakeLock.acquire();
		}else {
			// With reference counting off, release does not depend on a matching count of
			// acquires.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.release();
		}

	}

	private void setSpeakerPhoneOn(boolean on) {
		if (on) {
			mAudioManager.setSpeakerphoneOn(true);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			// Re-applies the music stream's current volume with no flags, so no volume UI is
			// shown.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		} else {
			mAudioManager.setSpeakerphoneOn(false);
			// Lollipop and later use communication mode, and older levels use in-call mode.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			// The voice-call stream is raised to its maximum volume.
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		}
	}

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				Log.i(TAG, "values=" + values[0]);
				// A reading below the sensor's maximum range counts as near; any other reading counts as far.
				if (values[0] < event.sensor.getMaximumRange()) {
					setSpeakerPhoneOn(false);
					setScreen(false);
				} else {
					setSpeakerPhoneOn(true);
					setScreen(true);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

}
