package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Format days into calendar using a {@linkplain DateFormat}
 */
public class DateFormatTitleFormatter implements TitleFormatter {

    private final DateFormat dateFormat;

    /**
     * Use a default instance of {@link SimpleDateFormat} built from the year-month title resources
     */
    public DateFormatTitleFormatter() {
        this.dateFormat = new SimpleDateFormat(
                QHApplication.getApplication().getString(R.string.yyyy_year_MM_month)
                        + QHApplication.getApplication().getString(R.string.down_triangle),
                Locale.getDefault());
    }

    /**
     * Specify an instance of {@link DateFormat} to use to format the day.
     *
     * @param dateFormat instance of dateFormat
     */
    public DateFormatTitleFormatter(DateFormat dateFormat) {
        // The given instance is stored and reused for every title, so its pattern and locale
        // decide all output.
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        // Only the Date from the day is passed in, and the pattern decides which fields appear.
        return dateFormat.format(day.getDate());
    }
}
