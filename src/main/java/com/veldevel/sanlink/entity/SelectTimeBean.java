package com.veldevel.sanlink.entity;

/**
 * The date and the start and end times chosen on the task time wheels (month 1-based).
 */
public class SelectTimeBean {
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mStartHour;
    public int mStartMinute;
    public int mEndHour;
    public int mEndMinute;

    public SelectTimeBean(int year, int month, int day, int startHour, int startMinute, int endHour, int endMinute) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mStartHour = startHour;
        mStartMinute = startMinute;
        mEndHour = endHour;
        mEndMinute = endMinute;
    }

    @Override
    public String toString() {
        return mYear + "-" + mMonth + "-" + mDay + " " + mStartHour + ":" + mStartMinute + "~" + mEndHour + ":" + mEndMinute;
    }
}
