/*
 * Holds an alarm type, device uid and start and end times, set only; the times are int, so they
 * must fit 32 bits.
 */
package com.veldevel.net;

public class AlarmType {
    int alarmType;
    int devUid;
    int endTime;
    int startTime;

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
