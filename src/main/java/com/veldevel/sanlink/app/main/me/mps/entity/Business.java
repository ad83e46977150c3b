/*
 * Plain data holder with no logic. It keeps the id, type, name, a time kept as a string, and a
 * checked flag, all read and written through accessors with no validation.
 */
package com.veldevel.sanlink.app.main.me.mps.entity;

/**
 * A material (business) on the media push server that can be pushed to robots.
 */
public class Business {
    private int id;
    private int type;
    private String name;
    private String time;
    private boolean checked;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
