package com.veldevel.sanlink.app.service.baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client: screens register their listener, set the options and start or
 * stop it. The application makes it at start; getInstance hands out that one.
 */
public class LocationService {
    private static LocationService sInstance;

    private final LocationClient mClient;
    private final Object mLock = new Object();
    private LocationClientOption mDefaultOption;

    public LocationService(Context context) {
        synchronized (mLock) {
            mClient = new LocationClient(context.getApplicationContext());
        }
        sInstance = this;
    }

    public static synchronized LocationService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationService(context);
        }
        return sInstance;
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        mClient.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            mClient.unRegisterLocationListener(listener);
        }
    }

    /** the options take effect at the next start; a running client is left as it is */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        if (mClient.isStarted()) {
            mClient.stop();
        }
        mClient.setLocOption(option);
        return true;
    }

    /** high accuracy, bd09ll coordinates, an update every 3 s, with the address and GPS */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mDefaultOption == null) {
            mDefaultOption = new LocationClientOption();
            mDefaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mDefaultOption.setCoorType("bd09ll");
            mDefaultOption.setScanSpan(3000);
            mDefaultOption.setIsNeedAddress(true);
            mDefaultOption.setOpenGps(true);
        }
        return mDefaultOption;
    }

    public void start() {
        synchronized (mLock) {
            if (!mClient.isStarted()) {
                mClient.start();
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            if (mClient.isStarted()) {
                mClient.stop();
            }
        }
    }
}
