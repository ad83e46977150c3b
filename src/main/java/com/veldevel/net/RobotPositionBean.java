package com.veldevel.net;

/**
 * One position stored on the robot's map: its index on the robot and its name, as the robot's
 * map-list reply (RobotMapResponse) carries it.
 */
public class RobotPositionBean {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
