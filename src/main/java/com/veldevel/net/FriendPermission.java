package com.veldevel.net;

/**
 * What a device friend may do on the robot.
 */
public class FriendPermission {
    int dev_uid;
    int friend_uid;
    int permission;

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setFriend_uid(int friend_uid) {
        this.friend_uid = friend_uid;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
