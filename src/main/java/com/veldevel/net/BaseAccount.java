/*
 * An account and its type; the type has a setter but no getter, so nothing here reads it back.
 */
package com.veldevel.net;

public class BaseAccount {
    String account;
    String accountType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
