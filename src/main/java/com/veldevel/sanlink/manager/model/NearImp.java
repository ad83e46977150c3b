/*
 * Supports nearby people. GPS upload and the nearby list go to the network through mNetApi. The
 * last chat, the unread count, the session list and deletion read or change the chat table.
 * isApply2Add checks the friend table. In the chat lookups, the msgId parameter is passed on as
 * the second argument, with 0 fixed as the third.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.net.GPSInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.model.biz.INear;

import java.util.List;

public class NearImp extends Base implements INear {
    private static final String TAG = "NearImp";
    private ChatDBManager mChatDBManager;
    private FriendDBManager mFriendDBManager;

    public NearImp(Context context) {
        mChatDBManager = ChatDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public int uploadGPSInfo(double x, double y, long msgId) {
        GPSInfo gpsInfo = new GPSInfo();
        // Argument mapping: y is stored as latitude and x as longitude, so callers must pass
        // longitude first.
        gpsInfo.setLatitude(y);
        gpsInfo.setLongitude(x);
        return mNetApi.uploadGPSInfo(gpsInfo, msgId);
    }

    @Override
    public int queryNearbyList(long msgId) {
        return mNetApi.queryNearbyList(msgId);
    }

    @Override
    public BaseChat getLastChat(int uid, int msgId) {
        return mChatDBManager.queryLastChat(uid, msgId, 0);
    }

    @Override
    public boolean isApply2Add(int friendUid) {
        return mFriendDBManager.has(friendUid);
    }

    @Override
    public int getUnReadCountFromChat(int uid, int msgId) {
        return mChatDBManager.queryUnreadCount(uid, msgId, 0);
    }

    @Override
    public List<BaseChat> getUidListFromNear() {
        // Uses the fixed arguments 7 and 0, so no caller input affects which chats are listed.
        return mChatDBManager.querySessionByChat(7, 0);
    }

    @Override
    public long delete(int toId, int msgId) {
        return mChatDBManager.deleteByRoomId(toId, msgId, 0);
    }
}
