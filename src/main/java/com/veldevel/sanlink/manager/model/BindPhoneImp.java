/*
 * Model layer for phone binding and account-data changes. Each method checks its string inputs
 * with TextUtils.isEmpty, so null and "" both count as missing. It then fills one request object
 * for the network API. The two phone-binding requests create their own sequence number via
 * AndroidUtil.getSEQ(). The password check, new-phone code and new-data binding use the seq
 * supplied by the caller. Missing input returns -1 and sends nothing.
 */
package com.veldevel.sanlink.manager.model;

import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.BindData;
import com.veldevel.net.BindIdentifyInfo;
import com.veldevel.net.BindPhoneInfo;
import com.veldevel.net.LoginAccount;
import com.veldevel.sanlink.manager.model.biz.IBind;

/**
 * 类说明：绑定手机
 */
public class BindPhoneImp extends Base implements IBind {
    @Override
    public int getSmsCodeByBindPhone(String telNum, String account, String accountType, String password) {

        // All four fields must be non-empty; if any one is missing, the method returns -1 before a
        // request object is built.
        if (!TextUtils.isEmpty(telNum) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(password)) {
            BindIdentifyInfo bindIdentifyInfo = new BindIdentifyInfo();
            bindIdentifyInfo.setAccount(account);
            bindIdentifyInfo.setAccountType(accountType);
            bindIdentifyInfo.setPassword(password);
            bindIdentifyInfo.setTel(telNum);
            return mNetApi.getBindIdentify(bindIdentifyInfo, AndroidUtil.getSEQ());
        } else {
            return -1;
        }
    }

    @Override
    public int bindPhone(String account, String accountType, String tel, String identify) {

        // Only the verification code is checked here; account, type and phone number are passed as
        // given, even if empty.
        if (TextUtils.isEmpty(identify)) {//没有获取到验证码!
            return -1;
        } else {
            BindPhoneInfo bindPhoneInfo = new BindPhoneInfo();
            bindPhoneInfo.setTel(tel);
            bindPhoneInfo.setAccountType(accountType);
            bindPhoneInfo.setIdentify(identify);
            bindPhoneInfo.setAccount(account);
            return mNetApi.bindPhone(bindPhoneInfo, AndroidUtil.getSEQ());
        }
    }

    @Override
    public int checkAccountPassword(String account, String accountType, String oldPassword, long seq) {
        // Account, account type and the old password must all be present before the password check
        // is sent.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(accountType) || TextUtils.isEmpty(oldPassword)) {

            return -1;
        } else {
            LoginAccount loginAccount = new LoginAccount();
            loginAccount.setAccount(account);
            loginAccount.setAccountType(accountType);
            loginAccount.setPassword(oldPassword);
            return mNetApi.checkAccountPassword(loginAccount, seq);
        }
    }

    @Override
    public int getNewPhoneIndetify(String telNum, long seq) {
        if (TextUtils.isEmpty(telNum)) {

            return -1;
        } else {
            return mNetApi.getNewPhoneIndetify(telNum, seq);
        }
    }

    @Override
    public int bindNewData(int dataType, String newDataValue, String identifyCode, long seq) {
        // dataType is not validated; only the new value and the code it was confirmed with must be
        // non-empty.
        if (TextUtils.isEmpty(newDataValue) || TextUtils.isEmpty(identifyCode)) {

            return -1;
        } else {
            BindData data = new BindData();
            data.setType(dataType);
            data.setValue(newDataValue);
            data.setIdentifyCode(identifyCode);

            return mNetApi.bindNewData(data, seq);
        }
    }
}
