package com.veldevel.sanlink.app.main.life.calendar.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Used to find {@linkplain CalendarDay}s withing a sequence.
 */
public interface DateRangeIndex {

    /**
     * @return number of days in the sequence
     */
    public int getCount();

    /**
     * Get the day that is internally the <code>n</code>-th day.
     *
     * @param position The index of the day to return
     * @return The item
     */
    public CalendarDay getItem(int position);

    /**
     * Position of a particular day.
     *
     * @param day A day to find in this list
     * @return index of the day
     */
    public int indexOf(CalendarDay day);
}
