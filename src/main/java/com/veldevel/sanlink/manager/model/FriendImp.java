/*
 * Thin model layer over the friend tables. Reads go straight to FriendDBManager. Deletion happens
 * in two steps: deleteFriendRequest sends a network request through the inherited mNetApi, and
 * deleteFriendResponse later does the local cleanup. The cleanup removes chat rows, then the
 * session row, then the friend row for that uid. Only after that does it broadcast the
 * friend-update action.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IFriend;

import java.util.List;

public class FriendImp extends Base implements IFriend {
    private static final String TAG = "FriendImp";

    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private Context mContext;

    public FriendImp(Context context) {
        mContext = context;
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> query() {
        return mFriendDBManager.query(true);
    }

    @Override
    public List<UserInfo> queryShareRobot() {
        return mFriendDBManager.queryShareRobot();
    }

    @Override
    public boolean hasRobot() {
        // Returns true when getCount(false) reports more than zero rows; a count of zero gives
        // false.
        return mFriendDBManager.getCount(false) > 0;
    }

    @Override
    public List<UserInfo> queryRobot() {
        return mFriendDBManager.queryRobot();
    }

    @Override
    public UserInfo queryByUid(int uid) {
        return mFriendDBManager.queryByUid(uid);
    }

    @Override
    public long update(UserInfo userInfo) {
        return mFriendDBManager.update(userInfo);
    }

    @Override
    public int deleteFriendRequest(int friendUid, long msgId) {
        // Returns the result of the network call only; local rows stay until deleteFriendResponse
        // runs.
        return mNetApi.onDeleteFriend(friendUid, msgId);
    }

    @Override
    public void deleteFriendResponse(int friendUid) {
        mChatDBManager.deleteByRoomId(friendUid, 1, 0);
        mSessionDBManager.deleteByRoomId(friendUid, 1, 0);
        mFriendDBManager.deleteByUid(friendUid);
        // Sent last, after all three deletions, so receivers reload from tables that are already
        // cleared.
        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
    }
}
