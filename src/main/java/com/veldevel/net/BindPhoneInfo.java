/*
 * Holds an account and its type with a telephone number and identify value; setters only, no
 * checks, so unset fields remain null.
 */
package com.veldevel.net;

public class BindPhoneInfo {
    String account;
    String accountType;
    String identify;
    String tel;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
