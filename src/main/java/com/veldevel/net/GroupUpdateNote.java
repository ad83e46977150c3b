package com.veldevel.net;

public class GroupUpdateNote {
    int groupId;
    int operUid;
    int type;
    String value;

    public int getGroupId() {
        return groupId;
    }

    public int getOperUid() {
        return operUid;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
