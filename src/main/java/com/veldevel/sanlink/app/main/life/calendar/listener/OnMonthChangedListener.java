package com.veldevel.sanlink.app.main.life.calendar.listener;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;

/**
 * 监听月份变化
 */

public interface OnMonthChangedListener {
    /**
     * 当月变化时调用
     *
     * @param widget 日历
     * @param date   新的月份
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
