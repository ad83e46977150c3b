/*
 * Holds one robot row: ids, name, a text type, version, state and a linked UserInfo. The type can
 * be set from an int or from a String, but it is always stored and returned as a String. Apart
 * from that conversion, every accessor just stores or returns its field.
 */
package com.veldevel.sanlink.entity;

/**
 * A robot of a company as the company_robot table holds it.
 */
public class DBCompanyRobot {
    private int id;
    private int ownerId;
    private int companyId;
    private int departId;
    private int robotUid;
    private String name;
    private String type;
    private int version;
    private int state;
    /**
     * Held by reference: the setter keeps the object it is given and the getter returns that same
     * object.
     */
    private UserInfo userInfo;

    /** Robot types are kept as text (the c_robot_type column). */
    public void setType(int type) {
        // String.valueOf turns 3 into "3", so getType returns text whichever setter was used.
        this.type = String.valueOf(type);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public int getRobotUid() {
        return robotUid;
    }

    public void setRobotUid(int robotUid) {
        this.robotUid = robotUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the text unchanged. A call with an int argument picks the int overload at compile
     * time instead.
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
