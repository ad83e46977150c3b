/*
 * Holds a group id with separate base and member version counters through getters only, much like
 * FriendVersion does for a uid.
 */
package com.veldevel.net;

public class GroupVersion {
    int groupBaseVersion;
    int groupId;
    int groupMemberVersion;

    public int getGroupBaseVersion() {
        return groupBaseVersion;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupMemberVersion() {
        return groupMemberVersion;
    }
}
