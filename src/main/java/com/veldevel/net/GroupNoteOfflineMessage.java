/*
 * Holds a group event through getters only: company and group ids, message and operation types,
 * operator uid, new admin, a string value and a GroupMember list, all filled by package code or
 * reflection.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class GroupNoteOfflineMessage {
    int companyId;
    int groupId;
    /**
     * getMembers returns this same list object, so a caller's edits to it change this record.
     */
    List<GroupMember> members = new ArrayList<>();
    int messageType;
    int newAdmin;
    int operType;
    int operUid;
    String operValue;

    public int getCompanyId() {
        return companyId;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getNewAdmin() {
        return newAdmin;
    }

    public int getOperType() {
        return operType;
    }

    public int getOperUid() {
        return operUid;
    }

    public String getOperValue() {
        return operValue;
    }
}
