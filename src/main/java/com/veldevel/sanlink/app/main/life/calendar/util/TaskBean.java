package com.veldevel.sanlink.app.main.life.calendar.util;

/**
 * A row of the schedule's audio list: the file's label, its index and its length.
 */
public class TaskBean {
    private String file;
    private int index;
    private String time;

    public TaskBean(String file, int index, String time) {
        this.file = file;
        this.index = index;
        this.time = time;
    }

    public String getFile() {
        return file;
    }

    public int getIndex() {
        return index;
    }

    public String getTime() {
        return time;
    }
}
