/*
 * Backs the friend-picker screen. It reads friends and group members from local database managers.
 * It builds group create, invite and remove requests from chosen UserInfo lists and sends them
 * through the inherited mNetApi. Once the server answers, updateGroupResponse records a local
 * group notice: it writes a text chat, moves the session's update time to now, then broadcasts so
 * the chat and session screens refresh. Request methods return -1 for unusable input and otherwise
 * mNetApi's result, with the caller's seq passed along.
 */
package com.veldevel.sanlink.manager.model;

import android.content.Context;

import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.InviteMembers;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.ISelectFriend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择好友实现类
 */
public class SelectFriendImp extends Base implements ISelectFriend {
    private static final String TAG = "SelectFriendImp";
    /**
     * Kept for resource strings, time text and broadcasts in updateGroupResponse.
     */
    private Context mContext;
    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private SessionDBManager mSessionDBManager;
    private ChatDBManager mChatDBManager;

    public SelectFriendImp(Context context) {
        mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public UserInfo queryByUid(int uid) {
        return mFriendDBManager.queryByUid(uid);
    }

    @Override
    public List<UserInfo> queryFriend() {
        return mFriendDBManager.queryFriend(true);
    }

    @Override
    public List<UserInfo> queryAllFriend() {
        return mFriendDBManager.query(true);
    }

    @Override
    public List<UserInfo> queryGroupMember(int groupId) {
        return mGroupChatMemberDBManager.queryByGroupId(groupId,false);
    }

    @Override
    public int createGroupRequest(List<UserInfo> list, long seq) {
        // A null list is refused with -1, but an empty list still sends a create request with no
        // members, unlike the invite and remove methods.
        if (list == null) {
            return -1;
        }

        GroupInfo groupInfo = new GroupInfo();
        // Null entries are skipped; each member carries its uid and uses the nickname as its
        // remark.
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }
            GroupMember groupMember = new GroupMember();
            groupMember.setMemberUid(userInfo.getUid());
            groupMember.setMemberRemarks(userInfo.getNickname());
            groupInfo.addMember(groupMember);
        }
        //默认传一个空格给后台
        groupInfo.setGroupName(" ");
        groupInfo.setAnnouncement("");
        groupInfo.setGroupOwner(Constant.UID);

        return mNetApi.createGroup(groupInfo, seq);
    }

    @Override
    public boolean updateGroupResponse(List<UserInfo> list, int roomId,int type) {
        // A null list or a negative room id gives false before anything is written; roomId 0 is
        // accepted.
        if (list == null || roomId < 0) {
            Log.i(TAG, "createGroupResponse，" +
                    " list=" + list + ",groupId=" + roomId);
            return false;
        }
        //组织群消息格式插入db
        long time = new Date().getTime();
        StringBuilder sb = new StringBuilder();
        // Builds the quoted name list, leaving out null entries and the current user; the
        // separator goes before every name but the first, so users A and B give "A"、"B".
        for (UserInfo info : list) {
            if (info != null && info.getUid() != Constant.UID) {
                if (sb.length() != 0) {
                    sb.append("、");
                }
                sb.append("\"");
                sb.append(info.getNickname());
                sb.append("\"");
            }
        }
        String content = "";
        // Types 1 and 2 pick the add-member text, 5 a second add-member text, and every other type
        // the delete-member text; each is formatted with the you string and the name list.
        switch (type) {
            case 1:
            case 2:
                content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_add_group_member),
                        mContext.getString(R.string.qh_you), sb.toString());
                break;
            case 5:
                content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_add_group_member1),
                        mContext.getString(R.string.qh_you), sb.toString());
                break;
            default:
                content = String.format(Locale.getDefault(), mContext.getString(R.string.qh_del_group_member),
                        mContext.getString(R.string.qh_you), sb.toString());
                break;
        }

        // The notice is stored as a chat from the current user to the room itself, dated now,
        // marked read, with the text in both the text and data fields.
        TextChat baseChat = new TextChat();
        baseChat.setRoomId(roomId);
        baseChat.setRoomType(2);
        baseChat.setFromId(Constant.UID);
        baseChat.setToId(roomId);
        baseChat.setDate(time);
        baseChat.setDateText(DateUtil.getTimeText(mContext, time,true));
        baseChat.setType(100);
        baseChat.setState(1);
        baseChat.setState(2);
        baseChat.setRead(true);
        baseChat.setText(content);
        baseChat.setData(content);

        // Only the update date and room fields are set, so this update moves the room's session to
        // the current time.
        Session session = new Session();
        session.setUpdateDate(time);
        session.setRoomId(roomId);
        session.setRoomType(2);

        // Each broadcast is sent only when its database update reports a positive count; the
        // method returns true either way.
        long count = mChatDBManager.update(baseChat);
        if (count > 0) {
            //更新聊天界面
            BroadcastManager.sendMsgResponse(mContext, 0, baseChat);
        }
        long sessionCount = mSessionDBManager.update(session);
        if (sessionCount > 0) {
            //更新界面
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }

        return true;
    }

    @Override
    public int addMemberToGroupRequest(int groupId, List<UserInfo> list, long seq) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        // Null or empty lists give -1 before anything is built; null entries are skipped as in
        // createGroupRequest, so a list of only nulls still sends an invite with no members.
        InviteMembers members = new InviteMembers();
        members.setGroupId(groupId);
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }
            GroupMember groupMember = new GroupMember();
            groupMember.setMemberUid(userInfo.getUid());
            groupMember.setMemberRemarks(userInfo.getNickname());
            members.addMember(groupMember);
        }
        return mNetApi.inviteGroupMembers(members, seq);
    }

    @Override
    public int delMemberToGroupRequest(int groupId, List<UserInfo> list, long seq) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        // Only uids are sent for removal, in list order, skipping null entries.
        List<Integer> infoList = new ArrayList<>();
        for (UserInfo userInfo : list) {
            if (userInfo == null) {
                continue;
            }
            infoList.add(userInfo.getUid());
        }
        return mNetApi.delGroupMembers(groupId, infoList, seq);
    }


}
