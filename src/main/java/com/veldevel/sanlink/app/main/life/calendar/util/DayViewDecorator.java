package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.DayViewFacade;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Decorate several days with the same dayViewDecorator
 */
public interface DayViewDecorator {
    /**
     * Determine if this day should be decorated
     *
     * @param day CalendarDay to possibly decorate
     * @return true if this day should be decorated
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Decorate a day
     *
     * @param view View to decorate
     */
    void decorate(DayViewFacade view);
}
