/*
 * Model layer for the chat-detail screen, combining the friend, chat, session, group-member and
 * group-info database managers with the network API. Local reads and clean-ups run against those
 * stores. Session changes that affect rows announce themselves with the same notice-update
 * broadcast, so other screens can refresh. Group settings and leaving a group are sent as network
 * requests tagged with the caller's seq.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupStatus;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IChatDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：聊天详情页面模型实现层
 */
public class ChatDetailImp extends Base implements IChatDetail {

    private static final String TAG = "ChatDetailImp";

    private Context mContext;
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    public ChatDetailImp(Context mContext) {
        this.mContext = mContext;
        this.mFriendDBManager = FriendDBManager.getInstance(mContext);
        this.mChatDBManager = ChatDBManager.getInstance(mContext);
        this.mSessionDBManager = SessionDBManager.getInstance(mContext);
        this.mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(mContext);
        this.mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(mContext);
    }

    @Override
    public List<UserInfo> getUserInfoByRoomId(int uid, int roomId) {
        List<UserInfo> list = null;
        // The roomId argument selects the lookup. 1 yields a list of at most one friend found by
        // uid. 2 yields the members of group uid from the group-member store. Any other value
        // returns null, not an empty list.
        if (roomId == 1) {
            list = new ArrayList<>();
            UserInfo userInfo = mFriendDBManager.queryAllByUid(uid);
            if (userInfo != null) {
                list.add(userInfo);
            }
        } else if (roomId == 2) {
            list = mGroupChatMemberDBManager.queryByGroupId(uid, true);
        }
        return list;
    }

    @Override
    public Session getSession(int roomId, int roomType, int userId) {
        return mSessionDBManager.queryByRoomId(roomId, roomType, userId);
    }

    @Override
    public void clearChatByRoomId(int roomId, int roomType, int userId) {
        mChatDBManager.deleteByRoomId(roomId, roomType, userId);
    }

    @Override
    public void delete(int roomId, int roomType, int userId) {
        mGroupChatMemberDBManager.deleteByGroupId(roomId);
        mGroupChatInfoDBManager.deleteByGroupId(roomId);
        mChatDBManager.deleteByRoomId(roomId, roomType, userId);
        long result = mSessionDBManager.deleteByRoomId(roomId, roomType, userId);
        // No broadcast is sent when no session row was deleted, for example when the room had no
        // session.
        if (result > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }

    @Override
    public void updateMuteNotification(int roomId, int roomType, boolean isMute, int userId) {
        // The mute flag is written to the session and, if a group with this roomId is stored,
        // mirrored into its disturb field as 1 or 0. The broadcast depends only on the session
        // update.
        long result = mSessionDBManager.updateMuteNotification(roomId, roomType, isMute, userId);
        //记录
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager.queryByGroupId(roomId);
        if (groupChatInfo != null) {
            groupChatInfo.setDistub(isMute ? 1 : 0);
            mGroupChatInfoDBManager.update(groupChatInfo);
        }
        if (result > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
        Log.i(TAG, "result=" + result);
    }

    @Override
    public int setDisturbMode(int groupId, boolean mode, long seq) {
        GroupStatus groupStatus = new GroupStatus();
        // The boolean mode is sent as 1 for true and 0 for false.
        groupStatus.setMode(mode ? 1 : 0);
        groupStatus.setGroupId(groupId);
        return mNetApi.setGroupDisturbMode(groupStatus, seq);
    }

    @Override
    public GroupChatInfo getGroupChatInfo(int groupId) {
        return mGroupChatInfoDBManager.queryByGroupId(groupId);
    }

    @Override
    public UserInfo getUserInfoToGroup(int groupId, int userId) {
        return mGroupChatMemberDBManager.queryByUid(groupId, userId);
    }

    @Override
    public int quitRequest(int groupId, long seq) {
        return mNetApi.leaveGroup(groupId, seq);
    }
}
