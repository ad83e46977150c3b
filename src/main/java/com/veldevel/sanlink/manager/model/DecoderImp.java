/*
 * Model layer behind scan results. Joining a group writes a session plus a system message for that
 * group. A URL can be fetched over HTTP and its JSON reply stored as a message in a fixed room,
 * then parsed back into a DumiChat. Both writes use the session store and the chat store. A
 * notice-update broadcast is sent only when both writes report a positive result.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.DumiChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IDecoder;
import com.veldevel.sanlink.util.HttpUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：扫描解析类实现层
 */
public class DecoderImp extends Base implements IDecoder {

    private Context mContext;
    private SessionDBManager mSessionDBManager;
    private ChatDBManager mChatDBManager;
    private FriendDBManager mFriendDBManager;

    public DecoderImp(Context mContext) {
        this.mContext = mContext;
        this.mSessionDBManager = SessionDBManager.getInstance(mContext);
        this.mChatDBManager = ChatDBManager.getInstance(mContext);
        this.mFriendDBManager = FriendDBManager.getInstance(this.mContext);
    }

    @Override
    public void saveJoinGroupInfo(int groupId) {
        // One Date supplies the same timestamp to the session's update time and to the message
        // date, so the two rows stay consistent.
        Date date = new Date();
        Session session = new Session();
        session.setRoomId(groupId);
        session.setRoomType(2);
        session.setUpdateDate(date.getTime());

        BaseChat baseChat = new BaseChat();
        baseChat.setRoomId(groupId);
        baseChat.setRoomType(2);
        baseChat.setFromId(Constant.UID);
        baseChat.setToId(groupId);
        baseChat.setRead(true);
        baseChat.setState(2);
        baseChat.setDate(date.getTime());
        baseChat.setType(100);
        // The message text fills the join-by-QR-code string resource with the localized word for
        // "you", so the user sees that they joined.
        baseChat.setData(String.format(Locale.getDefault(), mContext.getString(R.string.qh_join_group_by_qrcode), mContext.getString(R.string.qh_you)));

        long sessionResult = mSessionDBManager.update(session);
        long chatResult = mChatDBManager.update(baseChat);
        if (sessionResult > 0 && chatResult > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }

    @Override
    public String xiaoduInfoRequest(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return HttpUtil.getStringByHttp(data);
    }

    @Override
    public UserInfo getFriendUserInfo(String number) {
        return mFriendDBManager.queryByAccount(number);
    }

    @Override
    public DumiChat xiaoduInfoResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            JSONObject responseJsonObject = new JSONObject(response);
            // A missing result field defaults to -1, so only an explicit 0 goes on; anything else
            // returns null.
            if (responseJsonObject.optInt("result", -1) != 0) {
                return null;
            }

            JSONObject contentJsonObject = responseJsonObject.optJSONObject("content");
            if (contentJsonObject == null) {
                return null;
            }

            // Only the content object, serialized as a JSON string, becomes the stored message
            // data; the rest of the response is dropped.
            String content = contentJsonObject.toString();
            if (!TextUtils.isEmpty(content)) {
                Date date = new Date();
                Session session = new Session();
                // The reply is stored in room -2 with room type 5, sent from uid -1 to the current
                // user, marked read, with message type 6.
                session.setRoomId(-2);
                session.setRoomType(5);
                session.setUpdateDate(date.getTime());

                BaseChat baseChat = new BaseChat();
                baseChat.setRoomId(-2);
                baseChat.setRoomType(5);
                baseChat.setType(6);
                baseChat.setDate(date.getTime());
                baseChat.setState(2);
                baseChat.setRead(true);
                baseChat.setFromId(-1);
                baseChat.setToId(Constant.UID);
                baseChat.setData(content);

                long sessionResult = mSessionDBManager.update(session);
                long chatResult = mChatDBManager.update(baseChat);
                if (sessionResult > 0 && chatResult > 0) {
                    BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
                }

                // The stored message is parsed back through ChatManager. Only a DumiChat is
                // returned. Any other parsed type falls through to return null, even though the
                // rows were already saved.
                BaseChat chats = ChatManager.parseChat(baseChat);
                if(chats instanceof DumiChat){
                    return (DumiChat) chats;
                }
            }
        } catch (JSONException e) {
            // A malformed response is logged and the method returns null.
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }
}
