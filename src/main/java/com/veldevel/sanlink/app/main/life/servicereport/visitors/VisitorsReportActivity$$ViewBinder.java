/*
 * Binds the report activity's header title, date label, calendar and list to their layout ids
 * through ButterKnife, and clears them again on unbind.
 */
package com.veldevel.sanlink.app.main.life.servicereport.visitors;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.sanlink.R;

public class VisitorsReportActivity$$ViewBinder<T extends VisitorsReportActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = (TextView) finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        view = finder.findRequiredView(source, R.id.date_tv, "field 'mDateTv'");
        target.mDateTv = (TextView) finder.castView(view, R.id.date_tv, "field 'mDateTv'");
        view = finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'");
        target.mCalendarDateView = (CalendarDateView) finder.castView(view, R.id.calendarDateView, "field 'mCalendarDateView'");
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderTitleTv = null;
        target.mDateTv = null;
        target.mCalendarDateView = null;
        target.mList = null;
    }
}
