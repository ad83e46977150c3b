/*
 * Holds app name and version, phone system and type, a latitude and longitude, a time, a type and
 * a LogInfo list. Only appVersion can be read back; every other field can only be set.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class OperationLog {
    String appVersion;
    String appName;
    double latitude;
    /**
     * Starts as an empty list, but setLogInfos stores the caller's list by reference, so a null
     * argument leaves this field null.
     */
    List<LogInfo> logInfos = new ArrayList<>();
    double longitude;
    String phoneSystem;
    String phoneType;
    int time;
    int type;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLogInfos(List<LogInfo> logInfos) {
        this.logInfos = logInfos;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhoneSystem(String phoneSystem) {
        this.phoneSystem = phoneSystem;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
