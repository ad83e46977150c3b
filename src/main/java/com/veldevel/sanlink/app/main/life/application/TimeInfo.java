package com.veldevel.sanlink.app.main.life.application;

/** One span of an app's use on the robot: its start and end (ms) and the texts of its row. */
public class TimeInfo {

    private long start;
    private long end;
    private String title;
    private String description;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
