/*
 * Connects DailyInventoryActivity's annotated fields to views in the source layout and routes the
 * inventory button's clicks to the target's onClick. Each lookup uses findRequiredView, so a
 * missing id fails binding, and castView then casts the view to the field's type.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.sanlink.R;

public class DailyInventoryActivity$$ViewBinder <T extends DailyInventoryActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mHeaderTitleTv = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mDateTv = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.date_tv, "field 'mDateTv'"), R.id.date_tv, "field 'mDateTv'");
        target.mCalendarDateView = (CalendarDateView) finder.castView((View)finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'"), R.id.calendarDateView, "field 'mCalendarDateView'");
        target.listView = (ListView) finder.castView((View)finder.findRequiredView(source, R.id.list, "field 'listView'"), R.id.list, "field 'listView'");
        // The button is only looked up to attach the listener and is kept in no field.
        // DebouncingOnClickListener drops rapid repeat clicks before they reach onClick.
        View view = (View) finder.findRequiredView(source, R.id.inventory_button, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears the four field references; the button's click listener is not removed here.
        target.mHeaderTitleTv = null;
        target.mDateTv = null;
        target.mCalendarDateView = null;
        target.listView = null;
    }
}
