/*
 * Model layer for the add-friend screen, built on the friend and group-member database managers
 * taken as singletons from the given Context. Profiles are read from the friend store. Writes go
 * either to the friend store or, when a group is named, to the group-member store.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.model.biz.IAddFriend;

/**
 * 类说明：添加好友页面模型实现层
 */
public class AddFriendImp extends Base implements IAddFriend {

    private static final String TAG = "AddFriendImp";

    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    public AddFriendImp(Context mContext) {
        mFriendDBManager = FriendDBManager.getInstance(mContext);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(mContext);
    }

    @Override
    public UserInfo getUserInfo(int userId, boolean isGlobal) {
        return mFriendDBManager.queryByUid(userId, isGlobal);
    }

    @Override
    public long saveUserInfo(UserInfo userInfo, int groupId, boolean isFriendInfo) {
        Log.i(TAG, "isShare=" + isFriendInfo);
        if (userInfo == null) {
            return -1;
        }
        long result;
        if (groupId <= 0) {
            result = mFriendDBManager.update(userInfo, isFriendInfo);
        } else {
            userInfo.setGroupId(groupId);
            result = mGroupChatMemberDBManager.update(userInfo, false);
        }

        return result;
    }
}
