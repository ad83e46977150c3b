/*
 * Runs the friend detail screen. It reads the friend from the view, loads a stored copy on an IO
 * thread and paints the avatar, name, account and nickname. It then asks the server for fresh data
 * by broadcast. When getFriendResponse saves returned data for the shown uid and the save result
 * is positive, it calls init again so the screen redraws from storage. Lookups and add-friend
 * requests take a seq from getSeq, and their reply handlers do nothing once the presenter is
 * finishing.
 */
package com.veldevel.sanlink.app.main.message.friend.detail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.model.AddFriendImp;
import com.veldevel.sanlink.manager.model.biz.IAddFriend;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.reactivestreams.Subscription;

public class FriendDetailPresenter extends BasePresenter {
    private static final String TAG = "FriendDetailPresenter";
    private IFriendDetailView mIFriendDetailView;
    private IAddFriend mIAddFriend;
    /**
     * Written by the IO-thread step in init and read on the main thread in its completion
     * callback; it stays null until the first load ends and is what setLayout receives.
     */
    private UserInfo mUserInfo;//请求到的好友信息

    public FriendDetailPresenter(Context context, IFriendDetailView view) {
        super(context);
        mIFriendDetailView = view;
        mIAddFriend = new AddFriendImp(context);
        init();
        onRefresh();
    }

    public void init() {
        final UserInfo info = mIFriendDetailView.getUserInfo();
        // A null friend or a negative uid skips the stored lookup; update then shows what the view
        // holds, or the not-found message when info is null.
        if (info == null || info.getUid() < 0) {//无效账号
            update();
            return;
        }
        final int uid = info.getUid();
        final String letter = info.getLetter();
        // Flowable.empty is used only to run the load on subscription: doOnSubscribe runs on the
        // IO scheduler, empty completes at once, and doOnComplete then runs on the main thread
        // with mUserInfo already set. The Disposable goes into mDisposable so the presenter can
        // dispose of it.
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription e) throws Exception {
                mUserInfo = mIAddFriend.getUserInfo(uid, letter != null && letter.
                        contains("\u5171\u4eab"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mIFriendDetailView.setLayout(mUserInfo);
                update();
            }
        }).subscribe();
        mDisposable.add(disposable);

    }

    public void update() {
        UserInfo info = mIFriendDetailView.getUserInfo();
        if (info == null) {
            mIFriendDetailView.onFailed(R.string.qh_no_friend);
            return;
        }
        String letter = info.getLetter();
        if (letter != null) {
            // Avatar choice by letter tag: the robot string resource gives an icon by type, the
            // fixed marker gives a bundled icon, and anything else or a null letter loads the
            // per-user avatar by uid and avatarId.
            if (letter.contains(mContext.getString(R.string.qh_robot))) {
                mIFriendDetailView.setAvatarId(MatchUtil.getRobotIcon(info.getType()));
            } else if (letter.contains("\u77e5\u97f3")) {//知音
                mIFriendDetailView.setAvatarId(R.mipmap.icon_zhiyin);
            } else {
                mIFriendDetailView.setAvatarId(info.getUid(), info.getAvatarId());
            }
        } else {
            mIFriendDetailView.setAvatarId(info.getUid(), info.getAvatarId());
        }
        String nickname = info.getNickname();
        String remark = info.getRemark();
        // An empty remark falls back to the nickname, so remark "" with nickname "Tom" shows "Tom"
        // both as the name and as the nickname.
        remark = TextUtils.isEmpty(remark) ? nickname : remark;
        mIFriendDetailView.setName(remark);
        mIFriendDetailView.setAccount(info.getAccount());
        mIFriendDetailView.setNickName(nickname);
    }

    public void onRefresh() {
        getUserInfoRequest();
    }

    /**
     * 请求用户信息
     */
    public void getUserInfoRequest() {
        Log.i(TAG, "getUserInfoRequest");
        UserInfo info = mIFriendDetailView.getUserInfo();
        // The seq is taken before validation, so when no request goes out it is released through
        // removeKey. A uid of 0 is rejected here, though init accepts it.
        long seq = getSeq();
        if (info == null || info.getUid() <= 0) {
            removeKey(seq);
            return;
        }
        List<Integer> list = new ArrayList<>();
        list.add(info.getUid());
        BroadcastManager.getUserInfoRequest(mContext, list, seq);
    }

    /**
     * @see #getUserInfoRequest()
     */
    public void getFriendResponse(int result, List<UserInfo> infoList, long seq) {
        Log.i(TAG, "getFriendResponse, seq=" + seq);
        if (isFinishing()) {
            return;
        }
        // Data is applied before the seq check below, so a list under any seq still updates the
        // shown friend when the uid matches; only clearing the key depends on the seq.
        if (result == 0 && infoList != null && !infoList.isEmpty()) {
            long saveResult;
            for (UserInfo info : infoList) {
                UserInfo userInfo = mIFriendDetailView.getUserInfo();
                if (info != null && userInfo != null && info.getUid() == userInfo.getUid()) {
                    String letter = userInfo.getLetter();
                    // An empty server remark keeps the local one, so saving does not erase a
                    // remark the user set.
                    if (TextUtils.isEmpty(info.getRemark())) {
                        info.setRemark(userInfo.getRemark());
                    }
                    saveResult = mIAddFriend.saveUserInfo(info, userInfo.getGroupId(),
                            letter != null && letter.equals("\u5171\u4eab\u673a\u5668\u4eba"));
                    Log.i(TAG, "getFriendResponse, r=" + saveResult);
                    // On an avatar id change, the cached avatar file for the uid is deleted and
                    // the global bitmap time is set to the current time in milliseconds.
                    if (info.getAvatarId() != userInfo.getAvatarId()) {//头像有变化
                        com.veldevel.lib.util.FileUtil.delete(FileUtil.getAvatarPath(mContext, info.getUid()));
                        Constant.BITMAP_MODIFY_TIME = new Date().getTime();
                    }
                    // A positive save result reloads through init, which repaints the layout and
                    // header; zero or below leaves the screen as it is.
                    if (saveResult > 0) {
                        init();
                    }
                }
            }
        }
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
    }


    /**
     * 申请添加好友
     */
    public void addBeFriendRequest() {
        UserInfo info = mIFriendDetailView.getUserInfo();
        if (info == null) {
            return;
        }
        int beFriendId = info.getUid();
        if (beFriendId == Constant.UID) {//不能添加自己为好友
            mIFriendDetailView.onFailed(R.string.qh_can_not_add_myself);
            return;
        }
        // Self requests return before this point, so no seq is taken for them.
        long seq = getSeq();
        BroadcastManager.addBeFriendRequest(mContext, beFriendId, seq);
    }

    /**
     * @see #addBeFriendRequest()
     */
    public void addBeFriendResponse(int result, long seq) {
        if (isFinishing()) {
            return;
        }
        // Only replies whose seq is still held are handled, and the key is removed before acting,
        // so a repeated broadcast with the same seq does nothing.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        if (result == 0) {
            mIFriendDetailView.showMsg(mContext.getString(R.string.add_req_send_success));
            MainActivity.startActivity(mContext);
        } else {
            mIFriendDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * Deletes stored chat rows with fixed arguments, broadcasts the update action and returns to
     * the main activity; the delete result is not checked.
     */
    public void clear() {
        ChatDBManager.getInstance(mContext).deleteByRoomId(-3, 6, 0);
        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        MainActivity.startActivity(mContext);
    }

    /**
     * 获得企业账号的companyId
     *
     * @return 如果账号非企业,则返回0
     */
    public int getCompanyId() {
        UserInfo info = mIFriendDetailView.getUserInfo();
        int companyId = 0;
        // Example: a 32-character account whose robot row has companyId 5 returns 5. Any other
        // length, or no row, returns 0.
        if (info != null && info.getAccount().length() == 32) {//账号32位为企业账号
            DBCompanyRobot companyRobot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(info.getUid());
            if (companyRobot != null) {
                companyId = companyRobot.getCompanyId();
            }
        }
        return companyId;
    }

}
