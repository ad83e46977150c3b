/*
 * Drives the student detail screen. It fills the view from the local member and robot tables,
 * offers an edit/delete popup, and invites, binds and unbinds the student's parents. Each network
 * request goes out through NetApi with a seq from getSeq, which can also hold an object. The reply
 * arrives later through one of the response methods, which looks up that object and removes the
 * seq. Inviting a parent is a chain of calls: showDialog, inviteStudentParent, updateUserInfo,
 * addParentToCompany, addMemberResponse when the parent is new, bindParentToStudent, and finally a
 * parent reload through queryParent and handParentResponse. The isRobot field is shared state:
 * query and onLeave set it, and the edit action reads it.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.BindStudent;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.net.StudentParent;
import com.veldevel.net.UnBindStudent;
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
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The casts to Activity and StudentDetailActivity require the context passed in to be the
 * StudentDetailActivity.
 */
public class StudentDetailPresenter extends BasePresenter {

    private IStudentDetailView iStudentDetailView;
    /**
     * Bottom popup with two items, edit and delete, built once in the constructor.
     */
    private CommBottomPopWindow<String> mUserPopupWindow;
    /**
     * Invite-by-phone dialog. showDialog creates it lazily, and handResponse dismisses it after a
     * successful request.
     */
    private RemindDialog mRemarkDialog;
    private MemberDBManager memberDBManager;
    /**
     * True when the shown student's account has 32 characters, which marks a robot. query and
     * onLeave set it, and doWhich passes it on to AddStudentActivity.
     */
    private boolean isRobot = false;
    /**
     * The popup is built here, so showPopWindow can rely on it being non-null.
     */
    public StudentDetailPresenter(Context context, IStudentDetailView view) {
        super(context);
        this.iStudentDetailView = view;
        memberDBManager = MemberDBManager.getInstance(context);
        initPopupWindow();
    }

    /**
     * The order in which items are added fixes their positions: edit is 0 and delete is 1, which
     * doWhich relies on.
     */
    private void initPopupWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> list = new ArrayList<>();
            list.add(mContext.getString(R.string.baby_school_classes_student_edit));
            list.add(mContext.getString(R.string.delete_member_item));
            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(list));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.7 dimming that showPopWindow applies, whichever way the popup
                    // closes.
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isChecked) {
                    // The action is dispatched before the popup is dismissed, so the dismiss
                    // listener restores the screen alpha after the action has started.
                    doWhich(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }

    }

    /**
     * Position 0 opens AddStudentActivity with the company, department and student uid plus the
     * current isRobot value. Position 1 removes the student. Any other position is ignored.
     */
    private void doWhich(int position) {
        if (position == 0) {
            AddStudentActivity.startActivity(mContext, iStudentDetailView.getCompanyId(),
                    iStudentDetailView.getDepartId(), iStudentDetailView.getUId(),isRobot);
        } else if (position == 1) {
            onLeave();
        }
    }

    /**
     * Runs on an io thread and chooses between two requests. A robot account is detached from the
     * class by modifying the company device, and any other account is deleted as a company member.
     * The Integer returned is only the send result; a non-zero value is shown as an error here,
     * and the outcome that counts arrives in leaveResponse.
     */
    private void onLeave() {
        iStudentDetailView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // Looks up the account in the local user table. With no row or no account, the
                // code falls through to the ordinary member delete.
                UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(iStudentDetailView.getUId());
                DeleteCompanyMember m = new DeleteCompanyMember();
                m.setCompanyId(iStudentDetailView.getCompanyId());
                m.setSrcDeptId(iStudentDetailView.getDepartId());
                ArrayList<Integer> members = new ArrayList<>();
                members.add(iStudentDetailView.getUId());
                m.setMembers(members);
                // Reset before the check, so a flag left over from an earlier student can't
                // survive.
                isRobot = false;
                if (userInfo != null && userInfo.getAccount() != null) {
                    // 32-character accounts belong to robots
                    if (userInfo.getAccount().length() == 32) {
                        isRobot = true;
                        CompanyDevice mRobot = new CompanyDevice();
                        DBCompanyRobot robot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(iStudentDetailView.getCompanyId(),
                                iStudentDetailView.getUId());
                        // The subtype is overwritten in order: first the user type, then the robot
                        // row's type, then the type of the robot row's own user info if that
                        // exists. The last source present wins; with a robot row but no user info
                        // inside it, the row's type is kept.
                        mRobot.setSubType(userInfo.getType());
                        mRobot.setType(1);
                        mRobot.setUid(iStudentDetailView.getUId());
                        mRobot.setCompanyId(iStudentDetailView.getCompanyId());
                        if (robot != null) {
                            mRobot.setName(robot.getName());
                            mRobot.setSubType(robot.getType());
                            UserInfo info = robot.getUserInfo();
                            if (info != null) {
                                mRobot.setSubType(info.getType());
                            }
                        }
                        // Department 0 takes the robot out of the class. leaveResponse writes the
                        // same value into the local robot row.
                        mRobot.setDepartId(0);
                        // The robot row (or, with none, the device) is stored against the seq so
                        // that leaveResponse can update it through getObject.
                        return NetApi.getInstance().modifyCompanyDevice(mRobot, getSeq(robot != null ? robot : mRobot));
                    }
                }
                // The stored delete request only marks the seq as this presenter's; on success
                // leaveResponse deletes the local member row using the view's ids.
                return NetApi.getInstance().deleteCompanyMembers(m, getSeq(m));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        iStudentDetailView.hideLoadding();
                        if (integer != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * Fills the screen from the member row for this student in this department, or from a robot
     * row turned into a member by getRobot. Each TextView is null-checked, so a layout may leave
     * any of them out.
     */
    public void query() {
        DBMember mainMember = memberDBManager.queryByMemberUId(iStudentDetailView.getCompanyId()
                , iStudentDetailView.getUId(), iStudentDetailView.getDepartId());
        if (mainMember == null) {
            mainMember = getRobot();
        }
        if (mainMember != null) {
            TextView mainName = iStudentDetailView.getMainName();
            TextView studentName = iStudentDetailView.getStudentName();
            TextView account = iStudentDetailView.getAccount();
            TextView className = iStudentDetailView.getClassName();
            TextView studentNo = iStudentDetailView.getStudentNo();
            if (mainName != null) {
                mainName.setText(mainMember.getName());
            }
            if (studentName != null) {
                studentName.setText(mainMember.getName());
            }
            UserInfo userInfo = mainMember.getUserInfo();
            if (userInfo != null) {
                if (account != null) {
                    account.setText(userInfo.getAccount());
                }
                // Avatar choice. Ordinary accounts get the default icon. A robot gets an icon
                // chosen by its type, but any department id above 0 replaces it with the fixed
                // robot icon: with department 3 the result is R.mipmap.jiqiren whatever the type
                // is.
                int avatarId = R.mipmap.avatar_default_icon;
                isRobot = false;
                if (userInfo.getAccount() != null && userInfo.getAccount().length() == 32) {
                    isRobot = true;
                    avatarId = MatchUtil.getRobotIcon(userInfo.getType());
                    if (iStudentDetailView.getDepartId() > 0) {
                        avatarId = R.mipmap.jiqiren;
                    }
                }
                NewBitmapManager.loadBitmapForAvatar(mContext, userInfo.getUid(), userInfo.getAvatarId(), avatarId,
                        iStudentDetailView.getLogo(), true);
            }
            if (className != null) {
                className.setText(iStudentDetailView.getClassesName());
            }
            if (studentNo != null) {
                studentNo.setText(String.valueOf(mainMember.getStudentNo()));
            }
            // Any permission other than 5 hides part of the view. getRobot sets permission 2, so a
            // robot always takes this branch.
            if (mainMember.getPermission() != 5) {
                iStudentDetailView.hideView();
            }
            DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(iStudentDetailView.getCompanyId());
            if (companyInfo != null) {
                // The right button is hidden only when all of these hold: the member has
                // permission 6, the company permission is not 1, and the member is not the
                // logged-in user (Constant.UID).
                if (mainMember.getPermission() == 6) {
                    if (companyInfo.getPermission() != 1) {
                        if (mainMember.getUid() != Constant.UID) {
                            iStudentDetailView.getRightBtn().setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Runs whether or not a member was found. When the company row and the right button both
        // exist, a non-admin viewer loses both the right button and the invite button.
        DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(iStudentDetailView.getCompanyId());
        ImageView ivRight = iStudentDetailView.getRightBtn();
        if (companyInfo != null && ivRight != null) {
            if (!iStudentDetailView.isAdmin()) {
                ivRight.setVisibility(View.GONE);
                iStudentDetailView.getInviteBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a DBMember from the robot row for this company and uid, with permission 2 and the
     * view's department. The student number is never set. Returns null when no robot row exists.
     */
    public DBMember getRobot() {
        DBMember member = null;
        DBCompanyRobot robot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(iStudentDetailView.getCompanyId(),
                iStudentDetailView.getUId());
        if (robot != null) {
            member = new DBMember();
            member.setName(robot.getName());
            member.setDepartmentId(iStudentDetailView.getDepartId());
            member.setPermission(2);
            member.setUserInfo(robot.getUserInfo());
            member.setUid(robot.getRobotUid());
            member.setCompanyId(iStudentDetailView.getCompanyId());
        }
        return member;
    }

    /**
     * Only sends the request; the list arrives in handParentResponse. A non-zero send result
     * empties the list straight away and shows the error.
     */
    public void queryParent() {
        int ret = NetApi.getInstance().getStudentParent(iStudentDetailView.getUId(), getSeq());
        if (ret != 0) {
            List<DBMember> datas = new ArrayList<>();
            iStudentDetailView.setAdapter(datas);
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        }
    }

    /**
     * Hides the keyboard, then turns the typed account into a uid on an io thread. The account
     * type comes from StringUtil.getAccountType.
     */
    public void inviteStudentParent(String phone) {
        KeyboardUtil.hideSoftInput((StudentDetailActivity) mContext);
        mDisposable.add(Flowable.just(phone).map(new Function<String, GetUID>() {
            @Override
            public GetUID apply(String s) throws Exception {
                String type = StringUtil.getAccountType(s);
                BaseAccount baseAccount = new BaseAccount();
                baseAccount.setAccountType(type);
                baseAccount.setAccount(s);
                return NetApi.getInstance().onGetAccountUId(baseAccount);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUID>() {
                    @Override
                    public void accept(GetUID i) throws Exception {
                        // On result 0 with a uid above 0, a user info request goes out under a new
                        // seq, and updateUserInfo accepts only that seq. Result 0 with a uid of 0
                        // or less ends here without any message.
                        Log.i("BasePresenter", "i=" + i);
                        if (i.getResult() != 0) {
                            iStudentDetailView.onFailed(ErrorMsgManager.getString(mContext, i.getResult()));
                        } else if (i.getResult() == 0) {
                            if (i.getUid() > 0) {
                                List<Integer> uids = new ArrayList<>();
                                uids.add(i.getUid());
                                BroadcastManager.getUserInfoRequest(mContext, uids, getSeq());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any exception in the lookup is reported with one fixed error string
                        // rather than a server code.
                        Log.i("BasePresenter", "inviteStudentParent error=" + throwable);
                        iStudentDetailView.onFailed(mContext.getString(R.string.error_msg_410010));
                    }
                }));
    }

    /**
     * Reuses an existing membership: first in this department, then at company level, but only
     * with permission 1. Otherwise the parent is added to the department with permission 4. For
     * an existing membership a result of 0 leads straight to binding in the subscriber; a newly
     * added parent is bound in addMemberResponse.
     */
    public void addParentToCompany(final UserInfo userInfo) {
        // A one-element array lets the anonymous mapper set the flag and the subscriber read it.
        // The write happens on the io thread before the item is emitted to the main thread.
        final boolean[] added = new boolean[1];
        mDisposable.add(Flowable.just(userInfo).map(new Function<UserInfo, GetUID>() {
            @Override
            public GetUID apply(UserInfo userInfo) throws Exception {
                GetUID i = new GetUID();
                DBMember mainMember = memberDBManager.queryByMemberUId(iStudentDetailView.getCompanyId(),
                        userInfo.getUid(), iStudentDetailView.getDepartId());
                // Lookup order: first a membership in this department, then a company-level one,
                // which counts only with permission 1.
                if (mainMember == null) {
                    mainMember = memberDBManager.queryByMemberUId(iStudentDetailView.getCompanyId(),
                            userInfo.getUid());
                    if (mainMember != null) {
                        if (mainMember.getPermission() != 1) {
                            mainMember = null;
                        }
                    }
                }
                if (mainMember == null) {
                    AddCompanyMember companyMember = new AddCompanyMember();
                    companyMember.setCompanyId(iStudentDetailView.getCompanyId());
                    companyMember.setDepartmentId(iStudentDetailView.getDepartId());
                    ArrayList<CompanyMember> members = new ArrayList<>();
                    CompanyMember member = new CompanyMember();
                    member.setUid(userInfo.getUid());
                    member.setPermission(4);
                    member.setDepartmentId(iStudentDetailView.getDepartId());
                    member.setCompanyId(iStudentDetailView.getCompanyId());
                    member.setName(userInfo.getNickname());
                    members.add(member);
                    companyMember.setMembers(members);
                    // This row is stored against the seq. addMemberResponse saves it locally and
                    // binds its uid, so the new parent is bound only after the server confirms the
                    // add.
                    DBMember mDBMember = new DBMember();
                    mDBMember.setCompanyId(iStudentDetailView.getCompanyId());
                    mDBMember.setUid(userInfo.getUid());
                    mDBMember.setUserInfo(userInfo);
                    mDBMember.setDepartmentId(iStudentDetailView.getDepartId());
                    mDBMember.setPermission(member.getPermission());
                    mDBMember.setName(userInfo.getNickname());
                    mDBMember.setUserType(userInfo.getType());
                    added[0] = true;
                    // Only the send result: 0 here means the request went out, not that the member
                    // was added.
                    i.setResult(NetApi.getInstance().addCompanyMembers(companyMember, getSeq(mDBMember)));
                } else {
                    i.setResult(0);
                }
                i.setUid(userInfo.getUid());
                return i;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUID>() {
                    @Override
                    public void accept(GetUID i) throws Exception {
                        Log.i("BasePresenter", "i=" + i);
                        if (i.getResult() != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, i.getResult()));
                        } else if (!added[0]) {
                            bindParentToStudent(i.getUid());
                        }
                    }
                }));
    }

    /**
     * Links the parent to this student with relationship 1, with the logged-in user as the acting
     * uid. The loading indicator is shown only when the send succeeds, and the error branch has
     * nothing to hide.
     */
    public void bindParentToStudent(int parentUid) {
        BindStudent student = new BindStudent();
        student.setCompanyId(iStudentDetailView.getCompanyId());
        student.setDeptId(iStudentDetailView.getDepartId());
        student.setStudentUid(iStudentDetailView.getUId());
        student.setParentUid(parentUid);
        student.setRelationship(1);
        student.setUid(Constant.UID);
        int ret = NetApi.getInstance().bindStudentParent(student, getSeq(student));
        if (ret != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        } else {
            iStudentDetailView.showLoadding();
        }
    }

    /**
     * On success, closes the invite dialog if it exists, hides the keyboard and reloads the parent
     * list. On failure the dialog stays open so the input can be corrected.
     */
    public void handResponse(JniResponse response) {
        iStudentDetailView.hideLoadding();
        int result = response.getResult();
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            if (mRemarkDialog != null) {
                mRemarkDialog.dismiss();
            }
            KeyboardUtil.hideSoftInput((StudentDetailActivity) mContext);
            queryParent();
        }
    }

    /**
     * Uses the same member lookup as addParentToCompany. A parent with no matching member row is
     * dropped from the list, and a null or empty list gives an empty adapter.
     */
    public void getParent(List<StudentParent> parentList) {
        List<DBMember> datas = new ArrayList<>();
        if (parentList != null) {
            if (!parentList.isEmpty()) {
                for (StudentParent s : parentList) {
                    DBMember mDBMember = null;
                    mDBMember = memberDBManager.queryByMemberUId(iStudentDetailView.getCompanyId()
                            , s.getUid(), iStudentDetailView.getDepartId());
                    if (mDBMember == null) {
                        mDBMember = memberDBManager.queryByMemberUId(iStudentDetailView.getCompanyId()
                                , s.getUid());
                        if (mDBMember != null) {
                            if (mDBMember.getPermission() != 1) {
                                mDBMember = null;
                            }
                        }
                    }
                    if (mDBMember != null) {
                        UserInfo userInfo = mDBMember.getUserInfo();
                        if (userInfo != null) {
                            String phone = userInfo.getTel();
                            if (!TextUtils.isEmpty(phone)) {
                                // Masks characters 3 to 6 of the phone. For 13812345678, the
                                // substring is 1234 and the label becomes "Name:  138****5678".
                                // replaceAll treats that substring as a regex and replaces every
                                // place it occurs.
                                mDBMember.setName(String.format("%s:  %s", mDBMember.getName(), phone.replaceAll(phone.substring(3, 7), "****")));
                            }
                        }
                        datas.add(mDBMember);
                    }
                }
            }
        }
        iStudentDetailView.setAdapter(datas);
    }

    /**
     * The seq is released before the result is checked, so it is freed on failure too. The object
     * is cast to a list of StudentParent without checking its type.
     */
    public void handParentResponse(JniResponse response) {
        iStudentDetailView.hideLoadding();
        int result = response.getResult();
        removeKey(response.getSeq());
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            List<StudentParent> list = (List<StudentParent>) response.getObj();
            getParent(list);
        }
    }

    /**
     * The dialog is built once. Input is held to 20 by the LengthLimitTextWatcher. The hint and
     * text are reset on every show, so an earlier entry never shows up again.
     */
    public void showDialog() {
        if (mRemarkDialog == null) {
            mRemarkDialog = new RemindDialog(mContext);
            mRemarkDialog.getTitleTextView().setVisibility(View.VISIBLE);
            mRemarkDialog.getTitleTextView().setTextSize(14f);
            mRemarkDialog.getTitleTextView().setText(mContext.getString(R.string.baby_school_classes_parent_invite));
            mRemarkDialog.getMessageTextView().setVisibility(View.GONE);
            mRemarkDialog.getInputBox().setVisibility(View.VISIBLE);
            mRemarkDialog.getInputBox().addTextChangedListener(new LengthLimitTextWatcher(mRemarkDialog.getInputBox(),20));
            mRemarkDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = mRemarkDialog.getInputBox().getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        inviteStudentParent(content);
                    } else {
                        // Empty input gives a prompt and leaves the dialog open.
                        iStudentDetailView.onFailed(R.string.baby_school_classes_parent_invite_by_phone);
                    }
                }
            });
        }
        mRemarkDialog.getInputBox().setHint(mContext.getString(R.string.baby_school_classes_parent_invite_by_phone));
        mRemarkDialog.getInputBox().setText("");
        mRemarkDialog.show();
    }

    /**
     * Mirrors bindParentToStudent without a relationship. On success handunBindParentResponse
     * reloads the parent list.
     */
    public void unbindParent(int parentUid) {
        UnBindStudent student = new UnBindStudent();
        student.setCompanyId(iStudentDetailView.getCompanyId());
        student.setDeptId(iStudentDetailView.getDepartId());
        student.setStudentUid(iStudentDetailView.getUId());
        student.setParentUid(parentUid);
        student.setUid(Constant.UID);
        int ret = NetApi.getInstance().unbindStudentParent(student, getSeq(student));
        if (ret != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, ret));
        } else {
            iStudentDetailView.showLoadding();
        }
    }

    /**
     * The seq is removed whatever the result; only success reloads the parents.
     */
    public void handunBindParentResponse(JniResponse response) {
        iStudentDetailView.hideLoadding();
        removeKey(response.getSeq());
        int result = response.getResult();
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            queryParent();
        }
    }

    /**
     * Does nothing while the popup is already showing. Otherwise it hides the keyboard and dims
     * the screen to 0.7, and the dismiss listener sets it back to 1.
     */
    public void showPopWindow(View v) {
        if (mUserPopupWindow != null) {
            if (!mUserPopupWindow.isShowing()) {
                KeyboardUtil.hideSoftInput((Activity) mContext);
                ScreenUtil.setAlpha((Activity) mContext, 0.7f);
                mUserPopupWindow.show(v);
            }
        }
    }

    public void leaveResponse(JniResponse response) {
        // Only a seq that still has a stored object is handled, so replies to other requests, or a
        // reply that arrives twice, are ignored.
        Object object = getObject(response.getSeq());
        if (response != null && object != null) {
            removeKey(response.getSeq());
            iStudentDetailView.hideLoadding();
            if (response.getResult() == 0) {
                // 155: company device modified (robot moved out of the class)
                if (response.getCmd() == 155) {
                    if (object instanceof DBCompanyRobot) {
                        DBCompanyRobot robot = (DBCompanyRobot) object;
                        robot.setDepartId(0);
                        CompanyRobotDBManager.getInstance(mContext).update(robot);
                    }
                } else {
                    Log.i("BasePresenter", "delete member ret:" + MemberDBManager.getInstance(mContext)
                            .deleteByMemberId(iStudentDetailView.getUId(), iStudentDetailView.getDepartId(),
                            iStudentDetailView.getCompanyId()));
                }
                // After either branch, the view is told it succeeded and the company data is
                // queried again, reusing the reply's seq.
                iStudentDetailView.onSuccess();
                DataManager.getInstance(mContext).queryCompany(response.getSeq());
            } else {
                showMsgDialog(ErrorMsgManager.getString(mContext, response.getResult()));
            }
        }
    }

    /**
     * Handles only seqs this presenter still holds, and removes each one first so it is handled
     * once. Every returned user goes to addParentToCompany, and an empty list ends silently.
     */
    public void updateUserInfo(int result, List<UserInfo> userInfoList, long seq) {
        if (containKey(seq)) {
            removeKey(seq);
            if (result == 0) {
                if (userInfoList == null || userInfoList.isEmpty()) return;
                for (UserInfo userInfo : userInfoList) {
                    addParentToCompany(userInfo);
                }
            } else {
                iStudentDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    /**
     * Loading is hidden before the seq is checked. The stored object must be the DBMember put
     * there by addParentToCompany; it is saved locally and then bound to the student.
     */
    public void addMemberResponse(JniResponse response) {
        iStudentDetailView.hideLoadding();
        Object o = getObject(response.getSeq());
        if (response != null && o != null) {
            removeKey(response.getSeq());
            int result = response.getResult();
            if (result != 0) {
                iStudentDetailView.onFailed(ErrorMsgManager.getString(mContext, result));
            } else {
                DBMember m = (DBMember) o;
                if (m != null) {
                    memberDBManager.update(m);
                    bindParentToStudent(m.getUid());
                }
            }
        }
    }
}
