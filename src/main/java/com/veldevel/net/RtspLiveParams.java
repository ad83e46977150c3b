/*
 * Pairs a company id with a uid through plain accessors; values never set read 0 and nothing is
 * validated.
 */
package com.veldevel.net;

/**
 * Request for a robot's RTSP live stream.
 */
public class RtspLiveParams {
    private int companyId;
    private int uid;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
