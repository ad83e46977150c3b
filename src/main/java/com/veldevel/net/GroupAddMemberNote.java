/*
 * Carries a group id, an operator uid and a list of GroupMember entries, each with a getter and a
 * setter.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class GroupAddMemberNote {
    int groupId;
    /**
     * Starts as an empty list, but setMembers stores the caller's list by reference, so later
     * changes to it show here and a null argument makes getMembers return null.
     */
    List<GroupMember> members = new ArrayList<>();
    int operUid;

    public int getGroupId() {
        return groupId;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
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
