/*
 * Holds an account, an account type and a password as plain strings that can be set but have no
 * getters.
 */
package com.veldevel.net;

public class LoginAccount {
    String account;
    String accountType;
    String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
