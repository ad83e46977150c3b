/*
 * Carries a group id, an operator uid and a list of Integer values, each with a getter and a
 * setter.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteMembersNote {
    int groupId;
    /**
     * Starts as an empty list, but setMembers stores the caller's list by reference, so a null
     * argument makes getMembers return null.
     */
    List<Integer> members = new ArrayList<>();
    int operUid;

    public int getGroupId() {
        return groupId;
    }

    public List<Integer> getMembers() {
        return members;
    }

    public void setMembers(List<Integer> members) {
        this.members = members;
    }

    public int getOperUid() {
        return operUid;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setOperUid(int operUid) {
        this.operUid = operUid;
    }
}
