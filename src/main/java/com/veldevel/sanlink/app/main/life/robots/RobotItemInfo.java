/*
 * Mutable model for one entry of the robot list. It wraps a DBCompanyRobot together with display
 * data such as company name, type, icon resource, version, online flag, list position and a header
 * flag. It also holds a list of RobotInfo entries and the uid of the selected one.
 */
package com.veldevel.sanlink.app.main.life.robots;

import com.veldevel.sanlink.entity.DBCompanyRobot;

import java.util.ArrayList;
import java.util.List;

public class RobotItemInfo {

    private List<RobotInfo> robotInfoList = new ArrayList<>();
    private DBCompanyRobot robot;
    private String companyName;

    private String type;
    private int resId;

    private boolean isOnLine;

    private int position;
    private String version;

    /**
     * Stays -1 until a selection is set.
     */
    private int robotSelectedUid = -1;
    private boolean header;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Appends to the same list getRobotInfoList returns; duplicates are kept.
     */
    public void addRobot(RobotInfo robot) {
        robotInfoList.add(robot);
    }

    public void clear() {
        robotInfoList.clear();
    }

    /**
     * Returns the internal list itself, so edits by the caller change this entry.
     */
    public List<RobotInfo> getRobotInfoList() {
        return robotInfoList;
    }

    /**
     * Replaces the list by reference; after null is passed, addRobot and clear throw
     * NullPointerException.
     */
    public void setRobotInfoList(List<RobotInfo> robotInfoList) {
        this.robotInfoList = robotInfoList;
    }

    public int getRobotSelectedUid() {
        return robotSelectedUid;
    }

    public void setRobotSelectedUid(int robotSelectedUid) {
        this.robotSelectedUid = robotSelectedUid;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DBCompanyRobot getRobot() {
        return robot;
    }

    public void setRobot(DBCompanyRobot robot) {
        this.robot = robot;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
