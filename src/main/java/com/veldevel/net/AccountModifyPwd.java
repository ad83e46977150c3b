/*
 * Request body for changing a password: the account, its type, the old password and the new one,
 * each with a plain getter and setter and no checks, so null or empty values pass through
 * unchanged.
 */
package com.veldevel.net;

public class AccountModifyPwd {
    String account;
    String accountType;
    String oldPassword;
    String newPassword;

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

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
