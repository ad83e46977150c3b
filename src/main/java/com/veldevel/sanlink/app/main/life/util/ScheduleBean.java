package com.veldevel.sanlink.app.main.life.util;

/**
 * Schedule count of one day of a month, as the robot's monthly reply lists it.
 */
public class ScheduleBean {
    private int day;
    private int schedule_count;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchedule_count() {
        return schedule_count;
    }

    public void setSchedule_count(int schedule_count) {
        this.schedule_count = schedule_count;
    }
}
