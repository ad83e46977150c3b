/*
 * Records which uid left which group as two ints with unchecked getters and setters; both are 0
 * until set.
 */
package com.veldevel.net;

public class GroupMemeberLeaveNote {
    /** 群组ID */
    private int groupId;
    /** 离开的UID */
    private int leaveUid;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLeaveUid() {
        return leaveUid;
    }

    public void setLeaveUid(int leaveUid) {
        this.leaveUid = leaveUid;
    }
}
