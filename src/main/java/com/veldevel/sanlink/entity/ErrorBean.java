/*
 * Holds one error row as id, uid, level, message and time, each with a plain getter and setter.
 */
package com.veldevel.sanlink.entity;

/**
 * A logged error as the error_record table holds it.
 */
public class ErrorBean {
    private int id;
    private int uid;
    private int level;
    private String message;
    /**
     * time is an int held in whatever unit callers pass; nothing converts or checks it here.
     */
    private int time;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
