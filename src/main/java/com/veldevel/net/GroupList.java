/*
 * Holds a group id with its int disturb and status values through getters only.
 */
package com.veldevel.net;

public class GroupList {
    int disturb;
    int groupId;
    int status;

    public int getDisturb() {
        return disturb;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }
}
