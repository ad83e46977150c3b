/*
 * Keeps group chats in step with the server through chains of asynchronous requests keyed by
 * sequence numbers. A sync first asks for versions in batches of 50. Each group whose server
 * versions differ from the local database gets a placeholder, and then info, mute-mode and member
 * queries, then member profile lookups, before its record and members are written. mSeqChildMap
 * links each child seq to its parent, and a parent finishes only once no child points at it.
 * Joining by QR code reuses the same chain under an extra child seq.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupList;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupVersion;
import com.veldevel.net.GroupsList;
import com.veldevel.net.JoinGroup;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupNetManager {
    private static final String TAG = "GroupNetManager";
    /**
     * Per-seq payload whose type depends on the stage: the gathered GroupVersion list under a
     * sync's parent seq, the group id under a member-query child seq, and for a QR join the
     * placeholder GroupChatInfo, later replaced by TYPE_JOIN_GROUP_BY_QRCODE.
     */
    private Map<Long, Object> mSeqMap = new HashMap<>();
    /**
     * Child seq to parent seq. A parent counts as complete once containsValue(parent) is false, so
     * every path that ends a child removes its entry here.
     */
    private Map<Long, Long> mSeqChildMap = new HashMap<>();
    /**
     * Sync seq to group id to the placeholder GroupChatInfo that getGroupVersionResult creates and
     * later answers fill in.
     */
    private Map<Long, Map<Integer, GroupChatInfo>> mGroupInfoMap = new HashMap<>();
    public Context mContext;
    private NetApi mNetApi = NetApi.getInstance();
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private FriendDBManager mFriendDBManager;
    private SessionDBManager mSessionDBManager;

    public GroupNetManager(Context context) {
        mContext = context;
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mSessionDBManager=SessionDBManager.getInstance(context);
    }

    /**
     * Routes a server answer by its command code to the matching handler, passing on the seq the
     * request was sent with; other codes are ignored.
     */
    public void handleRecv(int command, int result, Object o, long seq) {
        Log.i(TAG, "handleRecv, cmd=" + command + ",result=" + result + ",seq=" + seq + ",obj=" + o);
        switch (command) {
            case 72:
                getGroupVersionResponse(result, o, seq);
                break;
            case 64:
                getGroupInfoResponse(result, o, seq);
                break;
            case 74:
                queryGroupMembersResponse(result, o, seq);
                break;
            case 71:
                joinGroupByQRCodeResponse(result, o, seq);
                break;
            case 103:
                queryGroupDistubResponse(result, o, seq);
                break;
            default:
                break;
        }
    }

    /**
     * 更新群聊免打扰状态
     */
    private void queryGroupDistubResponse(int result, Object o, long seq) {
        // Answers the mute-mode request that getGroupInfoResponse sends under the sync seq, so the
        // placeholders are looked up under that same seq. A failed or non-list answer changes
        // nothing.
        if (result != 0)return;
        List<GroupList> lists=null;
        if (o instanceof List){
            lists= (List<GroupList>) o;
        }
        if (lists==null)return;
        Map<Integer, GroupChatInfo> groupChatInfoMap = mGroupInfoMap.get(seq);
        for (GroupList l : lists) {
            int distub = l.getDisturb();
            int groupId = l.getGroupId();
            int status = l.getStatus();
            if (groupChatInfoMap==null)continue;
            GroupChatInfo info = groupChatInfoMap.get(groupId);
            if (info==null)continue;
            // Status and mute flag are only set on the in-memory placeholder; the session row is
            // the only thing saved here.
            info.setStatus(status);
            info.setDistub(distub);
            Session session = mSessionDBManager.queryByRoomId(groupId, 2, 0);
            if (session!=null){
                // A mute value of 1 turns session notifications off, and any other value turns
                // them on.
                session.setMuteNotification(distub == 1);
                mSessionDBManager.update(session);
            }
        }
    }

    /**
     * Splits the ids into batches of at most 50 that all share one seq: it sends the first 50 and
     * recurses on the rest, so 120 ids become 50, 50 and 20. The batches are subList views of the
     * caller's list. A null list does nothing, while an empty one reaches getGroupRequest and is
     * reported as success.
     */
    public void cutGroupRequest(List<Integer> groupIds, long seq, boolean isParent) {
        Log.i(TAG, "cutGroupRequest, size=" + (groupIds != null ? groupIds.size() : 0) + ",seq="
                + seq + ",isInfo=" + isParent);
        if (groupIds == null) {
            return;
        }
        if (groupIds.size() > 50) {
            List<Integer> subGroupIds = groupIds.subList(0, 50);
            List<Integer> cutGroupIds = groupIds.subList(50, groupIds.size());
            getGroupRequest(subGroupIds, seq, isParent);
            cutGroupRequest(cutGroupIds, seq, isParent);
        } else {
            getGroupRequest(groupIds, seq, isParent);
        }
    }

    /**
     * Sends one batch. With isInfo true it asks for group info under seq itself, and with false it
     * asks for versions under a fresh child seq. A null or empty batch reports success with no
     * group, and a failed send reports its error code for seq.
     */
    public void getGroupRequest(List<Integer> groupIds, long seq, boolean isInfo) {
        Log.i(TAG, "getGroupRequest,size=" + (groupIds != null ? groupIds.size() : 0)
                + ",seq=" + seq + ",isInfo=" + isInfo);
        if (groupIds == null || groupIds.isEmpty()) {
            getGroupResult(0, -1, seq);
            return;
        }
        int result;
        if (isInfo) {
            result = mNetApi.getGroupInfoList(groupIds, seq);
        } else {
            // Each version batch gets its own child seq tied to the caller's seq. The version
            // result then waits until every batch has answered. The child is recorded before the
            // send, so an early answer finds it, and dropped again if the send fails.
            long versionSeq = AndroidUtil.getSEQ();
            mSeqChildMap.put(versionSeq, seq);
            result = mNetApi.getGroupListVersion(groupIds, versionSeq);
            if (result != 0) {
                mSeqChildMap.remove(versionSeq);
            }
        }
        if (result != 0) {
            getGroupResult(result, -1, seq);
        }
    }

    /**
     * Handles one version batch answer: the child link is removed and the batch's versions are
     * added to the list gathered under the parent in mSeqMap. Answers for unknown seqs are
     * dropped. Once no batch of that parent is pending, the whole list is processed with the
     * result code of the batch that answered last.
     */
    public void getGroupVersionResponse(int result, Object o, long seq) {
        Log.i(TAG, "getGroupVersionResponse, result=" + result + ",object=" + o + ",seq=" + seq);
        if (!mSeqChildMap.containsKey(seq)) {
            return;
        }
        List<GroupVersion> groupVersions = null;
        if (o instanceof List) {
            groupVersions = (List<GroupVersion>) o;
        }
        Long parentSeq = mSeqChildMap.get(seq);
        if (parentSeq == null) {
            return;
        }
        mSeqChildMap.remove(seq);
        Object obj = mSeqMap.get(parentSeq);
        List<GroupVersion> mGroupVersions = null;
        if (obj instanceof List) {
            mGroupVersions = (List<GroupVersion>) obj;
        }
        if (groupVersions != null && !groupVersions.isEmpty()) {
            if (mGroupVersions != null && !mGroupVersions.isEmpty()) {
                mGroupVersions.addAll(groupVersions);
            } else {
                // The first non-empty batch stores its own list object, and later batches extend
                // it in place.
                mSeqMap.put(parentSeq, groupVersions);
            }
        }
        Log.i(TAG, "getGroupVersionResponse,contains=" + mSeqChildMap.containsValue(parentSeq));
        if (!mSeqChildMap.containsValue(parentSeq)) {
            getGroupVersionResult(result, parentSeq);
        }
    }

    /**
     * Compares the gathered server versions with the local group records. A group is fetched again
     * when it has no local record or when its base or member version differs; for example, local
     * 3/5 against server 3/6 makes it stale. Each stale group gets a placeholder holding the new
     * versions under seq, and info is requested for all of them under that same seq. A failed
     * result or no gathered list ends the sync with that result.
     */
    public void getGroupVersionResult(int result, long seq) {
        Log.i(TAG, "getGroupVersionResult, result=" + result + ",seq=" + seq);
        Object o = mSeqMap.get(seq);
        // The list is taken out before use, so a later call for this seq goes straight to
        // getGroupResult.
        mSeqMap.remove(seq);
        if (result != 0 || !(o instanceof List)) {
            getGroupResult(result, -1, seq);
            return;
        }
        List<GroupVersion> groupVersions = (List<GroupVersion>) o;
        List<GroupChatInfo> groupChatInfos = mGroupChatInfoDBManager.query(false);
        List<Integer> groupIds = new ArrayList<>();
        for (GroupVersion groupVersion : groupVersions) {
            if (groupVersion == null) {
                continue;
            }
            int groupId = groupVersion.getGroupId();
            int groupBaseVersion = groupVersion.getGroupBaseVersion();
            int groupMemberVersion = groupVersion.getGroupMemberVersion();
            boolean contains = false;
            if (groupChatInfos != null && !groupChatInfos.isEmpty()) {
                for (GroupChatInfo info : groupChatInfos) {
                    if (info == null) {
                        continue;
                    }
                    int id = info.getGroupId();
                    int baseVersion = info.getBaseVersion();
                    int memberVersion = info.getMemberVersion();
                    if (groupId == id) {
                        // Only the first local record with this id decides, and both versions must
                        // match.
                        contains = groupBaseVersion == baseVersion
                                && groupMemberVersion == memberVersion;
                        break;
                    }
                }
            }
            if (!contains) {
                groupIds.add(groupId);
                GroupChatInfo groupInfo = new GroupChatInfo();
                groupInfo.setGroupId(groupId);
                groupInfo.setBaseVersion(groupBaseVersion);
                groupInfo.setMemberVersion(groupMemberVersion);
                Map<Integer, GroupChatInfo> groupChatInfoMap = mGroupInfoMap.get(seq);
                if (groupChatInfoMap == null) {
                    groupChatInfoMap = new HashMap<>();
                    mGroupInfoMap.put(seq, groupChatInfoMap);
                }
                groupChatInfoMap.put(groupId, groupInfo);
            }
        }
        // With no stale groups the list is empty, and getGroupRequest reports success at once.
        cutGroupRequest(groupIds, seq, true);
    }

    /**
     * Copies name, owner and announcement from the answer into each placeholder of the sync,
     * skipping groups that have none. It then starts one member query per group under its own
     * child seq, with the group id stored for that child in mSeqMap.
     */
    private void getGroupInfoResponse(int result, Object o, long seq) {
        Log.i(TAG, "getGroupInfoResponse, result=" + result + ",object=" + o + ",seq=" + seq);
        List<GroupInfo> groupInfos = null;
        if (o instanceof List) {
            groupInfos = (List<GroupInfo>) o;
        }
        List<Integer> groupIds = new ArrayList<>();
        // An empty or missing list reports the result unless member lookups are still pending.
        if (groupInfos == null || groupInfos.isEmpty()) {
            if (!mSeqChildMap.containsValue(seq)) getGroupResult(result, -1, seq);
            return;
        }
        int failResult = 0;
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo == null) {
                continue;
            }
            int groupId = groupInfo.getGroupId();
            Map<Integer, GroupChatInfo> groupChatInfoMap = mGroupInfoMap.get(seq);
            if (groupChatInfoMap == null) {
                continue;
            }
            GroupChatInfo groupChatInfo = groupChatInfoMap.get(groupId);
            if (groupChatInfo == null) {
                continue;
            }
            groupChatInfo.setAnnouncement(groupInfo.getAnnouncement());
            groupChatInfo.setAdminId(groupInfo.getGroupOwner());
            groupChatInfo.setName(groupInfo.getGroupName());
            // An answer with a single group is written to the database right away; otherwise
            // nothing is saved here.
            if (groupInfos.size()==1) {
                mGroupChatInfoDBManager.update(groupChatInfo);
            }

            long childSEQ = AndroidUtil.getSEQ();
            mSeqChildMap.put(childSEQ, seq);
            mSeqMap.put(childSEQ, groupId);
            int sendResult = mNetApi.queryGroupMembers(groupId, childSEQ);
            // A failed send drops the child again and keeps its error code, so with several
            // failures the last code wins.
            if (sendResult != 0) {
                mSeqChildMap.remove(childSEQ);
                mSeqMap.remove(childSEQ);
                failResult = sendResult;
            }
            groupIds.add(groupId);
        }
        GroupsList groupsList=new GroupsList();
        groupsList.setGroups(groupIds);
        // Mute modes are requested for every listed group under the sync seq, including groups
        // whose member query failed to send, so that queryGroupDistubResponse can find the
        // placeholders.
        NetApi.getInstance().getGroupsDisturbMode(groupsList,seq);
        // A send error is reported only when no member query of this sync is still pending;
        // otherwise the last child to finish reports the result.
        if (failResult != 0 && !mSeqChildMap.containsValue(seq)) {
            getGroupResult(failResult, -1, seq);
        }
    }


    /**
     * Answers a member query. The members become UserInfo entries with group id, uid and remark on
     * the placeholder, and their profiles are requested under the same child seq, which stays
     * registered until getUserInfoByUid ends it.
     */
    public void queryGroupMembersResponse(int result, Object o, long seq) {
        Log.i(TAG, "queryGroupMembersResponse,result=" + result + ",object=" + o + ",seq=" + seq);
        if (!mSeqChildMap.containsKey(seq)) {
            return;
        }
        List<GroupMember> groupMembers = null;
        if (o instanceof List) {
            groupMembers = (List<GroupMember>) o;
        }

        Long parentSeq = mSeqChildMap.get(seq);
        if (parentSeq == null) {
            return;
        }
        Object obj = mSeqMap.get(seq);
        int groupId = -1;
        if (obj instanceof Integer) {
            groupId = (int) obj;
        }
        GroupChatInfo groupChatInfo = null;
        Map<Integer, GroupChatInfo> groupChatInfoMap = mGroupInfoMap.get(parentSeq);
        if (groupChatInfoMap != null) {
            groupChatInfo = groupChatInfoMap.get(groupId);
        }
        if (groupMembers != null && !groupMembers.isEmpty() && groupChatInfo != null) {
            List<Integer> uids = new ArrayList<>();
            List<UserInfo> userInfoList = new ArrayList<>();
            for (GroupMember groupMember : groupMembers) {
                UserInfo userInfo = new UserInfo();
                userInfo.setGroupId(groupId);
                userInfo.setRemark(groupMember.getMemberRemarks());
                userInfo.setUid(groupMember.getMemberUid());
                uids.add(groupMember.getMemberUid());
                userInfoList.add(userInfo);
            }
            groupChatInfo.setUserInfoList(userInfoList);
            Log.i(TAG, "queryGroupMembersResponse,size=" + uids.size() + ",seq=" + seq);
            BroadcastManager.getUserInfoRequest(mContext, uids, seq);
        } else {
            // With no members or no placeholder, this child ends here and reports to its parent
            // once no sibling remains.
            mSeqChildMap.remove(seq);
            mSeqMap.remove(seq);
            if (!mSeqChildMap.containsValue(parentSeq)) {
                getGroupResult(result, groupId, parentSeq);
            }
        }
    }

    /**
     * Completes one group with the profiles requested in queryGroupMembersResponse. The
     * placeholder is taken out of the sync's map, and each member gets the fields of the matching
     * profile and is written to the member table. The group record is then saved with a generated
     * name and avatar string, and a chat update is broadcast. With no placeholder, profiles or
     * member list, the writes are skipped but the parent can still finish.
     */
    public void getUserInfoByUid(int result, List<UserInfo> dynamicUserInfoList, long seq) {
        Log.i(TAG, "getUserInfoByUid,result=" + result + ",size=" + (dynamicUserInfoList != null ? dynamicUserInfoList.size() : 0)
                + ",seq=" + seq);
        if (!mSeqChildMap.containsKey(seq)) {
            return;
        }
        Long parentSeq = mSeqChildMap.get(seq);
        if (parentSeq == null) {
            return;
        }
        mSeqChildMap.remove(seq);
        Object obj = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        int groupId = -1;
        if (obj instanceof Integer) {
            groupId = (int) obj;
        }
        GroupChatInfo groupChatInfo = null;
        Map<Integer, GroupChatInfo> groupChatInfoMap = mGroupInfoMap.get(parentSeq);
        if (groupChatInfoMap != null) {
            groupChatInfo = groupChatInfoMap.get(groupId);
            groupChatInfoMap.remove(groupId);
        }
        mGroupInfoMap.remove(seq);
        if (groupChatInfo == null
                || dynamicUserInfoList == null
                || groupChatInfo.getUserInfoList() == null) {
            if (!mSeqChildMap.containsValue(parentSeq)) {
                getGroupResult(result, groupId, parentSeq);
            }
            return;
        }
        Log.i(TAG, "getUserInfoByUid,size=" + dynamicUserInfoList.size() + ",seq=" + seq);
        // Each server member marks the first local row with its uid that is still at compare state
        // 0 as 2, so rows left at 0 after the loop have no matching server member.
        List<UserInfo> groupUserInfoList = mGroupChatMemberDBManager.queryByGroupId(groupId, true);
        StringBuilder sb = new StringBuilder();
        for (UserInfo userInfo : groupChatInfo.getUserInfoList()) {
            int uid = userInfo.getUid();
            if (groupUserInfoList != null && !groupUserInfoList.isEmpty()) {
                for (UserInfo userInfo2 : groupUserInfoList) {
                    if (userInfo2.getCompareState() != 0) {
                        continue;
                    }
                    if (userInfo2.getUid() == uid) {
                        userInfo2.setCompareState(2);
                        break;
                    }
                }
            }
            // Fields come from the first profile with the same uid; a member with no profile keeps
            // only its uid, group id and remark.
            for (UserInfo dynamicUserInfo : dynamicUserInfoList) {
                if (dynamicUserInfo.getUid() == uid) {
                    userInfo.setAccount(dynamicUserInfo.getAccount());
                    userInfo.setTel(dynamicUserInfo.getTel());
                    userInfo.setNickname(dynamicUserInfo.getNickname());
                    userInfo.setSex(dynamicUserInfo.getSex());
                    userInfo.setBirthday(dynamicUserInfo.getBirthday());
                    userInfo.setHeight(dynamicUserInfo.getHeight());
                    userInfo.setWeight(dynamicUserInfo.getWeight());
                    userInfo.setEmail(dynamicUserInfo.getEmail());
                    userInfo.setAvatarId(dynamicUserInfo.getAvatarId());
                    userInfo.setType(dynamicUserInfo.getType());
                    userInfo.setPermission(dynamicUserInfo.getPermission());
                    break;
                }
            }
            long id = mGroupChatMemberDBManager.update(userInfo);
            // Only members whose update returns a positive id go into the avatar string, as
            // uid#avatarId joined by "|", for example 12#3|15#8.
            if (id > 0) {
                if (sb.length() != 0) sb.append("|");
                sb.append(userInfo.getUid()).append("#").append(userInfo.getAvatarId());
            }
        }

        if (groupUserInfoList != null && !groupUserInfoList.isEmpty()) {
            for (UserInfo groupUserInfo : groupUserInfoList) {
                if (groupUserInfo == null) {
                    continue;
                }
                // Unmatched local members are set to state 9 rather than deleted.
                if (groupUserInfo.getCompareState() != 0) {
                    continue;
                }
                Log.i(TAG, "用户:" + groupUserInfo.getNickname() + " 已隐藏");
                mGroupChatMemberDBManager.updateState(groupUserInfo.getGroupId(), groupUserInfo.getUid(),
                        9);
            }
        }
        String name = CommonUtil.getGroupNameByUsers(groupChatInfo.getUserInfoList());
        // An empty name built from the members falls back to the default group chat string.
        groupChatInfo.setTempName(TextUtils.isEmpty(name) ? mContext.getString(R.string.qh_group_chat) : name);
        groupChatInfo.setAvatar(sb.toString());
        mGroupChatInfoDBManager.update(groupChatInfo);
        BroadcastManager.updateChat(mContext, groupChatInfo.getGroupId(), 2);
        Log.i(TAG, "getUserInfoByUid, contain=" + mSeqChildMap.containsValue(parentSeq)
                + ",groupId=" + groupChatInfo.getGroupId());
        // Only the last child of the sync to finish reports the result.
        if (!mSeqChildMap.containsValue(parentSeq)) {
            getGroupResult(result, groupId, parentSeq);
        }
    }

    /**
     * Ends a sync for seq. When seq is itself a child, as a QR join's extra seq is, its link is
     * removed, and the join result is sent if the parent is marked TYPE_JOIN_GROUP_BY_QRCODE. A
     * plain sync seq broadcasts the group info result instead.
     */
    public void getGroupResult(int result, int groupId, long seq) {
        Log.i(TAG, "getGroupResult,result=" + result + ",groupId=" + groupId + ",seq=" + seq);
        if (mSeqChildMap.containsKey(seq)) {
            Long parentSeq = mSeqChildMap.get(seq);
            if (parentSeq == null) {
                return;
            }
            mSeqChildMap.remove(seq);
            if (mSeqMap.containsKey(parentSeq)) {
                Object obj = mSeqMap.get(parentSeq);
                if (obj instanceof Integer && (int) obj == TYPE_JOIN_GROUP_BY_QRCODE) {
                    joinGroupByQRCodeResult(result, groupId, parentSeq);
                }
            }
        } else {
            BroadcastManager.getGroupInfoResponse(mContext, result, seq);
        }
    }
    /**
     * Marker stored in mSeqMap under a join's seq, so that getGroupResult can tell a join apart
     * from other parents.
     */
    public static final int TYPE_JOIN_GROUP_BY_QRCODE = 0x01;

    /**
     * Starts a join. The text must contain '=', and the part before the first '=' is parsed as the
     * group id, so "123=abc" gives 123. The whole text is sent as the QR code along with the
     * user's remark, or the nickname when the remark is empty. A placeholder holding the id is
     * kept under seq for the answer.
     */
    public void joinGroupByQRCodeRequest(String message, long seq) {
        Log.i(TAG, "joinGroupByQRCodeRequest,text=" + message + ",seq=" + seq);
        if (TextUtils.isEmpty(message) || (!message.contains("="))) {
            joinGroupByQRCodeResult(-1, -1, seq);
            return;
        }
        JoinGroup joinGroup = new JoinGroup();
        joinGroup.setQrcode(message);
        UserInfo userInfo = mFriendDBManager.queryByUid(Constant.UID);
        if (userInfo != null) {
            String remark = userInfo.getRemark();
            joinGroup.setRemarks(TextUtils.isEmpty(remark) ? userInfo.getNickname() : remark);
        }
        int groupId = AppUtil.parseInt(message.substring(0, message.indexOf("=")));
        GroupChatInfo groupChatInfo = new GroupChatInfo();
        groupChatInfo.setGroupId(groupId);
        mSeqMap.put(seq, groupChatInfo);
        int result = mNetApi.joinGroupByQRCode(joinGroup, seq);
        if (result != 0) {
            // A failed send reports the error at once, with the parsed group id.
            joinGroupByQRCodeResult(result, groupId, seq);
        }
    }

    /**
     * After a successful join, seq is marked as a join and the group is synced through the version
     * path under a fresh child seq, so getGroupResult routes the final result back to
     * joinGroupByQRCodeResult. A failure or a missing placeholder is reported at once with group
     * id -1.
     */
    public void joinGroupByQRCodeResponse(int result, Object o, long seq) {
        Log.i(TAG, "joinGroupByQRCodeResponse,result=" + result + ",object=" + o + ",seq=" + seq);
        Object obj = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        GroupChatInfo groupChatInfo = null;
        if (obj instanceof GroupChatInfo) {
            groupChatInfo = (GroupChatInfo) obj;
        }
        if (result != 0 || groupChatInfo == null) {
            joinGroupByQRCodeResult(result, -1, seq);
            return;
        }
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupChatInfo.getGroupId());
        mSeqMap.put(seq, TYPE_JOIN_GROUP_BY_QRCODE);
        long subSeq = AndroidUtil.getSEQ();
        mSeqChildMap.put(subSeq, seq);
        cutGroupRequest(groupIds, subSeq, false);
    }

    public void joinGroupByQRCodeResult(int result, int groupId, long seq) {
        Log.i(TAG, "joinGroupByQRCodeResult, result=" + result + ",seq=" + seq);
        // Every join outcome, early failure or final result, leaves through this broadcast.
        BroadcastManager.joinGroupByQRCodeResponse(mContext, result, groupId, seq);
    }

    /**
     * Tells whether seq still has an entry in mSeqMap: a gathered version list, a member query's
     * group id or join state.
     */
    public boolean containsKey(long seqNo) {
        return mSeqMap.containsKey(seqNo);
    }

}
