/*
 * Backs a company member detail screen. initData loads the member, falling back to a company robot
 * record, and the user info from local tables, then sets up the friend button, right button and
 * permission bar on IMemberDetailView. Delete and permission changes run on an IO thread, and only
 * the immediate send code comes back on the main thread. Server replies arrive later through the
 * public response methods, which act only when their seq is tracked here. flipCheckBox and
 * queryPermissionResponse keep isEnabled and the switch icon in step.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add.AddStudentActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailPresenter extends BasePresenter {
    private IMemberDetailView iMemberDetailView;
    /**
     * 1 when the member's permission switch is on and 0 when it is off; it starts at 0, which
     * matches the off icon set in the constructor.
     */
    private int isEnabled = 0;
    /**
     * The member shown on the screen, filled by initData from the member table or built from a
     * robot record; it stays null if neither is found.
     */
    private DBMember mMember = null;
    private int mUid;
    private int mCompanyId;
    private CommBottomPopWindow<String> mUserPopupWindow;


    public MemberDetailPresenter(Context context, IMemberDetailView iMemberDetailView) {
        super(context);
        this.iMemberDetailView = iMemberDetailView;
        initPopupWindow();
        // The icon starts as off because isEnabled starts at 0; queryPermissionResponse sets the
        // real state later.
        this.iMemberDetailView.getCheckBox().setImageResource(R.mipmap.switch_off_controls);
    }

    /**
     * 初始化编辑/删除成员的弹窗
     */
    private void initPopupWindow() {
        // The popup is built once, and item order matters because doWhich maps index 0 to edit and
        // index 1 to delete.
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> list = new ArrayList<>();
            list.add(mContext.getString(R.string.baby_school_classes_student_edit));
            list.add(mContext.getString(R.string.delete_member_item));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(list));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.7 dimming applied in showPopWindow, however the popup closes.
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int i, boolean b) {
                    doWhich(i);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    private void doWhich(int position) {
        //跳转
        if (position == 0) {
            // An account exactly 32 characters long marks the member as a robot, which is the same
            // test onLeave uses to pick the robot delete call.
            boolean isRobot = false;
            if (mMember != null) {
                UserInfo user = mMember.getUserInfo();
                if (user != null && user.getAccount() != null && user.getAccount().length() == 32) {
                    isRobot = true;
                }
            }
            AddStudentActivity.startActivity(mContext, mCompanyId, iMemberDetailView.getDepartId(), mUid, isRobot);
        } else if (position == 1) {//删除
            onLeave();
        }
    }

    /**
     * The Integer emitted is the send result of the delete call, not the server's answer. A
     * nonzero code is shown at once; the real outcome comes through leaveResponse.
     */
    private void onLeave() {
        iMemberDetailView.showLoadding();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                UserInfo user = UserInfoDBManager.getInstance(mContext).queryByUid(mUid);
                final DeleteCompanyMember data = new DeleteCompanyMember();
                // The request carries -1 as the source department id, plus the company id and a
                // one-element member list holding mUid.
                data.setSrcDeptId(-1);
                data.setCompanyId(mCompanyId);
                ArrayList<Integer> list = new ArrayList<>();
                list.add(mUid);
                data.setMembers(list);
                // The user record is read fresh here, not taken from mMember, so a robot is
                // detected only if its user info is in the local user table.
                if (user != null && user.getAccount() != null && user.getAccount().length() == 32) {
                    return NetApi.getInstance().deleteCompanyRobots(data, getSeq(data));
                }
                return NetApi.getInstance().deleteCompanyMembers(data, getSeq(data));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                iMemberDetailView.hideLoadding();
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 查询权限
     */
    private void queryPermission() {
        iMemberDetailView.showLoadding();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Log.i("BasePresenter", "companyId:" + mCompanyId + " uid:" + mUid);
                // The permission value is not returned here; it arrives in
                // queryPermissionResponse, which sets isEnabled and the icon.
                return NetApi.getInstance().queryCompanyMemberPermission(mCompanyId, mUid, getSeq());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                iMemberDetailView.hideLoadding();
                if (integer != 0) {
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 设置权限
     *
     * @param permission 权限
     */
    private void setPermission(final int permission) {
        iMemberDetailView.showLoadding();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The current user's id is sent as the operator, and mUid as the member whose
                // permission changes.
                return NetApi.getInstance().setCompanyMemberPermission(Constant.UID, mCompanyId, mUid, permission, getSeq());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                iMemberDetailView.hideLoadding();
                if (integer != 0) {
                    // A nonzero code means the request was not sent, so the optimistic flip from
                    // clickCheckBox is undone. For example, isEnabled went from 0 to 1, and this
                    // flip returns it to 0 with the off icon.
                    flipCheckBox();
                    showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    public void clickCheckBox() {
        // The switch flips before the server answers. On failure, flipCheckBox flips isEnabled
        // and the icon back.
        flipCheckBox();
        // Sends 511 when the switch is now on and 0 when it is off; starting from off, isEnabled
        // becomes 1 and 511 is sent.
        setPermission(isEnabled == 1 ? 511 : 0);
    }

    private void flipCheckBox() {
        // Toggles between 1 and 0 and redraws the icon, so two calls leave the state where it was.
        isEnabled = isEnabled == 1 ? 0 : 1;
        iMemberDetailView.getCheckBox()
                .setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    public void showPopWindow(View v) {
        // A popup that is already showing is left alone, so the dimming and show are not applied
        // twice.
        if (mUserPopupWindow != null && !mUserPopupWindow.isShowing()) {
            KeyboardUtil.hideSoftInput((Activity) mContext);
            //设置背景颜色变暗
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mUserPopupWindow.show(v);
        }
    }

    /**
     * Must run before the popup actions, permission calls and getUserInfoRequest, because they all
     * read the mUid and mCompanyId set here.
     */
    public void initData(int companyId, int uid) {
        mUid = uid;
        mCompanyId = companyId;
        mMember = MemberDBManager.getInstance(mContext).queryByMemberUId(mCompanyId, mUid);
        // A robot has no row in the member table, so a DBMember of type 1 is built from its robot
        // record. Its user info comes from the robot, or else from the user table.
        if (mMember == null) {
            DBCompanyRobot robot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(companyId, uid);
            if (robot != null) {
                mMember = new DBMember();
                mMember.setName(robot.getName());
                mMember.setUid(robot.getRobotUid());
                mMember.setCompanyId(robot.getCompanyId());
                mMember.setId(robot.getId());
                mMember.setType(1);
                UserInfo userInfo = robot.getUserInfo();
                if (userInfo == null) {
                    userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(uid);
                }
                if (userInfo != null) {
                    mMember.setAvrId((int) userInfo.getAvatarId());
                    mMember.setUserType(userInfo.getType());
                    mMember.setUserInfo(userInfo);
                }
            }
        }
        UserInfo info = UserInfoDBManager.getInstance(mContext).queryByUid(uid);
        // When the user is not stored locally, a fetch is requested and the view is first
        // initialised with a null info.
        if (info == null) {
            //请求个人信息
            DataManager.getInstance(mContext).getCompanyUserInfo(uid, getSeq());
        }
        iMemberDetailView.initView(mMember, info);

        // For other users, the friend table decides whether the friend button shows. When a friend
        // record exists, it replaces info in a second initView call.
        if (uid != Constant.UID) {
            //非本人时, 根据是否为好友设置按钮显示
            UserInfo mUserInfo = FriendDBManager.getInstance(mContext).queryByUid(uid);
            iMemberDetailView.setFriendButtonVisible(mUserInfo != null);
            iMemberDetailView.initView(mUserInfo != null ? mUserInfo : info);
        }

        // The right button shows only when the company permission is 1 and the member is not the
        // user. If the company info or the button is missing, its visibility is left unchanged.
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(mCompanyId);
        ImageView rightView = iMemberDetailView.getRightBtn();
        if (companyInfo != null && rightView != null) {
            if (companyInfo.getPermission() == 1) {
                rightView.setVisibility(uid != Constant.UID ? View.VISIBLE : View.GONE);
            } else {
                rightView.setVisibility(View.GONE);
            }
        }

        RelativeLayout permissionBar = iMemberDetailView.getPermissionBar();
        //如果是启用权限的话才显示权限设置，否则不显示
        if (permissionBar != null && companyInfo != null && companyInfo.getPermission() != 1) {
            permissionBar.setVisibility(View.GONE);
        } else if (uid != Constant.UID && info != null && info.getAccount() != null && info.getAccount().length() != 32) {
            //获取权限
            queryPermission();
        }
        // Runs on every initData, even when a user info fetch was already sent above.
        getUserInfoRequest();
    }

    /**
     * 请求用户信息
     */
    public void getUserInfoRequest() {
        Log.i("BasePresenter", "getUserInfoRequest");
        // 获取DB中的用户信息
        UserInfo info = UserInfoDBManager.getInstance(mContext).queryByUid(mUid);
        // The seq is taken before it is known whether a request goes out. When there is no local
        // user, or its uid is 0 or less, removeKey is called with it instead of sending.
        long seq = getSeq();
        // Only a locally stored user with a positive uid is refreshed from the server.
        if (info != null && info.getUid() > 0) {
            // 存在，则从服务器更新用户信息
            List<Integer> list = new ArrayList<>();
            list.add(info.getUid());
            BroadcastManager.getUserInfoRequest(mContext, list, seq);
        } else {
            removeKey(seq);
        }
    }

    /**
     * 发送好友请求
     *
     * @param friendid 好友ID
     */
    public void addFriend(final long friendid) {
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                RequestBeFriend requestBeFriend = new RequestBeFriend();
                requestBeFriend.setUid((int) friendid);
                requestBeFriend.setDesc(mContext.getString(R.string.friend_add_request));
                // Uses a seq from AndroidUtil instead of this presenter's getSeq, and shows a
                // nonzero send code as a toast rather than a dialog.
                return NetApi.getInstance().onRequestBeFriend(requestBeFriend, AndroidUtil.getSEQ());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                iMemberDetailView.hideLoadding();
                if (integer != 0) {
                    ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 用户信息回复
     *
     * @param result   返回码
     * @param userList User集合
     * @param seq      返回seq
     */
    public void getUserInfoResponse(int result, List<UserInfo> userList, long seq) {
        Log.i("BasePresenter", "getDBUserInfoResponse, seq=" + seq);
        // Replies are dropped once the screen is finishing, or when the seq is not in mSeqMap, so
        // only this presenter's own requests update the view.
        if (isFinishing()) {
            return;
        }
        if (!mSeqMap.containsKey(seq)) {
            return;
        }
        if (userList != null && !userList.isEmpty()) {
            // Only the first user in the list is used, which matches the single uid that
            // getUserInfoRequest asks for.
            UserInfo info = userList.get(0);
            iMemberDetailView.initView(info);
        } else {
            // A null or empty list is reported as a failure, with the message for the result code.
            iMemberDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 离开企业回复
     *
     * @param response JniResponse
     */
    public void leaveResponse(JniResponse response) {
        // If getObject returns null for the seq, the reply is not for a request this presenter
        // tracks, and it is ignored.
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        iMemberDetailView.hideLoadding();
        if (response.getResult() == 0) {
            // On success, the member row is removed from the local member table before the view is
            // told.
            MemberDBManager.getInstance(mContext).deleteByMemberId(mUid, mCompanyId);
            iMemberDetailView.onSuccess();
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 查询权限回复
     *
     * @param response JniResponse
     */
    public void queryPermissionResponse(JniResponse response) {
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        Log.i("BasePresenter", response.toString());
        iMemberDetailView.hideLoadding();
        if (response.getResult() == 0) {
            // The reply object is cast to Integer. Only 511 turns the switch on; any other value
            // turns it off.
            int type = (Integer) response.getObj();
            isEnabled = type == 511 ? 1 : 0;
            iMemberDetailView.getCheckBox().setImageResource(isEnabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 设置权限回复
     *
     * @param response JniResponse
     */
    public void setPermissionResponse(JniResponse response) {
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        iMemberDetailView.hideLoadding();
        // A failure on the server side undoes the optimistic toggle from clickCheckBox, the same
        // way a failed send does in setPermission.
        if (response.getResult() != 0) {
            flipCheckBox();
            showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }
}
