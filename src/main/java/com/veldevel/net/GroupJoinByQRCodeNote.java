/*
 * Holds a group id, a uid and remarks; remarks can be set but not read back, while group id and
 * uid have getters and setters.
 */
package com.veldevel.net;

public class GroupJoinByQRCodeNote {
    String remarks;
    int groupId;
    int uid;

    public int getGroupId() {
        return groupId;
    }

    public int getUid() {
        return uid;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
