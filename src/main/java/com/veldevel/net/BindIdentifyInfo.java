/*
 * Holds an account, its type, a password and a telephone number; only setters exist and nothing
 * here checks the values.
 */
package com.veldevel.net;

public class BindIdentifyInfo {
    String account;
    String accountType;
    String password;
    String tel;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
