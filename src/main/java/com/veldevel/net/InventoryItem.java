package com.veldevel.net;

/**
 * One inventory entry of a robot: its message id and the entry as JSON.
 */
public class InventoryItem {
    private int msgId;
    private String data;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
