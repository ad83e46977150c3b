/*
 * Holds a group's id, name, owner, announcement and a GroupMember list. Only addMember touches the
 * list and no getter returns it, so members can be added but not read or removed through this
 * class.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
    String announcement;
    /**
     * groupId has a getter but no setter, so only package code or reflection sets it.
     */
    int groupId;
    String groupName;
    int groupOwner;
    List<GroupMember> members = new ArrayList<>();


    /**
     * Appends with no duplicate or null check, so the same member added twice appears twice.
     */
    public void addMember(GroupMember member) {
        members.add(member);
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(int groupOwner) {
        this.groupOwner = groupOwner;
    }
}
