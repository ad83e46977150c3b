/*
 * Binds MorningCheckActivity's calendar, date label and list fields from the layout and routes
 * date label clicks to the activity's onViewClicked. The bind method looks up each required id,
 * casts it and assigns it to the target's field, while unbind sets those fields back to null.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.sanlink.R;

public class MorningCheckActivity$$ViewBinder<T extends MorningCheckActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description text when the id is absent from the
        // layout, so a missing view is reported here rather than as a later null field.
        target.mCalendarDateView = finder.castView(
                finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'"), R.id.calendarDateView, "field 'mCalendarDateView'");
        View view =
                finder.findRequiredView(source, R.id.date_tv, "field 'dateTv' and method 'onViewClicked'");
        target.dateTv = finder.castView(view, R.id.date_tv, "field 'dateTv'");
        // ButterKnife's debouncing listener drops a click that comes in quick succession after
        // another, so a double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mList = finder.castView(finder.findRequiredView(source, R.id.list, "field 'mList'"), R.id
                .list, "field 'mList'");
    }

    @Override
    public void unbind(T target) {
        target.mCalendarDateView = null;
        target.dateTv = null;
        target.mList = null;
    }
}
