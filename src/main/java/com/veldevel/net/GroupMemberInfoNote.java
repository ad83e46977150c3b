/*
 * Carries a group id, a uid, an int type and a string value through plain accessors.
 */
package com.veldevel.net;

public class GroupMemberInfoNote {
    /**
     * type has a setter but no getter, so unlike the other three fields it can be written but not
     * read through this class.
     */
    int type;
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

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
