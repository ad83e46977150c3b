/*
 * Holds a group id plus a member list that grows only through addMember; neither field has a
 * getter.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class InviteMembers {
    int groupId;
    List<GroupMember> members = new ArrayList<>();

    public void addMember(GroupMember member) {
        members.add(member);
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
