/*
 * Holds a qrcode string with int start and end times through getters only; the two times are
 * stored independently.
 */
package com.veldevel.net;

public class GroupQRCode {
    String qrcode;
    int startTime;
    int endTime;

    public String getQrcode() {
        return qrcode;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
