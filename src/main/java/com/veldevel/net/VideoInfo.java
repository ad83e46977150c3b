/*
 * Write-only video request naming a device id, channel, company id, company mode, stream contents
 * and type through one setter each, with no getters.
 */
package com.veldevel.net;

public class VideoInfo {
    int dev_id;
    int channel;
    int companyId;
    int companyMode;
    int streamContents;
    int type;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }

    public void setStreamContents(int streamContents) {
        this.streamContents = streamContents;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDev_id(int dev_id) {
        this.dev_id = dev_id;
    }
}
