package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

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
