package com.veldevel.lib.view.calendar;

import android.view.View;
import android.view.ViewGroup;

/** Makes the view of one day cell; convertView is the cell's view from before, or null. */
public interface CaledarAdapter {
    View getView(View convertView, ViewGroup parentView, CalendarBean bean, CalendarView calendarView);
}
