/*
 * Wraps the library calendar so that screens use this app's own listener and formatter types. Each
 * setter adapts the app interface to the library's and passes this view in place of the library
 * widget; a null argument hands null on to the library. A decorator set in the constructor dots
 * every day whose count in LifeConstant.sNotifyNum is above zero. The map is read only when
 * decorators run, so refreshAllView must be called after it changes.
 */
package com.veldevel.sanlink.app.main.life.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnDateSelectedListener;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnMonthChangedListener;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnTitleClickListener;
import com.veldevel.sanlink.app.main.life.calendar.util.TitleFormatter;

/**
 * The month calendar of the schedule screens: the served material-calendarview with this app's
 * listeners, title formatter and week day label colour. Days that hold schedules
 * (LifeConstant.sNotifyNum) get a dot.
 */
public class MaterialCalendarView extends com.prolificinteractive.materialcalendarview.MaterialCalendarView {
    /**
     * Stays null until setWeekDayLabelsColor is called; while it is null the week day labels keep
     * the library's colours.
     */
    private Integer weekDayLabelsColor;

    public MaterialCalendarView(Context context) {
        // Passes null attributes so that both constructors add the same dot decorator.
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // A day missing from the map, or with a count of 0 or less, gets no dot.
                Integer num = LifeConstant.sNotifyNum.get(day);
                return num != null && num > 0;
            }

            @Override
            public void decorate(DayViewFacade view) {
                // A dot of radius 4 in the colour 0xff2c9ef4, fully opaque.
                view.addSpan(new DotSpan(4, 0xff2c9ef4));
            }
        });
    }

    public void setOnDateChangedListener(final OnDateSelectedListener listener) {
        super.setOnDateChangedListener(listener == null ? null
                : (com.prolificinteractive.materialcalendarview.OnDateSelectedListener) (widget, date, selected) ->
                listener.onDateSelected(MaterialCalendarView.this, date, selected));
    }

    public void setOnMonthChangedListener(final OnMonthChangedListener listener) {
        super.setOnMonthChangedListener(listener == null ? null
                : (com.prolificinteractive.materialcalendarview.OnMonthChangedListener) (widget, date) ->
                listener.onMonthChanged(MaterialCalendarView.this, date));
    }

    public void setTitleFormatter(final TitleFormatter formatter) {
        super.setTitleFormatter(formatter == null ? null
                : (com.prolificinteractive.materialcalendarview.format.TitleFormatter) formatter::format);
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        super.setOnTitleClickListener(listener == null ? null : (View.OnClickListener) v -> listener.onClick());
    }

    public void setWeekDayLabelsColor(int color) {
        // The colour is kept so that refreshAllView can apply it again; it is also applied now to
        // the label views that already exist.
        weekDayLabelsColor = color;
        applyWeekDayLabelsColor(this);
    }

    /**
     * Redraws the days, so that changed schedule counts show.
     */
    public void refreshAllView() {
        invalidateDecorators();
        applyWeekDayLabelsColor(this);
    }

    /**
     * Walks the whole view tree depth first and colours only TextViews whose class is named
     * WeekDayView, leaving every other view unchanged.
     */
    private void applyWeekDayLabelsColor(ViewGroup group) {
        if (weekDayLabelsColor == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyWeekDayLabelsColor((ViewGroup) child);
            } else if (child instanceof TextView && "WeekDayView".equals(child.getClass().getSimpleName())) {
                ((TextView) child).setTextColor(weekDayLabelsColor);
            }
        }
    }
}
