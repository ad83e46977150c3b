/*
 * Holds a group id and an int mode that can be set but not read back.
 */
package com.veldevel.net;

public class GroupStatus {
    int groupId;
    int mode;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
