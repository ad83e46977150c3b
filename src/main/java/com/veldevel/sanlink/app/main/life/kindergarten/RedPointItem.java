/*
 * A plain holder for one morning-check record, with one getter and setter per field and no checks,
 * so null or malformed values are kept as given.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import org.json.JSONObject;

/**
 * A morning check record of a child: name, time, photo url, temperature, the result text and the raw JSON.
 */
public class RedPointItem {
    private int id;
    private String name;
    private String time;
    private String url;
    /**
     * The temperature is text rather than a number, so comparing it with a limit needs parsing
     * first.
     */
    private String temperature;
    /**
     * Read through isPositive, which returns this string rather than a boolean, so callers compare
     * its text.
     */
    private String positive;
    /**
     * The setter stores the same JSONObject reference it is given, so later changes to that object
     * through any other reference also show here.
     */
    private JSONObject object;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String isPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public JSONObject getObject() {
        return object;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }
}
