package com.veldevel.sanlink.view;

import java.util.Calendar;

/** A recorded file's kind and time span, as the {@link TimelineLayout} shows it. */
public class FileInfo {

    private final int type;
    private final Calendar startTime;
    private final Calendar stopTime;

    public FileInfo(int type, Calendar startTime, Calendar stopTime) {
        this.type = type;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public int getType() {
        return type;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }
}
