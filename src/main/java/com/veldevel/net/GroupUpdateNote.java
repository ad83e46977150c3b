/*
 * Carries a group id, an operator uid, an int type and a string value, each with a getter and a
 * setter. type and value are stored independently; this class does not link or check them.
 */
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

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOperUid(int operUid) {
        this.operUid = operUid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
