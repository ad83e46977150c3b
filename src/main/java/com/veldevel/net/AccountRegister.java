/*
 * Collects the fields for registering an account: account and type, numeric area code, identify
 * value, password and telephone number. Only setters exist; an unset areaCode stays 0 and unset
 * strings stay null.
 */
package com.veldevel.net;

public class AccountRegister {
    String account;
    String accountType;
    int areaCode;
    String identify;
    String password;
    String tel;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
