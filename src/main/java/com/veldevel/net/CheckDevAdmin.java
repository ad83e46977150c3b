/*
 * Holds an account, a password and the dev_uid device id, set through setters only, with no
 * checks.
 */
package com.veldevel.net;

public class CheckDevAdmin {
    String account;
    int dev_uid;
    String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
