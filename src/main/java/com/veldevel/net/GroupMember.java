/*
 * Holds one member's uid and remarks through getters and setters; GroupInfo, InviteMembers and
 * several note classes keep lists of it.
 */
package com.veldevel.net;

public class GroupMember {
    String memberRemarks;
    int memberUid;

    public String getMemberRemarks() {
        return memberRemarks;
    }

    public int getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(int memberUid) {
        this.memberUid = memberUid;
    }

    public void setMemberRemarks(String memberRemarks) {
        this.memberRemarks = memberRemarks;
    }
}
