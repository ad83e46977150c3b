/*
 * Video handle record whose handle and type are read-only, while reasonCode can be both read and
 * written.
 */
package com.veldevel.net;

public class VideoHandle {
    int handle;
    int reasonCode;
    int type;

    public int getHandle() {
        return handle;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getType() {
        return type;
    }
}
