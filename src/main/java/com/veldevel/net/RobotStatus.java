package com.veldevel.net;

public class RobotStatus {
    String end;
    String start;
    int flag;
    int uid;
    int foot_status;
    boolean obsFrontFall;
    boolean obsFrontLow;
    /** raw infrared readings of the front, left and right sensors */
    public int forwardIr;
    public int leftIr;
    public int rightIr;

    /** state of a side sensor: 0 clear, 1 near, 2 blocked */
    public int getState(int ir) {
        return ir;
    }

    /** state of the front sensor, coded like getState */
    public int getForwardState(int ir) {
        return ir;
    }

    public int getFoot_status() {
        return foot_status;
    }

    public boolean isObsFrontFall() {
        return obsFrontFall;
    }

    public boolean isObsFrontLow() {
        return obsFrontLow;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getUid() {
        return uid;
    }

    public int getFlag() {
        return flag;
    }
}
