/*
 * Model layer for password reset and registration. It validates required strings with
 * TextUtils.isEmpty and builds the matching account request for the network API. Every method
 * returns -1 before sending anything when a required value is missing. Otherwise it returns the
 * API's int result. Unlike the binding flows, these calls take no sequence number.
 */
package com.veldevel.sanlink.manager.model;

import android.text.TextUtils;

import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountPassword;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;
import com.veldevel.sanlink.manager.model.biz.IForgot;

/**
 * 类说明：忘记密码实现层
 */
public class ForgotImp extends Base implements IForgot {
    @Override
    public int getSmsCodeByResetPassword(String telNum) {
        if (TextUtils.isEmpty(telNum)) {
            return -1;
        }
        return mNetApi.onGetResetPwdPhoneidentify(telNum);
    }

    @Override
    public int getSmsCodeByRegister(String account, String telNum, int areaCode) {
        // Both the account and the phone number are required, while the area code is passed
        // through without a range check.
        if (!TextUtils.isEmpty(telNum) && !TextUtils.isEmpty(account)) {
            AccountIdentify accountIdentify = new AccountIdentify();
            accountIdentify.setAccount(account);
            accountIdentify.setAreaCode(areaCode);
            accountIdentify.setTel(telNum);

            return mNetApi.onGetRegistIdentify(accountIdentify);
        } else {
            return -1;
        }
    }

    @Override
    public int resetPassword(String account, String password, String identify, int areaCode) {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(identify)) {
            AccountPassword accountPassword = new AccountPassword();
            accountPassword.setAccount(account);
            // The account type is fixed to "tel", so the reset and register paths here always
            // treat the account as phone-based.
            accountPassword.setAccountType("tel");
            accountPassword.setPassword(password);
            accountPassword.setIdentify(identify);
            return mNetApi.onResetPwd(accountPassword);
        } else {
            return -1;
        }
    }

    @Override
    public int register(String account, String telNum, String password, String identify, int areaCode) {

        // All four strings must be non-empty; a missing value in any one of them returns -1.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(telNum) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(identify)) {
            AccountRegister accountRegister = new AccountRegister();
            accountRegister.setTel(telNum);
            accountRegister.setAccount(account);
            accountRegister.setPassword(password);
            accountRegister.setIdentify(identify);
            accountRegister.setAccountType("tel");
            accountRegister.setAreaCode(areaCode);
            return mNetApi.onRegistAccount(accountRegister);
        } else {
            return -1;
        }
    }

    @Override
    public int checkAccount(String account, String accountType) {
        // Only the account is required. accountType may be null or empty and is still sent as
        // given.
        if (TextUtils.isEmpty(account)) {
            return -1;
        }

        BaseAccount baseAccount = new BaseAccount();
        baseAccount.setAccount(account);
        baseAccount.setAccountType(accountType);
        return mNetApi.onCheckAccount(baseAccount);
    }

}
