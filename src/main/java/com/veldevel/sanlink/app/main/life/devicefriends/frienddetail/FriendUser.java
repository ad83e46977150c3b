package com.veldevel.sanlink.app.main.life.devicefriends.frienddetail;

/** A friend of a robot, or a friend group, as the robot's detail screen lists it. */
public class FriendUser {

    private int userId;
    private String name;
    private String remarks;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }
}
