/*
 * Reads group members and writes the local notice for an admin change. getList reads members by
 * group from GroupChatMemberDBManager, and getMemberList reads by device id from MemberDBManager.
 * changeGroupAdmin sends the owner change through mNetApi. saveChat writes the follow-up notice
 * chat and session only if the member is found locally, then broadcasts it.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IGroupMember;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 群成员imp
 */
public class GroupMemberImp extends Base implements IGroupMember {
    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    /**
     * This field is public, unlike the other managers, so code holding this instance can reach the
     * group member table directly.
     */
    public GroupChatMemberDBManager mGroupChatMemberDBManager;
    private MemberDBManager memberDBManager;


    public GroupMemberImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        memberDBManager = MemberDBManager.getInstance(context);

    }

    @Override
    public List<UserInfo> getList(int groupId) {
        return mGroupChatMemberDBManager.queryByGroupId(groupId, false);
    }

    @Override
    public int changeGroupAdmin(int groupId, int uid, long msgId) {
        return mNetApi.changeGroupOwner(groupId, uid, msgId);
    }

    @Override
    public List<DBMember> getMemberList(int devId) {
        return memberDBManager.query(devId);
    }


    @Override
    public void saveChat(int devId, int uid) {
        // The member must already be stored for this group. Without the record no notice is
        // written, because the name in the text comes from it.
        UserInfo info = mGroupChatMemberDBManager.queryByUid(devId, uid);
        if (info == null) {
            return;
        }
        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(devId);
        chat.setRoomType(2);
        chat.setFromId(uid);
        chat.setToId(devId);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        //群通知
        chat.setType(100);
        chat.setState(2);
        chat.setRead(true);
        String content = mContext.getString(R.string.qh_change_group_admin);
        String remark = info.getRemark();
        // Prefers the member's remark; when the remark is empty, the nickname is used in quotes.
        // For example, nickname Amy with no remark gives "Amy".
        String name = TextUtils.isEmpty(remark) ? "\"" + info.getNickname() + "\"" : remark;
        // If the new admin is the current user, the localized "you" string replaces any name.
        String chatName = (Constant.UID == info.getUid()) ? mContext.getString(R.string.qh_you) : name;
        String chatText = String.format(Locale.getDefault(), content, chatName);
        chat.setText(chatText);
        chat.setData(chatText);
        // The member record is attached to the chat so receivers get the user data together with
        // the notice.
        chat.setUserInfo(info);

        Session session = new Session();
        session.setUpdateDate(date.getTime());
        session.setRoomId(devId);
        session.setRoomType(2);

        long chatCount = mChatDBManager.update(chat);
        long sessionCount = mSessionDBManager.update(session);
        // Both the chat write and the session write must report a positive count before the
        // message and notice-update broadcasts go out.
        if (chatCount > 0 && sessionCount > 0) {
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }
}
