/*
 * Holds a uid and a desc string that can be set but not read back.
 */
package com.veldevel.net;

public class RequestBeFriend {
    String desc;
    int uid;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
