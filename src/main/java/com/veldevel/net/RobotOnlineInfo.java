package com.veldevel.net;

/**
 * A robot's online state, as the server reports it for a company's robots.
 */
public class RobotOnlineInfo {
    private int companyId;
    private int robotUid;
    private int status;

    public int getCompanyId() {
        return companyId;
    }

    public int getRobotUid() {
        return robotUid;
    }

    public int getStatus() {
        return status;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setRobotUid(int robotUid) {
        this.robotUid = robotUid;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
