/*
 * Write-only request pairing a group id and type number with a string value; it has setters and no
 * getters.
 */
package com.veldevel.net;

public class UpdateGroupInfo {
    int groupId;
    int type;
    String value;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
