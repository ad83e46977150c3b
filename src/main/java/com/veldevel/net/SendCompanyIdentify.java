/*
 * Holds a company name, a robotAccount string and a uid that can be set but have no getters or
 * checks.
 */
package com.veldevel.net;

public class SendCompanyIdentify {
    String companyName;
    String robotAccount;
    int uid;

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setRobotAccount(String robotAccount) {
        this.robotAccount = robotAccount;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
