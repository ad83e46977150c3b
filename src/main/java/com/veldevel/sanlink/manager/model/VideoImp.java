/*
 * Backs the video screen with lookups, network sends and local chat records. Server info and
 * greetings pass straight to the inherited mNetApi. User lookups try the user table before the
 * friend table. insertChat writes a private text chat and its session, then broadcasts the result.
 * The isRead flag set through setRead is the one piece of state shared between calls, and it
 * decides whether chats inserted later are marked read.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ServerInfo;
import com.veldevel.net.VideoTalkGreeting;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.biz.IVideo;

import java.util.Date;

/**
 * 视频界面实现
 */

public class VideoImp extends Base implements IVideo {

    private static final String TAG = "VideoImp";
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * When true, every chat inserted afterwards is marked read; when false, only chats sent by
     * this user are.
     */
    private boolean       isRead       = false;

    private ChatDBManager       mChatDBManager;
    private SessionDBManager    mSessionDBManager;
    private FriendDBManager     mFriendDBManager;
    private UserInfoDBManager   mUserInfoDBManager;

    private VideoImp() {
    }

    public VideoImp(Context context) {
        this();

        this.mContext = context;
        mChatDBManager = ChatDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        mFriendDBManager = FriendDBManager.getInstance(mContext);
        mUserInfoDBManager = UserInfoDBManager.getInstance(mContext);
    }

    @Override
    public ServerInfo getServerInfo() {
        return mNetApi.getServerInfo();
    }

    @Override
    public UserInfo getUserInfoByUid(int uid) {
        // The user table wins; the friend table is only consulted when it has no row, and its
        // result, possibly null, is returned as is.
        UserInfo userInfo = mUserInfoDBManager.queryByUid(uid);
        if (userInfo != null) {
            return userInfo;
        }

        return mFriendDBManager.queryAllByUid(uid);
    }

    public boolean isRead() {
        return isRead;
    }

    @Override
    public void setRead(boolean read) {
        this.isRead = read;
    }

    @Override
    public int sendMsg(int uid, byte[] data, int type, int companyId, int service, long fileId) {
        int msgId = -1;
        // Service 0 selects callback type 0 and any other service selects 1; the service is also
        // sent as its decimal string.
        int callbackType = service == 0 ? 0 : 1;

        if (callbackType >= 0) {
            // Null data is sent as an empty array with length 0 and is not logged.
            byte[] sendData = data == null ? new byte[0] : data;
            if (data != null) {
                Log.i(TAG, new String(sendData));
            }
            // Returns the network API's message id; -1 is the initial value.
            msgId = mNetApi.onSendMessage(uid, sendData, sendData.length, companyId, 1, callbackType, String.valueOf(service), fileId);
        }
        return msgId;
    }

    @Override
    public void insertChat(int uid, String text, int type, int companyId, boolean fromSelf) {
        Log.i(TAG, "insertChat, uid=" + uid);
        // Empty text or a chat with the current user's own uid is ignored.
        if(TextUtils.isEmpty(text) || uid == Constant.UID) {
            return;
        }

        Date date = new Date();

        TextChat textChat = new TextChat();
        textChat.setRoomId(uid);
        textChat.setRoomType(1);
        // fromSelf sets the direction: the current user sends to uid, or uid sends to the current
        // user; the room is always uid.
        if(fromSelf) {
            textChat.setFromId(Constant.UID);
            textChat.setToId(uid);
        } else {
            textChat.setFromId(uid);
            textChat.setToId(Constant.UID);
        }
        // Equivalent to isRead() || fromSelf.
        textChat.setRead(isRead() ? isRead() : fromSelf);
        textChat.setState(2);
        textChat.setDate(date.getTime());
        textChat.setType(type);
        textChat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        textChat.setText(text);
        textChat.setData(text);
        textChat.setUserInfo(mFriendDBManager.queryByUid(textChat.getFromId()));
        textChat.setCompanyId(companyId);

        Session session = new Session();
        session.setRoomId(textChat.getRoomId());
        session.setRoomType(textChat.getRoomType());
        session.setUpdateDate(date.getTime());
        session.setCompanyId(companyId);

        // The session is written before the chat, and each write is broadcast only when it returns
        // a positive id.
        long sessionId = mSessionDBManager.update(session);
        long id = mChatDBManager.update(textChat);
        if (id > 0) {
            textChat.setId(id);
            BroadcastManager.sendMsgResponse(mContext, 0, textChat);
        }
        if (sessionId > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }

    @Override
    public void sendVideoTalkGreeting(int roomId, int captureType, int renderType) {
        VideoTalkGreeting videoTalkGreeting = new VideoTalkGreeting();
        // The room id is passed on as the robot uid of the greeting.
        videoTalkGreeting.setRobotUid(roomId);
        videoTalkGreeting.setCaptureType(captureType);
        videoTalkGreeting.setRenderType(renderType);

        mNetApi.sendVideoTalkGreeting(videoTalkGreeting, 0);
    }
}
