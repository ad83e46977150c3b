package com.veldevel.net;

/**
 * Parameters of a command sent to a robot.
 */
public class CMDParam {
    private int cmd;
    private long seq;

    public long getSeq() {
        return seq;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
