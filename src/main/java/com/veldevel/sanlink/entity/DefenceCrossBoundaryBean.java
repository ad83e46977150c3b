/*
 * Holds one boundary line as a type, an enable flag and a start and end point. The getters and
 * setters only store and return values, with no check that the points lie in any range.
 */
package com.veldevel.sanlink.entity;

/**
 * A cross-boundary line of the robot's defence strategy, in picture coordinates.
 */
public class DefenceCrossBoundaryBean {
    private int type;
    /**
     * The accessors use the same spelling, so renaming this field means renaming getBroder_enabled
     * and setBroder_enabled too. It is an int, so any value is accepted.
     */
    private int broder_enabled;
    /**
     * The line runs from (start_x, start_y) to (end_x, end_y). The values are floats, so
     * fractional coordinates are kept.
     */
    private float start_x;
    private float start_y;
    private float end_x;
    private float end_y;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBroder_enabled() {
        return broder_enabled;
    }

    public void setBroder_enabled(int broder_enabled) {
        this.broder_enabled = broder_enabled;
    }

    public float getStart_x() {
        return start_x;
    }

    public void setStart_x(float start_x) {
        this.start_x = start_x;
    }

    public float getStart_y() {
        return start_y;
    }

    public void setStart_y(float start_y) {
        this.start_y = start_y;
    }

    public float getEnd_x() {
        return end_x;
    }

    public void setEnd_x(float end_x) {
        this.end_x = end_x;
    }

    public float getEnd_y() {
        return end_y;
    }

    public void setEnd_y(float end_y) {
        this.end_y = end_y;
    }
}
