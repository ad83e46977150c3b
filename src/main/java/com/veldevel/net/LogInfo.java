/*
 * Holds an int time, type and subType that can be set but not read back; OperationLog keeps a list
 * of these.
 */
package com.veldevel.net;

public class LogInfo {
    int time;
    int type;
    int subType;

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
