/*
 * Holds a latitude and a longitude as doubles; they can be set but it has no getters.
 */
package com.veldevel.net;

public class GPSInfo {
    double latitude;
    double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
