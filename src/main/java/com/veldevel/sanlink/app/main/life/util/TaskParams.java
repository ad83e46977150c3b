package com.veldevel.sanlink.app.main.life.util;

/** A command sent to a robot: its command number and the parameters it went with. */
public class TaskParams {

    private int cmd;
    private Object object;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
