/*
 * Model layer for the chat screen, delegating to the chat, session, friend, group-member and
 * group-info database managers. It also provides helpers that find the earliest and latest message
 * date in a loaded page. Those bounds can be fed back into queryById to load messages before or
 * after a point in time.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IChat;

import java.util.List;

/**
 * 类说明：聊天页面模型实现层
 */
public class ChatImp extends Base implements IChat {

    private static final String TAG = "ChatImp";

    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    /**
     * The only public constructor requires a Context, because every manager field is filled from
     * it.
     */
    private ChatImp() {
    }

    public ChatImp(Context mContext) {
        this();
        mChatDBManager = ChatDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        mFriendDBManager = FriendDBManager.getInstance(mContext);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(mContext);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(mContext);
    }

    @Override
    public Session getSession(int roomId, int roomType, int userId) {
        return mSessionDBManager.queryByRoomId(roomId, roomType, userId);
    }

    @Override
    public UserInfo getUserInfo(int uid) {
        return mFriendDBManager.queryAllByUid(uid);
    }

    @Override
    public UserInfo getUserInfoByGroup(int groupId, int uid) {
        return mGroupChatMemberDBManager.queryByUid(groupId, uid);
    }

    @Override
    public GroupChatInfo getGroupChatInfo(int groupId) {
        return mGroupChatInfoDBManager.queryByGroupId(groupId);
    }

    @Override
    public int getGroupChatMemberCount(int groupId) {
        return mGroupChatMemberDBManager.getCountByGroupId(groupId);
    }

    @Override
    public long update(BaseChat chat) {
        return mChatDBManager.update(chat);
    }

    @Override
    public long updateData(int roomId, int roomType, long id, String data) {
        return mChatDBManager.updateData(roomId, roomType, id, data);
    }

    @Override
    public List<BaseChat> queryByRoomId(int uid, int roomType, int roomId, int limit) {
        return mChatDBManager.queryByRoomId(uid, roomType, roomId, limit);
    }

    @Override
    public List<BaseChat> queryById(int uid, int roomType, int roomId, long datetime, boolean isAfter) {
        return mChatDBManager.queryById(uid, roomType, roomId, datetime, isAfter);
    }

    @Override
    public List<BaseChat> queryChatByType(int uid, int roomType, int roomId, int chatType) {
        return mChatDBManager.queryChatByType(uid, roomType, roomId, chatType);
    }

    @Override
    public boolean updateDrafts(int roomId, int roomType, int userId, String drafts) {
        // Saving a draft first clears the session's remind flag. Only the draft update's row count
        // decides the returned boolean.
        mSessionDBManager.updateRemind(roomId, roomType, false, userId);
        return mSessionDBManager.updateDrafts(roomId, roomType, userId, drafts) > 0;
    }

    @Override
    public boolean updateAllRead(int roomId, int roomType, int userId) {
        // True only when at least one message row was changed.
        return mChatDBManager.updateAllRead(roomId, roomType, userId) > 0;
    }

    @Override
    public void updateReadByRecord(int roomId, int roomType, long id) {
        // The single record is set to state 5; the result is only logged and not returned.
        long result = mChatDBManager.updateState(roomId, roomType, id, 5);
        Log.i(TAG, "result=" + result);
    }

    @Override
    public long getMinDate(List<BaseChat> chats) {
        // Long.MAX_VALUE is the sentinel for a null or empty list and is also returned when every
        // entry is null. For dates 300, 100 and 200, min falls from MAX to 300 and then to 100, so
        // 100 is returned.
        long min = Long.MAX_VALUE;
        if (chats == null || chats.isEmpty()) {
            return min;
        }
        for (BaseChat chat : chats) {
            // Null entries are skipped rather than causing a NullPointerException.
            if(chat == null) continue;
            long date = chat.getDate();
            if (min > date) {
                min = date;
            }
        }
        return min;
    }

    @Override
    public long getMaxDate(List<BaseChat> chats) {
        // Long.MIN_VALUE is the matching sentinel for the maximum. For dates 300, 100 and 200, the
        // result is 300.
        long max = Long.MIN_VALUE;
        if (chats == null || chats.isEmpty()) {
            return max;
        }
        for (BaseChat chat : chats) {
            if(chat == null) continue;
            long date = chat.getDate();
            if (max < date) {
                max = date;
            }
        }
        return max;
    }
}
