/*
 * Holds an account, area code and telephone number, filled in through setters only; nothing here
 * reads them back.
 */
package com.veldevel.net;

public class AccountIdentify {
    String account;
    int areaCode;
    String tel;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
