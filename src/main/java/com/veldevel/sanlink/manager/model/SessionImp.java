/*
 * Supplies the session list and forwards mute and nearby settings. query reads sessions from
 * SessionDBManager and, depending on the build flag and whether the app locale is Chinese, either
 * removes or ensures two fixed sessions, room -3 of type 6 and room -4 of type 7. The nearby calls
 * go straight to the inherited mNetApi with the caller's seq.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.ISession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话实现类
 */
public class SessionImp extends Base implements ISession {
    private SessionDBManager mSessionDBManager;
    private ChatDBManager mChatDBManager;

    public SessionImp(Context context) {
        mSessionDBManager = SessionDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public List<Session> query() {
        // Deletion runs before the query so removed fixed sessions never appear in the returned
        // list; this condition and the one below are exact opposites, so each call takes one
        // branch only.
        if (Constant.isNanoVersion || !AndroidUtil.isChinese(QHApplication.getApplication())){
            mSessionDBManager.deleteByRoomId(-3, 6,0);
            mSessionDBManager.deleteByRoomId(-4, 7,0);
        }
        List<Session> list = mSessionDBManager.query();
        if (!Constant.isNanoVersion && AndroidUtil.isChinese(QHApplication.getApplication())) {
            // A fixed session is inserted and appended only when has reports it absent, which
            // avoids a duplicate entry; the list may be null from the query and is created on
            // demand.
            if (!mSessionDBManager.has(-3, 6)) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                Session session = getZhiyin();
                mSessionDBManager.update(session);
                list.add(session);
                //存放离线消息
                mChatDBManager.update(getZhiyinChat());
            }
            if (!mSessionDBManager.has(-4, 7)) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                Session session = getNear();
                mSessionDBManager.update(session);
                list.add(session);
            }
        }
        return list;
    }

    @Override
    public long updateMuteNotification(int session, int type, boolean nopromt,int showDraft) {
        // Arguments pass through unchanged; the returned count comes from the manager.
        return mSessionDBManager.updateMuteNotification(session, type, nopromt,showDraft);
    }

    @Override
    public int enableNearby(int enable, long seq) {
        return mNetApi.enableNearby(enable, seq);
    }

    @Override
    public int queryNearByStatus(long seq) {
        return mNetApi.queryNearbyStatus(seq);
    }

    /**
     * 获取知音机器人会话
     */
    private Session getZhiyin() {
        Session session = new Session();
        session.setRoomId(-3);
        session.setRoomType(6);
        session.setUpdateDate(new Date().getTime());
        session.setDesc("我是知音机器人，如果您遇到一些机器人的使用问题，可以随时来问我!");
        return session;
    }

    /**
     * 获取周边会话
     */
    private Session getNear() {
        Session session = new Session();
        session.setRoomId(-4);
        session.setRoomType(7);
        session.setUpdateDate(new Date().getTime());
        return session;
    }

    /**
     * 获取知音聊天页离线消息
     */
    private BaseChat getZhiyinChat() {
        // Built as a message from room -3 to the current user, carrying the same text as the
        // session description, marked read, with state 4 and type 0.
        BaseChat baseChat = new BaseChat();
        Date date = new Date();
        baseChat.setRoomId(-3);
        baseChat.setRoomType(6);
        baseChat.setFromId(-3);
        baseChat.setToId(Constant.UID);
        baseChat.setData("我是知音机器人，如果您遇到一些机器人的使用问题，可以随时来问我!");
        baseChat.setDate(date.getTime());
        baseChat.setRead(true);
        baseChat.setState(4);
        baseChat.setType(0);
        return baseChat;
    }

}
