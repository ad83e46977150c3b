/*
 * Model layer for the authentication screen: it looks up a cached user by account in the friend
 * store and asks the network API to send a login SMS code.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.model.biz.IAuth;

/**
 * 类说明：认证页面模型实现层
 */
public class AuthImp extends Base implements IAuth {

    private FriendDBManager mFriendDBManager;

    public AuthImp(Context mContext) {
        mFriendDBManager = FriendDBManager.getInstance(mContext);
    }

    @Override
    public UserInfo getUserInfo(String account) {
        return mFriendDBManager.queryByAccount(account);
    }

    @Override
    public int getSmsCode(String telNum) {
        return mNetApi.onGetLoginIdentify(telNum);
    }
}
