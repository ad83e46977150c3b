/*
 * Stand-in for Baidu location's LocationClient (com.baidu.location), which no registry serves.
 * It hands the work to Android's own LocationManager: start() asks the enabled providers for
 * fixes (satellite only when the option opens GPS or asks for Device_Sensors) and passes each
 * one to the listeners as a BDLocation (type 61 by satellite, 161 by network). When no provider
 * can be used it reports type 167 with no position. Coordinates are the provider's WGS-84 ones.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            if (mOption.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors
                    && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
            if ((mOption.isOpenGps() || mOption.getLocationMode() == LocationClientOption.LocationMode.Device_Sensors)
                    && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
        }
        try {
            Location last = null;
            for (String provider : providers) {
                // Unlike Baidu's client, which locates through its own service, this one polls
                // Android's providers at the scan span, never faster than once a second.
                manager.requestLocationUpdates(provider, Math.max(mOption.getScanSpan(), 1000), 0,
                        mAndroidListener, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (providers.isEmpty()) {
                fail();
            } else if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            fail();
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(mAndroidListener);
        }
    }

    private void fail() {
        BDLocation location = new BDLocation(BDLocation.TypeServerError, 0, 0);
        for (BDAbstractLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
        stop();
    }

    private void deliver(Location fix) {
        if (!mStarted) {
            return;
        }
        int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        BDLocation location = new BDLocation(type, fix.getLatitude(), fix.getLongitude());
        for (BDAbstractLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
        if (mOption.getScanSpan() < 1000) {
            stop();
        }
    }
}
