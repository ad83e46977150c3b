/*
 * Pairs a uid with a company id through getters and setters; values never set read 0.
 */
package com.veldevel.net;

public class LoginRobot {
    int uid;
    int companyId;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
}
