/*
 * Request to close an account: account, type, identify value and password, each with a plain
 * getter and setter. Nothing is validated, so null or empty values pass through as given.
 */
package com.veldevel.net;

public class CloseAccount {
    String account;
    String accountType;
    String identify;
    String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
