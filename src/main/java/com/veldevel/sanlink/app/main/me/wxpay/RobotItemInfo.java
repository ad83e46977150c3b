package com.veldevel.sanlink.app.main.me.wxpay;

import com.veldevel.net.RobotStatus;
import com.veldevel.sanlink.entity.UserInfo;

/** A robot row of the pay centre: the robot, its rental status, its place in the list and whether it is ticked. */
public class RobotItemInfo {

    private UserInfo userInfo;
    private String devid;
    private int position;
    private boolean check;
    private RobotStatus robotStatus;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public RobotStatus getRobotStatus() {
        return robotStatus;
    }

    public void setRobotStatus(RobotStatus robotStatus) {
        this.robotStatus = robotStatus;
    }
}
