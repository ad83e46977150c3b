package com.veldevel.net;

public class GroupMemberInfoNote {
    int groupId;
    int uid;
    String value;

    public int getGroupId() {
        return groupId;
    }

    public int getUid() {
        return uid;
    }

    public String getValue() {
        return value;
    }
}
