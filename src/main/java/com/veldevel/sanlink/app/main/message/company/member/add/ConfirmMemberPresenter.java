/*
 * Drives the confirm step of adding people to a company department: it loads the chosen candidates
 * into one of three lists, checks their names, sends the add or modify request and finishes after
 * the server answers. queryMember fills dbMembers from existing member records, queryFriend fills
 * dbFriends from friend records, and queryDbUser fills dbUserInfos from local tables before asking
 * for fresh user info, which handUserInfo loads when it arrives. addCompanyMember turns dbFriends
 * or dbUserInfos into a request and rebuilds dbMembers; handAddMember then stores dbMembers
 * locally and may offer the permission dialog, whose outcome setPermissionResponse reports.
 * Database and network work runs off the main thread, and view callbacks run on it.
 */
package com.veldevel.sanlink.app.main.message.company.member.add;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * The three lists are shared by every step, so which one has been filled decides what checkName,
 * addCompanyMember and showPermissionDialog act on.
 */
public class ConfirmMemberPresenter extends BasePresenter {
    private IConfirmMemberView mView;
    private FriendDBManager iFriend;
    private CompanyDBManager iCompany;
    private MemberDBManager memberDBManager;
    private UserInfoDBManager userInfoDBManager;
    private List<UserInfo> dbFriends;
    private List<DBMember> dbMembers;
    private List<UserInfo> dbUserInfos;
    /**
     * Return code of the latest modifyCompanyMember call in addCompanyMemberFromCompany, -1 until
     * one has run.
     */
    private int result = -1;
    private Dialog mDialog;
    private boolean isChecked = false;
    /**
     * Keeps isChecked in step with whatever checkbox this listener is attached to.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            isChecked = checked;
        }
    };
    /**
     * Requests permission value 511 for the first entry of dbUserInfos, the same request the
     * dialog's confirm button sends.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setPermission(511);
        }
    };

    /**
     * The lists start empty so that the check and add methods can iterate them before any query
     * has run.
     */
    public ConfirmMemberPresenter(Context context, IConfirmMemberView view) {
        super(context);
        this.mView = view;
        iFriend = FriendDBManager.getInstance(context);
        iCompany = CompanyDBManager.getInstance(context);
        memberDBManager = MemberDBManager.getInstance(mContext);
        userInfoDBManager = UserInfoDBManager.getInstance(mContext);
        dbFriends = new ArrayList<>();
        dbMembers = new ArrayList<>();
        dbUserInfos = new ArrayList<>();
    }

    public void queryMember(final int companyId, final int deptId, boolean isInfo, final ArrayList<Integer> uidList) {
        // Negative ids or a null list mean nothing is loaded and the view gets no callback.
        if (companyId < 0 || deptId < 0 || uidList == null) {
            return;
        }
        // Flowable.empty() carries no items, so the lookups run in doOnSubscribe on an io thread
        // and completion hands the list to the view on the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                for (Integer uid : uidList) {
                    // Uids with no record in this company and department are skipped; results are
                    // appended to dbMembers, which is not cleared here.
                    DBMember member = memberDBManager.queryByMemberUId(companyId, uid, deptId);
                    if (member == null) {
                        continue;
                    }
                    dbMembers.add(member);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mView.setMemberList(dbMembers);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe());
    }

    public void queryFriend(final ArrayList<Integer> uidList) {
        if (uidList == null) {
            return;
        }
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                for (Integer uid : uidList) {
                    UserInfo friend = iFriend.queryByUid(uid);
                    if (friend == null) {
                        continue;
                    }
                    // When a friend has a remark, it replaces the nickname on the loaded object,
                    // so the view shows the remark; friends without one keep their nickname.
                    String remark = friend.getRemark();
                    if (!TextUtils.isEmpty(remark)) {
                        friend.setNickname(remark);
                    }
                    dbFriends.add(friend);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mView.setFriendList(dbFriends);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).subscribe());
    }

    /**
     * 检测中文名称
     */
    public int checkName() {
        // Only the first non-empty list is checked, in the order friends, members, users. Each
        // entry can return at once: 0 for an empty name or one StringUtil.isOnlyChinese rejects, 1
        // for an accepted name longer than four characters, and -1 means every entry passed or all
        // lists were empty. For example, accepted names of lengths 3 and then 6 give 1 at the
        // second entry, while a rejected first name gives 0 without looking further.
        if (dbFriends != null && !dbFriends.isEmpty()) {
            for (UserInfo info : dbFriends) {
                if (info == null) continue;
                // For friends the remark is preferred and the nickname is the fallback; members
                // use their name and users their nickname.
                String nickname = info.getRemark();
                if (TextUtils.isEmpty(nickname)) {
                    nickname = info.getNickname();
                }
                if (!StringUtil.isOnlyChinese(nickname) || TextUtils.isEmpty(nickname)) {
                    return 0;
                }
                if (StringUtil.isOnlyChinese(nickname) && nickname != null && nickname.length() > 4) {
                    return 1;
                }
            }
        } else if (dbMembers != null && !dbMembers.isEmpty()) {
            for (DBMember member : dbMembers) {
                if (member == null) continue;
                String name = member.getName();
                if (!StringUtil.isOnlyChinese(name) || TextUtils.isEmpty(name)) {
                    return 0;
                }
                if (StringUtil.isOnlyChinese(name) && name != null && name.length() > 4) {
                    return 1;
                }
            }
        } else if (dbUserInfos != null && !dbUserInfos.isEmpty()) {
            for (UserInfo info : dbUserInfos) {
                if (info == null) continue;
                String nickname = info.getNickname();
                if (!StringUtil.isOnlyChinese(nickname) || TextUtils.isEmpty(nickname)) {
                    return 0;
                }
                if (StringUtil.isOnlyChinese(nickname) && nickname != null && nickname.length() > 4) {
                    return 1;
                }
            }
        }
        return -1;
    }

    public void addCompanyMemberFromCompany(final int companyId, final int deptId, final boolean isAddAdmin) {
        // A negative company id ends the flow at once as success, with no request sent.
        if (companyId < 0) {
            mView.onSuccess();
            return;
        }
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Each member is changed in dbMembers and sent to the server in turn; the loop
                // stops at the first null entry.
                for (DBMember dbMember : dbMembers) {
                    if (dbMember == null) {
                        break;
                    }
                    // The admin flag selects permission 2 and type 3, otherwise permission 4 and
                    // type 0; addCompanyMember uses the same pairing.
                    dbMember.setPermission(isAddAdmin ? 2 : 4);
                    dbMember.setType(isAddAdmin ? 3 : 0);
                    ModifyCompanyMember member = new ModifyCompanyMember();
                    member.setCompanyId(companyId);
                    member.setDepartmentId(deptId);
                    member.setTitle(dbMember.getTitle());
                    member.setPermission(isAddAdmin ? 2 : 4);
                    member.setName(dbMember.getName());
                    member.setMemberId(dbMember.getUid());
                    // Each call overwrites result, so doOnComplete sees only the last member's
                    // code.
                    result = NetApi.getInstance().modifyCompanyMember(member, getSeq(member));
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Only a failure is reported here; this path never calls onSuccess.
                if (result != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, result));
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe());
    }

    /**
     * 向服务器发送请求 通知添加成员
     *
     * @param companyId 公司Id
     * @param deptId    部门Id
     * @param whereType 请求成员类型
     * @param isAddAdmin 添加的成员是否要设为管理员
     */
    public void addCompanyMember(final int companyId, final int deptId, final int whereType, final boolean isAddAdmin) {
        if (companyId < 0) {
            mView.onSuccess();
            return;
        }
        // dbMembers is cleared on the calling thread before it is rebuilt, so it ends up holding
        // only the records built for this request, which insertMember later writes.
        dbMembers.clear();
        // Flowable.just(1) only triggers the map on a new thread; the value itself is unused, and
        // the map returns the network call's code.
        mDisposable.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                ArrayList<CompanyMember> companyMembers = new ArrayList<>();
                List<RobotInfo> robotInfos = new ArrayList<>();
                // whereType 3 takes dbFriends and names each member by the friend's remark, and
                // whereType 5 takes dbUserInfos and names each by nickname; any other value sends
                // a request with an empty member list.
                if (whereType == 3) {//好友
                    for (UserInfo info : dbFriends) {
                        if (info == null) continue;
                        CompanyMember newMember = new CompanyMember();
                        newMember.setCompanyId(companyId);
                        newMember.setDepartmentId(deptId);
                        newMember.setPermission(isAddAdmin ? 2 : 4);
                        newMember.setUid(info.getUid());
                        newMember.setName(info.getRemark());
                        companyMembers.add(newMember);
                        // A matching DBMember with the UserInfo attached is kept so that the local
                        // member and user tables can be updated once the server confirms.
                        DBMember member = new DBMember();
                        member.setUid(info.getUid());
                        member.setName(info.getRemark());
                        member.setPermission(isAddAdmin ? 2 : 4);
                        member.setType(isAddAdmin ? 3 : 0);
                        member.setDepartmentId(deptId);
                        member.setCompanyId(companyId);
                        member.setUserInfo(info);
                        dbMembers.add(member);
                    }
                } else if (whereType == 5) {//机器人
                    for (UserInfo info : dbUserInfos) {
                        RobotInfo robot = new RobotInfo();
                        robot.setName(info.getNickname());
                        robot.setDevUid(info.getUid());
                        robotInfos.add(robot);
                        if (info == null) continue;
                        CompanyMember newMember = new CompanyMember();
                        newMember.setCompanyId(companyId);
                        newMember.setDepartmentId(deptId);
                        newMember.setPermission(isAddAdmin ? 2 : 4);
                        newMember.setUid(info.getUid());
                        newMember.setName(info.getNickname());
                        companyMembers.add(newMember);
                        DBMember member = new DBMember();
                        member.setUid(info.getUid());
                        member.setName(info.getNickname());
                        member.setPermission(isAddAdmin ? 2 : 4);
                        member.setType(isAddAdmin ? 3 : 0);
                        member.setDepartmentId(deptId);
                        member.setCompanyId(companyId);
                        member.setUserInfo(info);
                        dbMembers.add(member);
                    }
                }
                AddCompanyMember members = new AddCompanyMember();
                members.setCompanyId(companyId);
                members.setDepartmentId(deptId);
                members.setMembers(companyMembers);
                // getSeq(members) registers this request so that handAddMember can match the
                // server's reply by seq. A non-zero return code is shown as an error right away,
                // and success is reported later through handAddMember.
                return NetApi.getInstance().addCompanyMembers(members, getSeq(members));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * 添加成员回调操作
     *
     * @param response code
     */
    public void handAddMember(JniResponse response) {
        // A response whose seq has no stored object is ignored.
        if (response == null || getObject(response.getSeq()) == null) {
            return;
        }
        // On success insertMember runs in the background while showPermissionDialog runs at once,
        // so the dialog can appear before the rows are written.
        removeKey(response.getSeq());
        if (response.getResult() == 0) {
            insertMember();
            showPermissionDialog();
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * 把添加的使用者插入数据库
     */
    private void insertMember() {
        // Each entry of dbMembers is written through memberDBManager.update, along with its
        // attached UserInfo through userInfoDBManager.update, on an io thread; setGoBack follows
        // on the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                if (dbMembers == null) {
                    return;
                }
                for (DBMember member : dbMembers) {
                    memberDBManager.update(member);
                    UserInfo userInfo = member.getUserInfo();
                    if (userInfo != null) {
                        userInfoDBManager.update(userInfo);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mView.setGoBack();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe());
    }

    /**
     * Applies the edited name to the matching entry and refreshes the view. With no friends, a
     * UserInfo is matched by id in dbUserInfos; otherwise it is matched by uid in dbFriends.
     * Nickname and remark are both set because addCompanyMember reads the remark for friends and
     * the nickname for robots.
     */
    public void handConfirmName(Object item, String name) {
        if (item instanceof UserInfo) {
            UserInfo info = (UserInfo) item;
            if (dbFriends.isEmpty()) {
                for (UserInfo dbUserInfo : dbUserInfos) {
                    if (dbUserInfo != null && dbUserInfo.getId() == info.getId()) {
                        dbUserInfo.setNickname(name);
                        dbUserInfo.setRemark(name);
                        break;
                    }
                }
                mView.setUserList(dbUserInfos);
            } else {
                for (UserInfo dbFriend : dbFriends) {
                    if (dbFriend == null) {
                        return;
                    }
                    if (dbFriend.getUid() == info.getUid()) {
                        dbFriend.setRemark(name);
                        dbFriend.setNickname(name);
                        break;
                    }
                }
                mView.setFriendList(dbFriends);
            }
        } else if (item instanceof DBMember) {
            // Members are matched by uid, and only the first match is renamed.
            DBMember dbMember = (DBMember) item;
            for (DBMember member : dbMembers) {
                if (member == null) {
                    return;
                }
                if (member.getUid() == dbMember.getUid()) {
                    member.setName(name);
                    break;
                }
            }
            mView.setMemberList(dbMembers);
        } else if (item instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) item;
            for (UserInfo info : dbUserInfos) {
                if (info != null && info.getId() == userInfo.getId()) {
                    info.setNickname(name);
                    info.setRemark(name);
                    break;
                }
            }
            mView.setUserList(dbUserInfos);
        }
    }

    /**
     * Nothing happens for a null or empty list.
     */
    public void queryDbUser(final ArrayList<Integer> uidList) {
        if (uidList == null || uidList.isEmpty()) {
            return;
        }
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // Joins the uids with ',' between them, so [7, 9] becomes 7','9, the form passed
                // to querybyFilter.
                String uids = "";
                for (Integer uid : uidList) {
                    if (!TextUtils.isEmpty(uids)) {
                        uids += ("','");
                    }
                    uids += uid;
                }
                // The friend table is tried first; the general user table is used only if that
                // gives nothing.
                dbUserInfos = FriendDBManager.getInstance(mContext).querybyFilter(uids);
                if (dbUserInfos == null || dbUserInfos.isEmpty()) {
                    dbUserInfos = UserInfoDBManager.getInstance(mContext).querybyFilter(uids);
                }
                // The uid list is registered under a seq and fresh user info is requested;
                // handUserInfo picks up the reply by that seq, while the local results are shown
                // first in doOnComplete.
                BroadcastManager.getUserInfoRequest(mContext, uidList, getSeq(uidList));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mView.setUserList(dbUserInfos);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }).subscribe());
    }

    /**
     * A UserInfo gives its nickname, and a DBMember gives its name or, when that is empty, the
     * friend record's nickname; any other object gives an empty string. The friend lookup runs on
     * the calling thread.
     */
    public String getConfirmName(Object object) {
        String name = "";
        if (object instanceof UserInfo) {
            UserInfo info = (UserInfo) object;
            if (info != null) {
                name = info.getNickname();
            }
        } else if (object instanceof DBMember) {
            DBMember dbMember = (DBMember) object;
            if (dbMember != null) {
                name = dbMember.getName();
                UserInfo friend = FriendDBManager.getInstance(mContext).queryAllByUid(dbMember.getUid());
                if (TextUtils.isEmpty(name) && friend != null) {
                    name = friend.getNickname();
                }
            }
        } else if (object instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) object;
            name = userInfo.getNickname();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getAccount();
            }
        }
        return name;
    }

    /**
     * Replies with a non-zero result or an unknown seq are ignored. The stored uid list is joined
     * as in queryDbUser, and dbUserInfos is reloaded from the user table only, replacing what
     * queryDbUser loaded.
     */
    public void handUserInfo(int result, long seq, List<UserInfo> infos) {
        if (result != 0) return;
        Object object = getObject(seq);
        if (object == null) return;
        ArrayList<Integer> uidList = (ArrayList<Integer>) object;
        String uids = "";
        for (Integer uid : uidList) {
            if (!TextUtils.isEmpty(uids)) {
                uids += ("','");
            }
            uids += uid;
        }
        dbUserInfos = UserInfoDBManager.getInstance(mContext).querybyFilter(uids);
        mView.setUserList(dbUserInfos);
    }

    /**
     * Targets the first entry of dbUserInfos, or uid 0 when the list is empty, under Constant.UID
     * and the view's company id. The seq comes from getSeq() with no object, the reply arrives
     * through setPermissionResponse, and only a non-zero immediate code is reported here.
     */
    private void setPermission(final int permission) {
        int uid = 0;
        if (dbUserInfos != null && !dbUserInfos.isEmpty()) {
            uid = dbUserInfos.get(0).getUid();
        }
        mDisposable.add(Flowable.just(Integer.valueOf(uid))
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer uid) throws Exception {
                        return NetApi.getInstance().setCompanyMemberPermission(Constant.UID, mView.getCompanyId(),
                                uid, permission, getSeq());
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        if (code != 0)
                            mView.onFailed(ErrorMsgManager.getString(mContext, code));
                    }
                }));
    }

    /**
     * Success dismisses the permission dialog if it exists and finishes with onSuccess; failure
     * leaves the dialog open and shows the error.
     */
    public void setPermissionResponse(JniResponse response) {
        if (response == null) return;
        if (response.getResult() == 0) {
            if (mExitDialog != null) {
                mExitDialog.dismiss();
            }
            mView.onSuccess();
        } else {
            mView.onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
        }
    }

    /**
     * Created on first use by showPermissionDialog and reused afterwards, so its message and
     * listeners are set only once.
     */
    private RemindDialog mExitDialog;

    public void showPermissionDialog() {
        // The dialog is offered only when exactly one user was loaded, matching setPermission,
        // which targets only the first entry; with zero or several users the flow ends as success.
        if (dbUserInfos == null || dbUserInfos.isEmpty() || dbUserInfos.size() > 1) {
            mView.onSuccess();
            return;
        }
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.team_member_control_permission_open));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPermission(511);
                }
            });
            mExitDialog.setCancelClickListenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel finishes the flow as success without changing permissions.
                    mView.onSuccess();
                    mExitDialog.dismiss();
                }
            });
            mExitDialog.setRightBtnText(mContext.getString(R.string.team_member_control_permission_open_enabled));
        }
        mExitDialog.show();
    }

}
