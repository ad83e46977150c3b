package com.veldevel.lib.view.calendar;

import java.util.Locale;

/** One day cell of a month page. */
public class CalendarBean {

    public int year;
    /** 1 to 12. */
    public int moth;
    public int day;
    public int week;
    /** -1: a day of the month before, 0: of this month, 1: of the month after. */
    public int mothFlag;
    /** The lunar day as Chinese text, e.g. "初一". */
    public String chinaDay;

    public CalendarBean(int year, int moth, int day) {
        this.year = year;
        this.moth = moth;
        this.day = day;
    }

    /** "yyyy-MM-dd 00:00:00", the start of the day. */
    public String toString2() {
        return String.format(Locale.US, "%04d-%02d-%02d 00:00:00", year, moth, day);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, moth, day);
    }
}
