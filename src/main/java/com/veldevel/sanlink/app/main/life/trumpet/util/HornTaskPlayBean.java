/*
 * Holds a reply about playing a horn task: a result code, the task id and its state, each read and
 * set through plain accessors.
 */
package com.veldevel.sanlink.app.main.life.trumpet.util;

public class HornTaskPlayBean {
    int result;
    int id;
    int state;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
