/*
 * Stand-in for Baidu location's LocationClientOption (com.baidu.location), which no registry
 * serves: how a LocationClient locates.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    /**
     * Stored but never read, so fixes stay in the provider's coordinates, whereas Baidu's client
     * converts to the named type.
     */
    public void setCoorType(String type) {
        coorType = type;
    }

    /** Milliseconds between fixes; under 1000 locates once. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public boolean isOpenGps() {
        return openGps;
    }
}
