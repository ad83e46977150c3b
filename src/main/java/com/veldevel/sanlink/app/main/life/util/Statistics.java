/*
 * Plain mutable holder for one recorded event, filled through its setters. Only fromPage,
 * eventCode and time can be read back, because id and event have setters but no getters. Every
 * field is zero or null until it is set.
 */
package com.veldevel.sanlink.app.main.life.util;

/** One recorded app event: where it came from, its code and when (ms). */
public class Statistics {

    private int id;
    private int fromPage;
    private String event;
    private int eventCode;
    private long time;

    public void setId(int id) {
        this.id = id;
    }

    public int getFromPage() {
        return fromPage;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
