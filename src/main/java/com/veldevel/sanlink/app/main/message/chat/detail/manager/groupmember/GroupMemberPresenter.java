/*
 * Loads the member list off the main thread, keeps it for local searching, and runs the two-step
 * owner transfer. The constructor starts a refresh, and the sorted list is published to mList and
 * handed to the view on the main thread. search filters mList and sends either that list or a
 * reused result list to the view. changeAdminRequest sends the request under a seq tied to the
 * chosen uid. changeAdminResponse later matches the broadcast reply by that seq before saving and
 * reporting success.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.friend.FriendPresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.GroupMemberImp;
import com.veldevel.sanlink.manager.model.biz.IGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 群成员列表主逻辑
 */
public class GroupMemberPresenter extends BasePresenter {

    private static final String TAG = "GroupMemberPresenter";

    private IGroupMemberView mIGroupMemberView;

    private IGroupMember mIGroupMember;
    /**
     * Replaced whole rather than edited in place, and volatile, so the main thread sees the list
     * published from the io thread.
     */
    private volatile List<UserInfo> mList;
    /**
     * Reused for every search by clearing and refilling it, so the view receives the same list
     * instance each time.
     */
    private List<UserInfo> mSelectList;

    public GroupMemberPresenter(Context context) {
        super(context);
    }

    public GroupMemberPresenter(Context context, IGroupMemberView view) {
        this(context);
        mIGroupMember = new GroupMemberImp(context);
        mIGroupMemberView = view;
        onRefresh();
    }

    public void onRefresh() {
        final int groupId = mIGroupMemberView.getGroupId();
        final int type = mIGroupMemberView.getType();
        // Flowable.empty completes at once. The real work is in doOnSubscribe, which runs on an io
        // thread because of subscribeOn. doOnComplete then hands the result to the view on the
        // main thread.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription response) throws Exception {
                        int companyId = mIGroupMemberView.getCompanyId();
                        // Built on a copy and published at the end, so search on the main thread
                        // never walks a list that is being changed or sorted here.
                        List<UserInfo> list = mList == null ? null : new ArrayList<>(mList);
                        // A company id of 0 loads the group's members. Otherwise the company's
                        // members are loaded, excluding the current user and repeated uids. The
                        // entries are kept across refreshes, so a refresh adds only new uids.
                        if (companyId == 0) {
                            list = mIGroupMember.getList(groupId);
                        } else {
                            List<DBMember> memberList = mIGroupMember.getMemberList(companyId);
                            if (memberList != null && !memberList.isEmpty()) {
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                for (DBMember member : memberList) {
                                    UserInfo userInfo = member.getUserInfo();
                                    if (userInfo != null) {
                                        userInfo.setRemark(member.getName());
                                    }
                                    if (userInfo != null && userInfo.getUid() != Constant.UID && !isHaveUserInfo(list, userInfo)) {
                                        list.add(userInfo);
                                    }
                                }
                            }
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Remind mode gets an extra everyone entry with uid -1, letter "#" and
                        // avatar id -1. It is added only if missing, since the copied list may
                        // already hold it from an earlier refresh.
                        if (type == GroupMemberActivity.TYPE_REMIND) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(-1);
                            userInfo.setLetter("#");
                            userInfo.setAvatarId(-1);
                            userInfo.setNickname(mContext.getString(R.string.qh_all));
                            if (!isHaveUserInfo(list, userInfo)) {
                                list.add(0, userInfo);
                            }
                        }
                        // Sorted before publishing, so headers and index scrolling follow the
                        // comparator's order; the everyone entry may move away from index 0.
                        Collections.sort(list, new FriendPresenter.ComparatorFriend());
                        mList = list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIGroupMemberView.setAdapter(mList);
                    }
                })
                .subscribe());
    }

    /**
     * Matches by uid only; a null or empty list, or a null entry, counts as not present.
     */
    public boolean isHaveUserInfo(List<UserInfo> list, UserInfo userInfo) {
        if (list == null || list.isEmpty() || userInfo == null) {
            return false;
        }
        for (UserInfo info : list) {
            if (info.getUid() == userInfo.getUid()) {
                return true;
            }
        }
        return false;
    }

    //搜索联系人
    public void
    search(String key) {
        // An empty key shows the full list again.
        if (TextUtils.isEmpty(key)) {
            mIGroupMemberView.setAdapter(mList);
            return;
        }
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        mSelectList.clear();
        // Remark and nickname match case-insensitively as substrings, and the phone number is
        // matched as typed. For example, key "Li" becomes "li" and matches nickname "Lily".
        key = key.toLowerCase();
        // With no list loaded yet, the view keeps showing what it had.
        if(mList == null)
            return;
        for (UserInfo userInfo : mList) {
            String remark = userInfo.getRemark();
            String nickname = userInfo.getNickname();
            String tel = userInfo.getTel();
            if (!(remark != null && remark.toLowerCase().contains(key) || nickname != null && nickname.toLowerCase().contains(key) || tel != null && tel.contains(key))) {
                continue;
            }
            mSelectList.add(userInfo);
        }
        mIGroupMemberView.setAdapter(mSelectList);
    }

    /**
     * 请求转让管理员
     *
     * @param uid
     */
    public void changeAdminRequest(int uid) {
        int groupId = mIGroupMemberView.getGroupId();
        // The seq ties the request to the uid: changeAdminResponse reads the uid back with
        // getObject(seq).
        long seq = getSeq(uid);
        int result = mIGroupMember.changeGroupAdmin(groupId, uid, seq);
        // A non-zero result means the request failed, so the seq is dropped at once and no reply
        // is awaited.
        if (result != 0) {
            removeKey(seq);
            mIGroupMemberView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        Log.i(TAG, "changeAdminRequest,result=" + result + ",seq=" + seq);
    }

    /**
     * 响应转让管理员
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void changeAdminResponse(int result, Object obj, long seq) {
        Log.i(TAG, "changeAdminResponse,result=" + result + ",seq=" + seq);
        // Replies that arrive while the screen is finishing are ignored.
        if (isFinishing()) {
            return;
        }
        // Only seqs issued here and not yet consumed are handled. The key is removed before
        // acting, so a repeated reply is ignored.
        if (containKey(seq)) {
            int groupId = mIGroupMemberView.getGroupId();
            int uid = (int) getObject(seq);
            removeKey(seq);
            // A non-zero result, or a uid not above zero, counts as failure.
            if (result != 0 || uid <= 0) {
                mIGroupMemberView.onFailed(ErrorMsgManager.getString(mContext, result));
                return;
            }
            // The new owner is saved locally before the view reports success and closes.
            mIGroupMember.saveChat(groupId, uid);
            mIGroupMemberView.onSuccess();
        }
    }
}
