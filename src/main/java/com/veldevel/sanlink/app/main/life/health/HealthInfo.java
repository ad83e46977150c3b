/*
 * A plain holder for one health record, with one getter and setter per field and no checks, so
 * values, null included, are stored as given.
 */
package com.veldevel.sanlink.app.main.life.health;

/**
 * A health monitoring record of the robot: when, what type, the reminder text and the answer.
 */
public class HealthInfo {
    /**
     * A raw long; this class fixes no unit or time zone for it.
     */
    private long time;
    private int type;
    /**
     * The numeric type and its text are stored separately, and nothing here keeps them consistent
     * with each other.
     */
    private String typeText;
    private String remind_text;
    private String response;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public String getRemind_text() {
        return remind_text;
    }

    public void setRemind_text(String remind_text) {
        this.remind_text = remind_text;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
