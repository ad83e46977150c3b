package com.veldevel.sanlink.app.main.life.calendar.util;

import java.util.Calendar;

/**
 * Week day labels from a Calendar, handed on to the served material-calendarview formatter.
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {
    private final com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter formatter;

    public CalendarWeekDayFormatter(Calendar calendar) {
        formatter = new com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter(calendar);
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        return formatter.format(dayOfWeek);
    }
}
