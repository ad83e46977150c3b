package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Day formatting for displaying in cells
 */
public interface DayFormatter {
    /**
     * format a calendar day to a string to be shown in a cell day
     *
     * @param day the calendar day
     * @return string to show in a calendar cell
     */
    String format(CalendarDay day);

    /**
     * default date format
     */
    public static final DayFormatter DEFAULT = new DateFormatDayFormatter();
}
