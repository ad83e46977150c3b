/*
 * Supports friend search. getUidByAccount sends an account and its type through mNetApi and
 * returns the GetUID result directly. queryByUid looks the uid up in the local friend table.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.net.BaseAccount;
import com.veldevel.net.GetUID;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.model.biz.ISearchFriend;

public class SearchFriendImp extends Base implements ISearchFriend {
    private FriendDBManager mFriendDBManager;

    public SearchFriendImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public GetUID getUidByAccount(String account, String accountType) {
        BaseAccount baseAccount = new BaseAccount();
        baseAccount.setAccountType(accountType);
        baseAccount.setAccount(account);
        // Returns the GetUID result object rather than an int code.
        return mNetApi.onGetAccountUId(baseAccount);
    }

    @Override
    public UserInfo queryByUid(int uid) {
        return mFriendDBManager.queryByUid(uid);
    }
}
