/*
 * Creates chat items for a conversation with the 知音 assistant and passes chat and session reads
 * and writes through to the database managers. getTextChat builds a plain text item in either
 * direction. getZhiyinChat packs a list of ZhiyinResult replies into one incoming item whose data
 * field holds their JSON. The room-keyed queries forward a fixed 0 as an extra key, and update
 * also refreshes the session time. zhiyinRequest hands the text being asked to ZhiyinManager
 * together with a callback listener.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.google.gson.Gson;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ResponseListener;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.Zhiyin;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.manager.ZhiyinManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IZhiyin;

import java.util.Date;
import java.util.List;

public class ZhiyinImp implements IZhiyin {
    private static final String TAG = "ChatImp";
    private Context mContext;

    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private ZhiyinManager mZhiyinManager;

    /**
     * The three database managers are shared instances obtained with the given context;
     * ZhiyinManager's instance is obtained without one.
     */
    public ZhiyinImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        mFriendDBManager = FriendDBManager.getInstance(mContext);
        mZhiyinManager = ZhiyinManager.getInstance();
    }

    /**
     * 获取会话
     *
     * @param roomId   对应roomid（好友id群聊id）
     * @param roomType 0单聊，1群聊
     */
    @Override
    public Session getSession(int roomId, int roomType) {
        // The same fixed 0 is passed to queryByRoomId, queryById, queryChatByType, updateDrafts
        // and updateAllRead below.
        Session session = mSessionDBManager.queryByRoomId(roomId, roomType, 0);
        return session;
    }

    @Override
    public TextChat getTextChat(int roomId, int roomType, String message, boolean isFrom) {
        TextChat item = new TextChat();
        // One Date feeds both the stored millisecond time and its display text, so the two always
        // agree.
        Date date = new Date();
        item.setRoomId(roomId);
        item.setRoomType(roomType);
        // isFrom true means the current user (Constant.UID) sends to the room; false swaps sender
        // and receiver.
        if (isFrom) {
            item.setFromId(Constant.UID);
            item.setToId(roomId);
        } else {
            item.setFromId(roomId);
            item.setToId(Constant.UID);
        }
        item.setData(message);
        item.setText(message);
        item.setDate(date.getTime());
        item.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        item.setRead(true);
        // Outgoing items get state 1 and incoming ones 4, the same state getZhiyinChat gives
        // replies; both directions are marked read and get type 0.
        item.setState(isFrom ? 1 : 4);
        item.setType(0);
        UserInfo userInfo;
        // The sender's own profile comes from the friend table, while the assistant gets a profile
        // built here with uid -3 and account "zhiyin", matching the one in getZhiyinChat.
        if (isFrom) {
            userInfo = mFriendDBManager.queryByUid(Constant.UID);
        } else {
            userInfo = new UserInfo();
            userInfo.setUid(-3);
            userInfo.setLetter("知音");
            userInfo.setNickname(mContext.getResources().getString(R.string.qh_zhiyin));
            userInfo.setAccount("zhiyin");
        }
        item.setUserInfo(userInfo);
        return item;
    }

    @Override
    public ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> zhiyinBodys, String message) {
        // Replies built through this overload are always marked read.
        return getZhiyinChat(roomId, roomType, zhiyinBodys, message, true);
    }

    @Override
    public ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> zhiyinBodys, String message, boolean isRead) {
        // A null or empty result list yields null rather than an empty item, so callers must check
        // for null.
        if (zhiyinBodys == null || zhiyinBodys.isEmpty()) {
            return null;
        }
        ZhiyinChat item = new ZhiyinChat();
        Date date = new Date();
        item.setRoomId(roomId);
        item.setRoomType(roomType);
        // Reply items always run from the room to the current user, like the incoming branch of
        // getTextChat.
        item.setFromId(roomId);
        item.setToId(Constant.UID);
        item.setDate(date.getTime());
        item.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        item.setRead(isRead);
        item.setState(4);
        // Type 99 marks a single result and 98 marks two or more; for example, three results give
        // 98.
        if (zhiyinBodys.size() == 1) {
            item.setType(99);
        } else {
            item.setType(98);
        }

        UserInfo userInfo = new UserInfo();
        userInfo.setUid(-3);
        userInfo.setLetter("知音");
        userInfo.setNickname(mContext.getResources().getString(R.string.qh_zhiyin));
        userInfo.setAccount("zhiyin");
        item.setUserInfo(userInfo);

        // 设置数据字段，并将对象解析为字符串保存在Chat对象内
        Zhiyin zhiyin = new Zhiyin(message, zhiyinBodys);
        // The JSON string goes into the data field, and the same Zhiyin object is attached as
        // well, so the item carries both forms.
        String text = new Gson().toJson(zhiyin);
        Log.i(TAG, "text=" + text);
        item.setData(text);
        item.setZhiyin(zhiyin);
        return item;
    }

    /**
     * 修改聊天
     *
     * @param baseChat
     * @return
     */
    @Override
    public long update(BaseChat baseChat) {
        // A null chat returns -1 without touching either table.
        if (baseChat == null) {
            return -1;
        }
        // 更新聊天
        long result = mChatDBManager.update(baseChat);
        // 更新会话
        if (result > 0) {
            // This session step runs only when the chat update returned a positive result, and it
            // sets only roomId, roomType and the current time; the chat update's result is
            // returned whatever this step does.
            Session session = new Session();
            session.setRoomId(baseChat.getRoomId());
            session.setRoomType(baseChat.getRoomType());
            // 修改会话更新时间
            session.setUpdateDate(new Date().getTime());
            // 更新所属聊天会话
            mSessionDBManager.update(session);
        }
        // 返回更新结果
        return result;
    }

    @Override
    public List<BaseChat> queryByRoomId(int roomId, int roomType, int count) {
        return mChatDBManager.queryByRoomId(roomId, roomType, 0, count);
    }

    @Override
    public List<BaseChat> queryById(int roomId, int roomType, long id, boolean isNext) {
        return mChatDBManager.queryById(roomId, roomType, 0, id, isNext);
    }

    @Override
    public List<BaseChat> queryChatByType(int roomId, int roomType, int type) {
        return mChatDBManager.queryChatByType(roomId, roomType, 0, type);
    }

    @Override
    public boolean updateDrafts(int roomId, int roomType, String s) {
        // True only for a positive count from the draft update, false for zero or below.
        return mSessionDBManager.updateDrafts(roomId, roomType, 0, s) > 0;
    }

    @Override
    public BaseChat queryChatByContent(int roomId, int roomType, String content) {
        return mChatDBManager.queryChatByContent(roomId, roomType, content);
    }

    @Override
    public void remove(TextChat baseChat) {
        // Deletes by the chat's id alone; baseChat must not be null.
        mChatDBManager.delete(baseChat.getId());
    }

    @Override
    public boolean updateAllRead(int roomId, int roomType) {
        return mChatDBManager.updateAllRead(roomId, roomType, 0) > 0;
    }

    @Override
    public void zhiyinRequest(TextChat chat, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        // The uid is sent as its decimal string. A null chat takes the overload that has no text
        // argument; otherwise the chat's text goes first.
        int uid = Constant.UID;
        if (chat == null) {
            mZhiyinManager.getZhiyin(String.valueOf(uid), listener);
        } else {
            mZhiyinManager.getZhiyin(chat.getText(), String.valueOf(uid), listener);
        }
    }
}
