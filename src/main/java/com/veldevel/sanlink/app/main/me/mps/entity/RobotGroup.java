package com.veldevel.sanlink.app.main.me.mps.entity;

/**
 * A group of robots on the media push server: its id and name.
 */
public class RobotGroup {
    private int groupId;
    private String groupName;

    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
