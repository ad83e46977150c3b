/*
 * Drives the chat detail screen by loading the session, the group record, the user's own member
 * record and the member list from local storage on a new thread, then pushing them to the
 * IChatDetailView on the main thread. Quit and do-not-disturb requests each take a sequence number
 * from the base class, and their response methods ignore any reply whose sequence is no longer
 * registered. onRefresh reloads local data at once and, for groups, also asks for fresh group
 * info, and a successful onRefreshResponse loads again. The view supplies room id, type and
 * company id on each call, while the fields cache the last query results.
 */
package com.veldevel.sanlink.app.main.message.chat.detail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupsList;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.groupqrcode.GroupQRCodeActivity;
import com.veldevel.sanlink.app.main.message.chat.detail.update.GroupInfoUpdateActivity;
import com.veldevel.sanlink.app.main.message.friend.select.SelectFriendActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ChatDetailImp;
import com.veldevel.sanlink.manager.model.biz.IChatDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 聊天详细presenter
 */
public class ChatDetailPresenter extends BasePresenter {
    private static final String TAG = "ChatDetailPresenter";
    private IChatDetailView mIChatDetailView;
    private IChatDetail mIChatDetail;
    /**
     * Room members; for groups getList sorts this list itself in place, so later reads see the
     * sorted order.
     */
    private List<UserInfo> mUserInfoList;
    private Session mSession;
    private GroupChatInfo mGroupChatInfo;
    /**
     * Adapter items from getList: UserInfo members followed by optional "add" and "del" marker
     * strings, or null when there are no members.
     */
    private List<Object> mList;
    /**
     * The current user's member record in the group, used for the group nickname; it is loaded
     * only for room type 2.
     */
    private UserInfo mUserInfo;

    public ChatDetailPresenter(Context context) {
        super(context);
    }

    public ChatDetailPresenter(Context context, IChatDetailView view) {
        this(context);
        mIChatDetailView = view;
        mIChatDetail = new ChatDetailImp(context);
    }

    public void init() {
        if (isFinishing())
            return;
        final int roomId = mIChatDetailView.getRoomId();
        final int roomType = mIChatDetailView.getRoomType();
        final int companyId = mIChatDetailView.getCompanyId();
        // 从数据库读取会话、群信息和成员
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription response) throws Exception {
                mSession = mIChatDetail.getSession(roomId, roomType, companyId);
                if (roomType == 2) {
                    mGroupChatInfo = mIChatDetail.getGroupChatInfo(roomId);
                    mUserInfo = mIChatDetail.getUserInfoToGroup(roomId, Constant.UID);
                }
                mUserInfoList = mIChatDetail.getUserInfoByRoomId(roomId, roomType);
                mList = getList(roomType);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The session's mute flag is applied first; for groups it is then replaced
                        // by the group record's distub flag when that equals 1.
                        if (mSession != null)
                            mIChatDetailView.setMuteNotification(mSession.isMuteNotification());
                        if (roomType == 2) {
                            mIChatDetailView.setCount(mUserInfoList != null ? mUserInfoList.size() : 0);
                            if (mGroupChatInfo != null) {
                                int adminId = mGroupChatInfo.getAdminId();
                                mIChatDetailView.showLayout(adminId);
                                String name = mGroupChatInfo.getName();
                                if (name != null)
                                    name = name.trim();
                                mIChatDetailView.setGroupName(name);
                                mIChatDetailView.setGroupAnnouncement(mGroupChatInfo.getAnnouncement());
                                mIChatDetailView.setMuteNotification(mGroupChatInfo.getDistub() == 1);
                            }
                            if (mUserInfo != null) {
                                String remark = mUserInfo.getRemark();
                                // Falls back to the nickname when the remark is null or empty.
                                if (TextUtils.isEmpty(remark)) {
                                    remark = mUserInfo.getNickname();
                                }
                                mIChatDetailView.setGroupNickname(remark);
                            }
                        }
                        // 更新界面
                        mIChatDetailView.setAdapter(mList);
                        // Once local data is shown, asks the server for the group's disturb mode;
                        // for non-group rooms this call does nothing.
                        onQueryGroupDisturb();
                    }
                }).subscribe());
    }

    /**
     * Returns null for a null or empty member list. Group members are sorted in place, admin
     * first, then by pinyin. At most 28 are shown: with 40 members the first 28 are listed while
     * setCount still reports 40. The "add" cell follows them, and in a group its admin also gets
     * the "del" cell.
     */
    private List<Object> getList(int roomType) {
        List<Object> list = null;
        if (mUserInfoList != null && !mUserInfoList.isEmpty()) {
            list = new ArrayList<>();
            int adminId = 0;
            // The "add" cell is on by default for every room type except 1; for type 1 it is
            // switched on only by the check below.
            boolean add = roomType != 1;
            if (mGroupChatInfo != null)
                adminId = mGroupChatInfo.getAdminId();
            if (roomType == 1) {
                UserInfo userInfo = mUserInfoList.get(0);
                String account = null;
                if (userInfo != null) {
                    account = userInfo.getAccount();
                    if (userInfo.getUid() > 0 && !TextUtils.isEmpty(account)) {
                        // a friend, not a robot (32-character account), can start a group
                        if (account.length() != 32) {
                            add = true;
                        }
                    }
                }
            } else {
                Collections.sort(mUserInfoList, new ComparatorUserInfo(adminId));
            }
            // addAll copies the first 28 members out of the subList view, so later changes to
            // mUserInfoList do not alter the adapter list.
            list.addAll(mUserInfoList.size() > 28 ? mUserInfoList.subList(0, 28) : mUserInfoList);
            if (add)
                list.add("add");
            if (roomType == 2 && adminId == Constant.UID)
                list.add("del");
        }
        return list;
    }

    /**
     * 邀请成员加入群聊
     */
    public void joinSelectFriend(int roomType) {
        // roomId stays 0 unless the screen is a group and its group record has loaded.
        int roomId = 0;
        if (mIChatDetailView.getRoomType() == 2 && mGroupChatInfo != null) {
            roomId = mIChatDetailView.getRoomId();
        }
        // When the roomType argument is 1 and members are loaded, the first member is passed
        // instead of a room id; this list is unsorted for type 1, so index 0 is the loaded order.
        if (roomType == 1 && mUserInfoList != null && !mUserInfoList.isEmpty()) {
            UserInfo userInfo = mUserInfoList.get(0);
            SelectFriendActivity.startActivity(mContext, roomType, userInfo);
            return;
        }
        SelectFriendActivity.startActivity(mContext, roomId, roomType);
    }

    /**
     * 清空聊天记录
     */
    public void clear() {
        // Deletes the room's local messages, broadcasts an update action, then opens MainActivity.
        mIChatDetail.clearChatByRoomId(mIChatDetailView.getRoomId(), mIChatDetailView.getRoomType(), mIChatDetailView.getCompanyId());
        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        // 返回会话
        MainActivity.startActivity(mContext);
    }

    /**
     * 退出请求
     */
    public void quitRequest() {
        int roomId = mIChatDetailView.getRoomId();
        long seq = getSeq();
        int ret = mIChatDetail.quitRequest(roomId, seq);
        // A nonzero return means failure: the seq is dropped so quitResponse will ignore any late
        // reply, and the error text is shown.
        if (ret != 0) {
            removeKey(seq);
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, ret));
        }
    }

    /**
     * 退出应答
     */
    public void quitResponse(int result, Object obj, long seq) {
        if (isFinishing())
            return;
        // Replies whose seq this presenter did not register, or has already handled, are ignored.
        if (!containKey(seq))
            return;
        removeKey(seq);
        // Result 0 and result 201029 lead to the same path: the room is deleted locally and
        // MainActivity opens; any other result only shows the error text.
        if (result == 0) {
            mIChatDetail.delete(mIChatDetailView.getRoomId(), mIChatDetailView.getRoomType(), mIChatDetailView.getCompanyId());
            // 返回会话
            MainActivity.startActivity(mContext);
        } else if (result == 201029) {
            mIChatDetail.delete(mIChatDetailView.getRoomId(), mIChatDetailView.getRoomType(), mIChatDetailView.getCompanyId());
            // 返回会话
            MainActivity.startActivity(mContext);
        } else {
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 查询群免打扰请求
     */
    public void onQueryGroupDisturb() {
        int roomId = mIChatDetailView.getRoomId();
        int roomType = mIChatDetailView.getRoomType();
        if (roomType == 2) {//如果是群组消息
            long seq = getSeq();
            GroupsList groupsList = new GroupsList();
            ArrayList<Integer> groups = new ArrayList<>();
            groups.add(roomId);
            groupsList.setGroups(groups);
            NetApi.getInstance().getGroupsDisturbMode(groupsList, seq);
            Log.i(TAG, "onRefresh, seq=" + seq);
        }
    }

    /**
     * 设置群免打扰请求
     */
    public void setDisturbRequest(boolean isDisturb) {
        Log.i(TAG, "setDisturbRequest, disturb=" + isDisturb);
        int roomId = mIChatDetailView.getRoomId();
        // The seq is registered together with the room id, so setDisturbResponse can check that
        // the reply belongs to the room shown now.
        long seq = getSeq(Integer.valueOf(roomId));
        int ret = mIChatDetail.setDisturbMode(roomId, isDisturb, seq);
        if (ret != 0) {
            // On a nonzero return the toggle is put back: first to the session's stored value,
            // then to the opposite of the requested value.
            resetMuteNotification();
            mIChatDetailView.setMuteNotification(!isDisturb);// 前后台状态一致的必要性
        }
    }

    /**
     * 设置群免打扰应答
     */
    public void setDisturbResponse(int result, Object obj, long seq) {
        Log.i(TAG, "setDisturbResponse, result=" + result + ",object=" + obj + ",seq=" + seq);
        if (isFinishing())
            return;
        if (!containKey(seq))
            return;
        int roomId = mIChatDetailView.getRoomId();
        // Reads the room id stored with this seq, then removes the entry, which has the same
        // effect as removeKey.
        Object current = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        if (current != null && roomId == ((Integer) current)) {
            if (result == 0) {
                // On success, the view's current toggle value is saved locally and mSession is
                // reloaded so that later resets use the new value.
                updateMuteNotification(mIChatDetailView.getMuteNotification());
                mSession = mIChatDetail.getSession(roomId, mIChatDetailView.getRoomType(), mIChatDetailView.getCompanyId());
            } else {
                resetMuteNotification();
            }
        } else {
            // The stored room differs from the room on screen, so the result is only logged.
            Log.i(TAG, "不在这个页面");
        }
    }

    /**
     * Does nothing before init has loaded a session.
     */
    private void resetMuteNotification() {
        if (mSession != null)
            mIChatDetailView.setMuteNotification(mSession.isMuteNotification());
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        // Local data is reloaded right away, even before the server request below.
        init();
        int roomId = mIChatDetailView.getRoomId();
        if (mIChatDetailView.getRoomType() == 2) {
            long seq = getSeq();
            List<Integer> list = new ArrayList<>();
            list.add(roomId);
            BroadcastManager.getGroupInfoRequest(mContext, list, seq);
            Log.i(TAG, "onRefresh, seq=" + seq);
        }
    }

    /**
     * 刷新应答
     */
    public void onRefreshResponse(int result, long seq) {
        Log.i(TAG, "onRefreshResponse, result=" + result + ",seq=" + seq);
        if (isFinishing())
            return;
        // No seq is checked here, so any reply with result 0 runs init again.
        if (result == 0) {
            init();
        } else {
            mIChatDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void updateGroupInfo(String title, int type) {
        if (mGroupChatInfo == null)
            return;
        int groupId = mGroupChatInfo.getGroupId();
        // Type 3 always counts as admin; any other type counts only when the current user is the
        // group's admin.
        boolean isAdmin = type == 3 ||
                Constant.UID == mGroupChatInfo.getAdminId();
        GroupInfoUpdateActivity.startActivity(mContext, groupId, title, type, isAdmin);
    }

    /**
     * 打开二维码页面
     */
    public void openGroupQRCode() {
        if (mGroupChatInfo == null)
            return;
        int groupId = mGroupChatInfo.getGroupId();
        String name = mGroupChatInfo.getName();
        // Uses the temp name when the name is null, empty or only whitespace.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            name = mGroupChatInfo.getTempName();
        }
        GroupQRCodeActivity.startActivity(mContext, groupId, mGroupChatInfo.getAvatar(), name);
    }

    /**
     * Puts the admin first, then sorts by pinyin ignoring case. Null members and equal members
     * compare as equal; an empty pinyin sorts before any other.
     */
    public static class ComparatorUserInfo implements Comparator<UserInfo> {
        int adminId;

        public ComparatorUserInfo(int adminId) {
            this.adminId = adminId;
        }

        @Override
        public int compare(UserInfo userInfo1, UserInfo userInfo2) {
            // The equals check runs before the admin checks, so the admin compared with itself
            // returns 0. Example with adminId 5: uid 5 against uid 7 returns -1, so the admin
            // sorts first.
            if (userInfo1 == null || userInfo2 == null || userInfo1.equals(userInfo2))
                return 0;
            if (userInfo1.getUid() == adminId) {// 管理员放最前
                return -1;
            }
            if (userInfo2.getUid() == adminId) {
                return 1;
            }
            String pinyin1 = userInfo1.getPinyin();
            String pinyin2 = userInfo2.getPinyin();
            // A null pinyin becomes "", which sorts before any non-empty pinyin.
            if (pinyin1 == null)
                pinyin1 = "";
            if (pinyin2 == null)
                pinyin2 = "";
            return pinyin1.compareToIgnoreCase(pinyin2);
        }
    }

    /**
     * Writes the mute flag for the current room to local storage; setDisturbResponse passes the
     * view's toggle value here.
     */
    public void updateMuteNotification(boolean isMuteNotification) {
        int roomId = mIChatDetailView.getRoomId();
        int roomType = mIChatDetailView.getRoomType();
        mIChatDetail.updateMuteNotification(roomId, roomType, isMuteNotification, mIChatDetailView.getCompanyId());
    }
}
