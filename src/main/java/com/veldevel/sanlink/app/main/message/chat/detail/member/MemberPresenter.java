/*
 * Loads a group's members once, sorted with the friend list comparator, and answers search
 * requests by filtering that loaded list. Loading runs on an I/O thread, and the result reaches
 * the view on the main thread. Search runs on the caller's thread and reads the same list, so it
 * finds nothing until loading has finished.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.member;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.friend.FriendPresenter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.model.GroupMemberImp;
import com.veldevel.sanlink.manager.model.biz.IGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.reactivestreams.Subscription;

public class MemberPresenter extends BasePresenter {

    private static final String TAG = "PayCenterPresenter";

    private IMemberView mIMemberView;
    private IGroupMember mIGroupMember;

    /**
     * Written on the I/O thread during loading and read on the main thread, hence volatile; it
     * stays null until loading ends, or if the group returns no list.
     */
    private volatile List<UserInfo> mList;
    /**
     * Reused buffer for search results, cleared and refilled on each non-empty search.
     */
    private List<UserInfo> mSelectList;

    public MemberPresenter(Context context, IMemberView iMemberView) {
        super(context);
        mIMemberView = iMemberView;
        mIGroupMember = new GroupMemberImp(context);
        init();
    }

    private void init() {
        final int groupId = mIMemberView.getGroupId();
        // A missing or non-positive group id reports failure and loads nothing, so the view never
        // receives a list.
        if (groupId <= 0) {
            mIMemberView.onFailed(R.string.qh_no_group_chat);
            return;
        }

        // Load and sort the members in the background, then show them on the main thread
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                List<UserInfo> list = mIGroupMember.getList(groupId);
                if (list != null) {
                    Collections.sort(list, new FriendPresenter.ComparatorFriend());
                }
                mList = list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mIMemberView.setAdapter(mList);
            }
        }).subscribe());
    }

    public void search(String key) {
        // An empty key restores the full loaded list rather than filtering.
        if (TextUtils.isEmpty(key)) {
            mIMemberView.setAdapter(mList);
            return;
        }
        if (mSelectList == null) {
            mSelectList = new ArrayList<>();
        }
        mSelectList.clear();
        // Remark and nickname match case-insensitively against the lowered key, but the phone
        // number is compared as is: "AMY" finds nickname "amy", and "138" finds any number
        // containing 138.
        key = key.toLowerCase();

        // While loading is still running there is nothing to filter, so the view is left
        // unchanged.
        if (mList == null) {
            return;
        }

        for (UserInfo uInfo : mList) {
            String remark = uInfo.getRemark();
            String nickName = uInfo.getNickname();
            String tel = uInfo.getTel();
            if ((remark != null && remark.toLowerCase().contains(key)) || (nickName != null && nickName.toLowerCase().contains(key)) ||
                    (tel != null && tel.contains(key))) {
                mSelectList.add(uInfo);
            }
        }
        mIMemberView.setAdapter(mSelectList);
    }
}
