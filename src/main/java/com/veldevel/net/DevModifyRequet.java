/*
 * Carries a dev_uid and a tel string through plain accessors; neither is validated, and tel stays
 * null until set.
 */
package com.veldevel.net;

public class DevModifyRequet {
    private int dev_uid;
    private String tel; // 手机号

    public int getDev_uid() {
        return dev_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
