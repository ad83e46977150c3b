/*
 * Handles changes to a group's name, its announcement and the current user's member remark, in two
 * stages. The int-returning methods validate the text and send the change through mNetApi. The
 * long-returning updateGroupInfo applies a confirmed change to the local group or member table.
 * saveChat records a local notice message plus a session update and broadcasts it. Empty text
 * gives -1 or an early return in every method, so a blank value reaches neither the request nor
 * the database.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.UpdateGroupInfo;
import com.veldevel.net.UpdateGroupMemberInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.IGroupInfoUpdate;

import java.util.Date;
import java.util.Locale;

public class GroupInfoUpdateImp extends Base implements IGroupInfoUpdate {
    private static final String TAG = "GroupInfoUpdateImp";

    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private Context mContext;

    public GroupInfoUpdateImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    @Override
    public int updateGroupInfo(int groupId, String newName, int type, long msgId) {
        // An empty or null name returns -1 before any request object is built, so the network
        // layer is not called.
        if (TextUtils.isEmpty(newName)) {
            return -1;
        }
        UpdateGroupInfo info = new UpdateGroupInfo();
        info.setGroupId(groupId);
        info.setValue(newName);
        /**群更新类型, 1 –名称，2 –公告*/
        info.setType(type);
        return mNetApi.updateGroupInfo(info, msgId);
    }

    @Override
    public int updateGroupMemberInfo(int groupId, String remark, long msgId) {
        if (TextUtils.isEmpty(remark)) {
            return -1;
        }
        UpdateGroupMemberInfo info = new UpdateGroupMemberInfo();
        info.setGroupId(groupId);
        info.setValue(remark);
        // The type is fixed at 1 here, so this path sends only that one kind of member update.
        info.setType(1);
        return mNetApi.updateGroupMemberInfo(info, msgId);
    }

    @Override
    public long updateGroupInfo(int groupId, String newName, int type) {
        // A groupId of zero or below is also rejected here; the network variant passes any id
        // through.
        if (groupId <= 0 || TextUtils.isEmpty(newName)) {
            return -1;
        }
        // Stays -1 when type is not 1, 2 or 3, so callers get -1 both for bad input and for an
        // unknown type.
        long count = -1;
        if (type == 2) {
            count = mGroupChatInfoDBManager.updateAnnouncement(groupId, newName);
        } else if (type == 1) {
            count = mGroupChatInfoDBManager.updateName(groupId, newName);
            //更改群内备注名
        } else if (type == 3) {
            // Type 3 edits the current user's remark inside the group, keyed by Constant.UID,
            // rather than a group-level field.
            count = mGroupChatMemberDBManager.updateRemark(groupId,Constant.UID, newName);
        }
        return count;
    }

    @Override
    public void saveChat(int groupId, String newName, int type) {
        if (groupId <= 0 || TextUtils.isEmpty(newName)) {
            return;
        }
        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(Constant.UID);
        chat.setToId(groupId);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        chat.setType(100);
        chat.setState(2);
        chat.setRead(true);
        // Only types 1 and 2 produce notice text. For type 3 or any other value, content stays
        // empty and the method returns at the check below without writing anything.
        String content = "";
        switch (type) {
            case 1:
                //更新群名称
                content = mContext.getString(R.string.qh_update_group_name);
                break;
            case 2:
                //更新群公告
                content = mContext.getString(R.string.qh_update_group_announcement);
                break;
        }
        Log.i(TAG, "content=" + content);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 前面部分是人名,后面是群昵称或群公告
        String chatText = String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_you), "\"" + newName + "\"");
        chat.setText(chatText);
        chat.setData(chatText);
        // The session gets the same timestamp as the chat, so both rows agree on when the change
        // happened.
        Session session = new Session();
        session.setUpdateDate(date.getTime());
        session.setRoomId(groupId);
        session.setRoomType(2);

        long chatCount = mChatDBManager.update(chat);
        long sessionCount = mSessionDBManager.update(session);
        // Broadcasts only when both writes report a positive count. If either write fails, no
        // listener is told, even though the other row may already be written.
        if (chatCount > 0 && sessionCount > 0) {
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }
}
