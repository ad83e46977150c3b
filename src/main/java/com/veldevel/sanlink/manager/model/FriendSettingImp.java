/*
 * Handles friend settings. Remark edits and friend removal are each sent as a network request
 * through the inherited mNetApi. A matching response method later applies the change to the local
 * database and broadcasts the friend-update action. Deletion clears chats, then the session, then
 * the friend row, before it broadcasts.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.net.RemarkInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IFriendSetting;

public class FriendSettingImp extends Base implements IFriendSetting {
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private Context mContext;

    public FriendSettingImp(Context context) {
        mContext = context;
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public int setRemark(int friendUid, String remark, long msgId) {
        // Only uid and remark are filled in; the remark is passed as given, with no empty check
        // here.
        RemarkInfo remarkInfo = new RemarkInfo();
        remarkInfo.setUid(friendUid);
        remarkInfo.setRemark(remark);
        return mNetApi.onSetRemark(remarkInfo, msgId);
    }

    @Override
    public void setRemarkResponse(int friendUid, String remark, boolean isRobot) {
        // The second updateRemark, with the flag flipped, runs only when the first changed at
        // least one row. If the first returns 0, neither the second update nor the broadcast
        // happens.
        if (mFriendDBManager.updateRemark(friendUid, remark, isRobot) > 0) {
            mFriendDBManager.updateRemark(friendUid, remark, !isRobot);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
        }
    }

    @Override
    public int deleteFriend(int friendUid, long msgId) {
        return mNetApi.onDeleteFriend(friendUid, msgId);
    }

    @Override
    public void deleteFriendResponse(int friendUid) {
        mChatDBManager.deleteByRoomId(friendUid, 1, 0);
        mSessionDBManager.deleteByRoomId(friendUid, 1, 0);
        mFriendDBManager.deleteByUid(friendUid);
        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
    }
}
