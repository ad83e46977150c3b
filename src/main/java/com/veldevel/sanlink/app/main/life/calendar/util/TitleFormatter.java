package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Format month and day information into a calendar title
 */
public interface TitleFormatter {
    /**
     * Title format is responsible for returning a title to use for the current date
     *
     * @param day The current date being displayed
     * @return a string to use for display
     */
    CharSequence format(CalendarDay day);
}
