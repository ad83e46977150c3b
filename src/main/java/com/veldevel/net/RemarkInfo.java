/*
 * Holds a uid and a remark that can be set but not read back; FriendRemark holds the same two
 * fields through getters.
 */
package com.veldevel.net;

public class RemarkInfo {
    String remark;
    int uid;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
