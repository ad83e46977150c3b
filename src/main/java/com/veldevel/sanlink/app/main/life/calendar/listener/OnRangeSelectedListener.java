package com.veldevel.sanlink.app.main.life.calendar.listener;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;

import java.util.List;

/**
 * 监听日期范围选择
 */

public interface OnRangeSelectedListener {
    /**
     * 当用户选择一系列日期
     * A new range may overlap or be disjoint from the last call, it is up to the handler to decide what to do
     *
     * @param widget the widget that is being used
     * @param dates  the list of dates in the current select range
     */
    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
