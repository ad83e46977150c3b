package com.veldevel.sanlink.app.main.life.util;

/**
 * A date by year, month (1 to 12) and day.
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
