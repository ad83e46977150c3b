package com.veldevel.sanlink.app.main.life.calendar.listener;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;

/**
 * 监听日历选中
 */

public interface OnDateSelectedListener {
    /**
     * 用户选择了一个日期
     *
     * @param widget      日历
     * @param date        选中日期
     * @param selected    true 表示新的日期被选中，
     * false 表示之前选中的日期被取消
     */
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
