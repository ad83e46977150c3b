/*
 * Holds one robot's entry for a robot list as plain fields with getters and setters and no logic.
 * Any check on values such as electricity, permission or position therefore rests with the code
 * that sets or reads them. The company robot is kept by reference beside separate copies of state
 * such as online and version, which this class never refreshes from it.
 */
package com.veldevel.sanlink.app.main.life.robots;

import com.veldevel.sanlink.entity.DBCompanyRobot;

/**
 * One robot of a robot-list row: the company robot, its state (online, electricity, version,
 * permission) and where its card sits and shows.
 */
public class RobotInfo {
    private String companyName;
    private int electricity;
    private boolean left;
    private int numberMark;
    private boolean online;
    private int permission;
    private int position;
    private int resId;
    /**
     * Holds the same object the caller passed to setRobot, so changes made to it show through
     * getRobot.
     */
    private DBCompanyRobot robot;
    private boolean start;
    /**
     * Written only by setType; no getter in this class reads it back.
     */
    private String type;
    private String version;

    public String getCompanyName() {
        return companyName;
    }

    public int getElectricity() {
        return electricity;
    }

    public int getNumberMark() {
        return numberMark;
    }

    public int getPermission() {
        return permission;
    }

    public int getPosition() {
        return position;
    }

    public int getResId() {
        return resId;
    }

    public DBCompanyRobot getRobot() {
        return robot;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isStart() {
        return start;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public void setNumberMark(int numberMark) {
        this.numberMark = numberMark;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setRobot(DBCompanyRobot robot) {
        this.robot = robot;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
