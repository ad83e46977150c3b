/*
 * Holds one function-use row as id, page, function, uid and time, each with a plain getter and
 * setter.
 */
package com.veldevel.sanlink.entity;

/**
 * A use of a function on a page as the function_record table holds it.
 */
public class FunctionBean {
    private int id;
    private int page;
    private int function;
    private int uid;
    /**
     * time is an int stored as given; nothing here converts or checks it.
     */
    private int time;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
