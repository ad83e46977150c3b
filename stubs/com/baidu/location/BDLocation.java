/*
 * Stand-in for Baidu location's BDLocation (com.baidu.location), which no registry serves: one
 * position fix with the way it was got.
 */
package com.baidu.location;

public class BDLocation {

    /** Fixed by satellite. */
    public static final int TypeGpsLocation = 61;
    /** Fixed by the network. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had (no provider, no permission). */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
