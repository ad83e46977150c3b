/*
 * Bundles an account, its type, an identify value and a new password, set through setters only;
 * the class does no checking, so any unset field stays null.
 */
package com.veldevel.net;

public class AccountPassword {
    String account;
    String accountType;
    String identify;
    String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
