package com.veldevel.sanlink.app.main.life.calendar.util;

/**
 * Formatting for weekdays
 */
public interface WeekDayFormatter {
    /**
     * Format day of week.
     *
     * @param dayOfWeek a day of week
     * @return the formatted string
     */
    CharSequence format(int dayOfWeek);

    /**
     * default weekday formatter
     */
    WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
}
