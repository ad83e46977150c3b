package com.veldevel.sanlink.app.main.life.util;

/**
 * A wheel row: an image resource id and a name.
 */
public class WheelData {
    private int id;
    private String name;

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
}
