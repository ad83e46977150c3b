package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Day labels by a DateFormat, handed on to the served material-calendarview formatter.
 */
public class DateFormatDayFormatter implements DayFormatter {
    private final com.prolificinteractive.materialcalendarview.format.DateFormatDayFormatter formatter =
            new com.prolificinteractive.materialcalendarview.format.DateFormatDayFormatter();

    @Override
    public String format(CalendarDay day) {
        return formatter.format(day);
    }
}
