/*
 * Binds the activity's calendar, date label and list fields from a view tree, then clears them
 * again. bind looks up each view by id, casts it to the field's type and stores it on the target.
 * The date label also gets a click listener that forwards to the target's onViewClicked. unbind
 * only nulls the three fields.
 */
package com.veldevel.sanlink.app.main.life.servicereport.attendance;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.sanlink.R;

public class AttendanceReportActivity$$ViewBinder<T extends com.veldevel.sanlink.app.main.life.servicereport.attendance.AttendanceReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'");
    target.mCalendarDateView = (CalendarDateView) finder.castView(view, R.id.calendarDateView, "field 'mCalendarDateView'");
    view = (View) finder.findRequiredView(source, R.id.date_tv, "field 'dateTv' and method 'onViewClicked'");
    target.dateTv = (TextView) finder.castView(view, R.id.date_tv, "field 'dateTv'");
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself, so a rapid
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    // Releases the three view references; the click listener set on date_tv stays attached to that
    // view.
    target.mCalendarDateView = null;
    target.dateTv = null;
    target.mList = null;
  }
}
