package com.veldevel.lib.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date texts for lists, chats and orders. */
public class DateUtil {

    public static final String FORMATYMD = "yyyy-MM-dd";

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd HH:mm" of the date. */
    public static String getText(Date date) {
        return formatDate("yyyy-MM-dd HH:mm", date);
    }

    /** "yyyy-MM-dd HH:mm:ss" of the time in ms; "" when the time is not set (0 or less). */
    public static String toToDate(long millis) {
        if (millis <= 0) {
            return "";
        }
        return formatDate("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    /** Month and day of the time in ms, "M月d日" in Chinese and "MM-dd" otherwise. */
    public static String getMonthDay(Context context, long millis) {
        return formatDate(AppUtil.isChinese(context) ? "M月d日" : "MM-dd", new Date(millis));
    }

    /**
     * A chat time: "HH:mm" today, "MM-dd" earlier this year and "yyyy-MM-dd" before, with the
     * hour and minute added to the older forms when withTime is set.
     */
    public static String getTimeText(Context context, long millis, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate("HH:mm", then.getTime());
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = FORMATYMD;
        }
        return formatDate(withTime ? pattern + " HH:mm" : pattern, then.getTime());
    }
}
