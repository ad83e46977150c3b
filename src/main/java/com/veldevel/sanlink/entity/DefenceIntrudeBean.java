/*
 * Holds one four-cornered area as an enable flag and eight float coordinates, two per corner. The
 * accessors only store and return values. Nothing checks that the corners lie inside the picture
 * or form a rectangle.
 */
package com.veldevel.sanlink.entity;

/**
 * An intrusion area of the robot's defence strategy: four corners in picture coordinates.
 */
public class DefenceIntrudeBean {
    /**
     * An int flag stored exactly as given; no value is rejected.
     */
    private int invasion_enabled;
    /**
     * Each corner is stored on its own, so the shape need not be a rectangle. For example,
     * left_top (0.1, 0.1), right_top (0.9, 0.2), right_bottom (0.8, 0.9) and left_bottom (0.2,
     * 0.8) are all accepted as they stand.
     */
    private float left_top_x;
    private float left_top_y;
    private float right_top_x;
    private float right_top_y;
    /**
     * The fields list left_bottom before right_bottom. Code that walks the corners around the edge
     * must order them itself rather than follow the field order.
     */
    private float left_bottom_x;
    private float left_bottom_y;
    private float right_bottom_x;
    private float right_bottom_y;


    public int getInvasion_enabled() {
        return invasion_enabled;
    }

    public void setInvasion_enabled(int invasion_enabled) {
        this.invasion_enabled = invasion_enabled;
    }

    public float getLeft_top_x() {
        return left_top_x;
    }

    public void setLeft_top_x(float left_top_x) {
        this.left_top_x = left_top_x;
    }

    public float getLeft_top_y() {
        return left_top_y;
    }

    public void setLeft_top_y(float left_top_y) {
        this.left_top_y = left_top_y;
    }

    public float getRight_top_x() {
        return right_top_x;
    }

    public void setRight_top_x(float right_top_x) {
        this.right_top_x = right_top_x;
    }

    public float getRight_top_y() {
        return right_top_y;
    }

    public void setRight_top_y(float right_top_y) {
        this.right_top_y = right_top_y;
    }

    public float getLeft_bottom_x() {
        return left_bottom_x;
    }

    public void setLeft_bottom_x(float left_bottom_x) {
        this.left_bottom_x = left_bottom_x;
    }

    public float getLeft_bottom_y() {
        return left_bottom_y;
    }

    public void setLeft_bottom_y(float left_bottom_y) {
        this.left_bottom_y = left_bottom_y;
    }

    public float getRight_bottom_x() {
        return right_bottom_x;
    }

    public void setRight_bottom_x(float right_bottom_x) {
        this.right_bottom_x = right_bottom_x;
    }

    public float getRight_bottom_y() {
        return right_bottom_y;
    }

    public void setRight_bottom_y(float right_bottom_y) {
        this.right_bottom_y = right_bottom_y;
    }
}
