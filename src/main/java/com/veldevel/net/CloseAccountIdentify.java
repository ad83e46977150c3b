/*
 * Account and account type only, with plain getters and setters and no checks; unset fields stay
 * null.
 */
package com.veldevel.net;

public class CloseAccountIdentify {
    String account;
    String accountType;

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
}
