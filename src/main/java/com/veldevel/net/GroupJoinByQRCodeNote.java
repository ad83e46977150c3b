package com.veldevel.net;

public class GroupJoinByQRCodeNote {
    int groupId;
    int uid;

    public int getGroupId() {
        return groupId;
    }

    public int getUid() {
        return uid;
    }
}
