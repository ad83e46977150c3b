package com.veldevel.sanlink.view;

import java.util.Locale;

/**
 * One tick of the {@link TimelineLayout}: a time of day in seconds, its label and its place on
 * the bar.
 */
public class TimeInfo {

    /** The label forms, as TimelineLayout's levels: hour "HH:00", minute "mm", second "ss". */
    static final int HOUR = 1;
    static final int MIN = 2;
    static final int SEC = 3;

    private final int mId;
    private final int mSeconds;
    private int mType = HOUR;
    private int mX;
    private int mRangeStart;
    private float mRange;

    /** id -1 for a tick; seconds since midnight. */
    public TimeInfo(int id, int seconds) {
        mId = id;
        mSeconds = seconds;
    }

    public int getHour() {
        return mSeconds / 3600;
    }

    public int getMinute() {
        return mSeconds % 3600 / 60;
    }

    public int getSecond() {
        return mSeconds % 60;
    }

    public void setType(int type) {
        mType = type;
    }

    /** The bar's span of one cycle of ticks, from its start. */
    public void setPosRange(int start, float range) {
        mRangeStart = start;
        mRange = range;
    }

    public void setPos(int x) {
        mX = x;
    }

    public int getX() {
        return mX;
    }

    /** True when the tick lies between left and right. */
    public boolean isInRange(int left, int right) {
        return mX >= left && mX <= right;
    }

    public String getTime() {
        switch (mType) {
            case MIN:
                return String.format(Locale.US, "%02d", getMinute());
            case SEC:
                return String.format(Locale.US, "%02d", getSecond());
            default:
                return String.format(Locale.US, "%02d:00", getHour());
        }
    }
}
