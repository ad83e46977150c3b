/*
 * Date and time helpers for calendar screens and chat timestamps. Some methods read a shared
 * static Calendar snapshot, mCalendar, which is taken when the class loads and replaced only by
 * setDate. Others, such as getHour, getNextSunday, getWeekSunday and getNewChatTime, read a fresh
 * Calendar on each call, so the two groups can disagree once time moves on. Month numbering
 * varies: getMonth and the CustomDate checks use 1 to 12, while the getWeekSunday input,
 * getDayCountInMonth, isDateAlreadyPass and timeStamp2Month use 0 to 11. Formatting uses
 * SimpleDateFormat with the default time zone and locale.
 */
package com.veldevel.sanlink.app.main.life.util;

import com.veldevel.sanlink.app.main.life.LifeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    /**
     * Shared by every static reader below. setDate stores the caller's object itself, so any later
     * change the caller makes to that Calendar shows up here too.
     */
    private static Calendar mCalendar = Calendar.getInstance();

    public static void setDate(Calendar calendar){
        mCalendar = calendar;
    }

    public static int getYear(){
        return mCalendar.get(Calendar.YEAR);
    }

    public static int getMonth(){
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        return mCalendar.get(Calendar.MONTH)+1;
    }

    public static int getCurrentMonthDay(){
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getWeekDay(){
        return mCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getHour(){
        // Reads the live clock, not mCalendar; getCurrHourTime gives the hour of the snapshot
        // instead.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    public static int getMinute(){
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        return minute;
    }
    /**
     * 获取下个星期日
     */
    public static CustomDate getNextSunday(){
        // 1 Sunday, 2 Monday, 3 Tuesday 4 Wednesday, 5 Thursday 6 Friday 7 Saturday
        Calendar calendar = Calendar.getInstance();
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Moves forward 8 minus the weekday. On Sunday (1) that is 7 days, so today is never
        // returned, and on Saturday (7) it is 1 day.
        calendar.add(Calendar.DATE, 7 - currentWeekDay + 1 );
        CustomDate customDate = new CustomDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        return customDate;
    }

    public static int[] getWeekSunday(int year, int month, int day, int addDay){
        // The month argument is 0-based because it goes straight into Calendar.MONTH, yet the
        // returned month is 1-based. add is lenient, so adding 1 to the last day of a month rolls
        // to day 1 of the next month, and a negative addDay moves back.
        int[] dates = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.add(Calendar.DATE,addDay);
        dates[0] = calendar.get(Calendar.YEAR);
        dates[1] = calendar.get(Calendar.MONTH) + 1;
        dates[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return dates;
    }

    public static int getWeekDayFromDate(int year, int month) {
        // 1 Sunday, 2 Monday, 3 Tuesday 4 Wednesday, 5 Thursday 6 Friday 7
        // Saturday
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDateFromString(year, month));
        // Gives 0 for Sunday through 6 for Saturday, for the first day of the given 1-based month.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return week_index;
    }


    public static Date getDateFromString(int year, int month) {
        // month is 1-based here and zero-padded to two digits, so month 3 gives "-03-01". On a
        // parse failure the stack trace is printed and null is returned.
        String dateString = year + "-"
                + ((month > 9) ? month : ("0" + month)) + "-" + "01";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf1.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static long getTimeMill(){
        return Calendar.getInstance().getTimeInMillis();
    }


    public static boolean isToday(CustomDate customDate){
        return customDate.year == getYear() && customDate.month == getMonth() && customDate.day == getCurrentMonthDay();
    }

    public static boolean isCurrentMonth(CustomDate customDate){
        return customDate.year == getYear() && customDate.month == getMonth();
    }

    /**
     * True for any month after the snapshot's month, including every month of a later year.
     */
    public static boolean isNextMonth(CustomDate customDate){
        return ((customDate.year > getYear())
                || (customDate.year == getYear() && customDate.month > getMonth()));
    }

    public static boolean isBeforeMonth(CustomDate customDate){
        return ((customDate.year < getYear())
                || (customDate.year == getYear() && customDate.month < getMonth()));
    }

    public static int getCurrHourTime() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public static String timeParse(long duration) {
        // Converts milliseconds to "mm:ss" with the seconds rounded. Rounding can reach 60, which
        // is carried into minutes: 59,700 ms gives minute 0 and round(59.7) = 60, so the result is
        // "01:00". Minutes of 100 or more print with three digits.
        String time = "";
        long minute = duration / 60000;
        long seconds = duration % 60000;
        long second = Math.round((float) seconds / 1000);
        if (second >= 60) {
            minute += second / 60;
            second = second % 60;
        }
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (second < 10) {
            time += "0";
        }
        time += second;
        return time;
    }
    // 获取某月的所有天数
    public static String[] getDaysInMonth(int year,int month){
        // Returns "1" through "N" as strings for a 0-based month, for example 28 or 29 entries for
        // month 1.
        int dayCount = getDayCountInMonth(year,month);
        String[] monthes = new String[dayCount];
        for (int i = 0; i < dayCount; i++) {
            monthes[i] = String.valueOf(i + 1);
        }
        return monthes;
    }

    //得到当前月的天数
    public static int getDayCountInMonth(int year, int month) {
        // GregorianCalendar takes a 0-based month, and getActualMaximum accounts for leap years.
        Calendar calendar = new GregorianCalendar(year,month,1);
        int days = calendar.getActualMaximum(Calendar.DATE);
        return days;
    }



    public static long date2TimeStamp(int y,int m, int d,int h,int min){
        // The fields are joined without zero padding, and m is read as a 1-based month.
        // SimpleDateFormat still accepts single digits, so m = 3, d = 7, h = 9, min = 4 parses as
        // day 7 of month 3 at 09:04. The result is in epoch milliseconds for the default time
        // zone.
        String date = y+"-"+m+"-"+d+" "+h+":"+min;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date parsed = null;
        try {
            parsed = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed.getTime();
    }

    public static int timeStamp2Year(long time){
        // Date.getYear returns the year minus 1900, and Date.getMonth below is 0-based, so these
        // values cannot be compared directly with getYear and getMonth above.
        return new Date(time).getYear();
    }

    public static int timeStamp2Month(long time){
        return new Date(time).getMonth();
    }

    public static int timeStamp2Day(long time){
        return new Date(time).getDate();
    }

    public static int timeStamp2Hour(long time){
        return new Date(time).getHours();
    }

    public static int timeStamp2Minute(long time){
        return new Date(time).getMinutes();
    }

    public static String timeStamp2Date(long time){
        Date date = new Date(time);
        int h = date.getHours();
        int m = date.getMinutes();
        return LifeUtil.getFormatTime(h,m);
    }

    public static int timeStamp2SumMinutes(long time){
        Date date = new Date(time);
        int hour = date.getHours();
        int minute = date.getMinutes();
        // Minutes since local midnight, for example 13:05 gives 13 * 60 + 5 = 785.
        return hour*60+minute;
    }

    public static boolean isDateAlreadyPass(int year,int monthOf,int day){
        int currentYear = getYear();
        // monthOf is 0-based and is matched against the snapshot month minus 1. The check is
        // strictly earlier, so the snapshot's own day counts as not yet passed.
        int currentMonthOf = getMonth()-1;
        int currentDay = getCurrentMonthDay();
        return year < currentYear || (year == currentYear && monthOf < currentMonthOf)
                || ( year == currentYear && monthOf == currentMonthOf && day < currentDay);
    }







    /**
     * 聊天记录分组
     */
    public static String getNewChatTime(long timesamp){
        String result = "" ;
        Calendar today = Calendar.getInstance();
        Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timesamp);
        // Flag 0 means the same year as now and 1 means another year; the branches below narrow
        // the check from month to day to week.
        int timeFlag = today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR) ?0 : 1;
        switch (timeFlag){
            case 0:
                if (today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)){
                    // The day difference is taken only within the same month. A negative
                    // difference, meaning a later day, falls through to the default full format.
                    switch(today.get(Calendar.DATE) - otherDay.get(Calendar.DATE)){
                        case 0:
                            SimpleDateFormat hmsu=new SimpleDateFormat("HH:mm");
                            String ds=hmsu.format(new Date(timesamp));
                            result = ds;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // One to six days back shows a weekday label only when both days share
                            // a WEEK_OF_MONTH, whose week start depends on the default locale.
                            // Sunday is excluded and gets the full format. For example, if today
                            // is day 12 and the stamp is a Tuesday on day 10 in the same week, the
                            // result is LifeUtil.getWeek(2) followed directly by the time.
                            if (otherDay.get(Calendar.WEEK_OF_MONTH) == today.get(Calendar.WEEK_OF_MONTH)){
                                if (otherDay.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                    result = LifeUtil.getWeek((otherDay.get(Calendar.DAY_OF_WEEK) - 1)) + getHourAndMin(timesamp);
                                }else{
                                    result = getTime(timesamp, "yyyy-MM-dd HH:mm");
                                }
                            }else{
                                //不是本周的 xxxx-xx-xx xx:xx
                               result = getTime(timesamp, "yyyy-MM-dd HH:mm");
                            }
                            break;
                        default:
                            result = getTime(timesamp, "yyyy-MM-dd HH:mm");
                    }

                }else{
                    //不同月份
                    result = getTime(timesamp, "yyyy-MM-dd HH:mm");
                }
                break;
            case 1:
                //不同年
                result = getYearTime(timesamp, "yyyy-MM-dd HH:mm");
                break;
        }
        return result;
    }


    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat(
                "HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }

    public static String getTime(long time,String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                format);
        Date date = new Date(time);
        return dateFormat.format(date);
    }


    public static String getYearTime(long time,String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                format);
        // Formats exactly as getTime does; getNewChatTime passes it the same full pattern for
        // other years.
        Date date = new Date(time);
        return dateFormat.format(date);
    }


}
