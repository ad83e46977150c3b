/*
 * Holds a qrcode string and a remarks string that can be set but not read back.
 */
package com.veldevel.net;

public class JoinGroup {
    String qrcode;
    String remarks;

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
