/*
 * Pairs a name with a numeric uid, read and set through plain accessors.
 */
package com.veldevel.sanlink.app.main.life.trumpet.util;

public class ModelInfo {
    String name;
    int uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
