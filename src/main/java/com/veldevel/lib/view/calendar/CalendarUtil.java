package com.veldevel.lib.view.calendar;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Month pages of six weeks, Sunday first, and lunar day names. */
public class CalendarUtil {

    private static final String[] LUNAR_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月",
            "八月", "九月", "十月", "冬月", "腊月"};

    /** {year, month 1-12, day} of the date. */
    public static int[] getYMD(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** The 42 cells of the month (1-12): the days before and after it fill the first and last weeks. */
    public static List<CalendarBean> getMonthOfDayList(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        c.add(Calendar.DAY_OF_MONTH, -lead);
        List<CalendarBean> list = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
            bean.week = c.get(Calendar.DAY_OF_WEEK);
            int diff = (bean.year * 12 + bean.moth) - (year * 12 + month);
            bean.mothFlag = Integer.signum(diff);
            bean.chinaDay = getChinaDay(c.getTime());
            list.add(bean);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** The lunar day, e.g. "初五"; the month's name on its first day, e.g. "正月". */
    public static String getChinaDay(Date date) {
        ChineseCalendar chinese = new ChineseCalendar(date);
        int day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            return LUNAR_MONTHS[chinese.get(ChineseCalendar.MONTH)];
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return LUNAR_TENS[day / 10] + LUNAR_UNITS[(day - 1) % 10];
    }
}
