/*
 * Holds a uid and its remark string through getters only.
 */
package com.veldevel.net;

public class FriendRemark {
    String remark;
    int uid;

    public String getRemark() {
        return remark;
    }

    public int getUid() {
        return uid;
    }
}
