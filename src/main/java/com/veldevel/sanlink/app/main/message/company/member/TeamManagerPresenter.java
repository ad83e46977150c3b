/*
 * Drives the team member screen. It loads the company row to decide whether the current user is an
 * administrator, rebuilds a bottom popup menu to match, and loads the robots and members shown in
 * the list. Database and network work runs on background threads through RxJava, and results reach
 * ITeamManagerView on the main thread; each subscription is added to mDisposable. The menu
 * actions, onLeave, leaveResponse and onRefresh all read mCompanyId, so setCompanyId must be
 * called first. Leaving takes two steps: onLeave sends the delete request, and leaveResponse
 * handles the reply when it is delivered.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.message.company.member.add.AddMemberListActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.DepartDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class TeamManagerPresenter extends BasePresenter {
    private ITeamManagerView mView;
    private int mCompanyId;//团队id
    /**
     * Stays false until getCompanyInfo sees permission 1; while it is false, any menu selection
     * leaves the team.
     */
    private boolean isAdmin = false;
    /**
     * Department that queryMember is limited to; null means the whole company.
     */
    private DBDepart depart;

    private MemberDBManager memberDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    private CommBottomPopWindow<String> mUserPopupWindow;
    private DepartDBManager departDBManager;//部门相关信息

    public TeamManagerPresenter(Context context, ITeamManagerView view) {
        super(context);
        mView = view;
        memberDBManager = MemberDBManager.getInstance(mContext);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(mContext);
        departDBManager = DepartDBManager.getInstance(mContext);
        initPopupWindow();
    }

    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
        // Requests the company base info tagged with a sequence from getSeq(); onRefresh repeats
        // the same call with the stored id.
        DataManager.getInstance(mContext).getCompanyBaseInfo(mCompanyId, getSeq());
    }

    private void initPopupWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            // The starting menu holds only the leave entry; getCompanyInfo replaces it once the
            // permission is known.
            final List tmpList = new ArrayList<>();
            tmpList.add(mContext.getString(R.string.team_leave));//离开团队

            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(tmpList));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming applied in showPopWindow whenever the popup closes,
                    // whatever closed it.
                    ScreenUtil.setAlpha((Activity) mContext, 1f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int position, boolean isChecked) {
                    onDoWhich(position);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    private void onDoWhich(int position) {
        // For non-admins the position is ignored, since their menu has one entry. For admins,
        // position 0 is the search-add entry and 1 the add-from-contacts entry, in the order
        // getCompanyInfo adds them; reordering that list would swap these actions.
        if (!isAdmin) {
            onLeave();
        } else {
            if (position == 0) {
                AddMemberListActivity.startActivity((Activity) mContext, mCompanyId, 0, false, 5);
            } else if (position == 1) {
                AddMemberListActivity.startActivity((Activity) mContext, mCompanyId, 0, false, 3, 0);
            }
        }
    }

    /**
     * 显示下部菜单
     */
    public void showPopWindow(View target) {
        // Returns early while the popup is open, so the keyboard and dimming calls aren't
        // repeated.
        if (mUserPopupWindow == null || mUserPopupWindow.isShowing()) {
            return;
        }
        KeyboardUtil.hideSoftInput((Activity) mContext);
        ScreenUtil.setAlpha((Activity) mContext, 0.7f);
        mUserPopupWindow.show(target);
    }

    /**
     * 获取团队信息
     */
    public void getCompanyInfo(final int companyId) {
        // Flowable.just(1) only triggers the map; the query runs on a new thread and its result is
        // handled on the main thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, DBCompanyInfo>() {
            @Override
            public DBCompanyInfo apply(Integer integer) throws Exception {
                CompanyDBManager companyDBManager = CompanyDBManager.getInstance(mContext);
                return companyDBManager.queryByCompanyId(companyId);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DBCompanyInfo>() {
            @Override
            public void accept(DBCompanyInfo info) throws Exception {
                mView.setCompanyInfo(info);
                // Admin means permission 1, and the same test picks the menu entries below, so
                // isAdmin and the menu contents agree after each load.
                isAdmin = info.getPermission() == 1;
                final List tmpList = new ArrayList<>();
                if (info.getPermission() == 1) {
                    tmpList.add(mContext.getString(R.string.add_member_by_search));//搜索添加
                    tmpList.add(mContext.getString(R.string.add_from_contact));//从联系人添加
                } else {
                    tmpList.add(mContext.getString(R.string.team_leave));//离开团队
                }
                // Cleared first so the entries replace, rather than join, the ones shown before.
                mUserPopupWindow.clearAll();
                mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(tmpList));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
    }

    /**
     * 离开团队
     */
    private void onLeave() {
        mView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The request removes only the current user (Constant.UID) from mCompanyId, with
                // source department -1.
                DeleteCompanyMember member = new DeleteCompanyMember();
                member.setCompanyId(mCompanyId);
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(Constant.UID);
                member.setSrcDeptId(-1);
                member.setMembers(ids);
                // leaveResponse drops any reply whose sequence getObject cannot resolve, so the
                // reply is matched through the sequence obtained here.
                return NetApi.getInstance().deleteCompanyMembers(member, getSeq(member));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        mView.hideLoadding();
                        // A non-zero return is shown as an error right away. On zero nothing more
                        // happens here: the company row is only deleted when leaveResponse sees a
                        // zero result.
                        if (result != 0) {
                            showMsgDialog(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoadding();
                        Log.i("BasePresenter", "onLeave->" + throwable);
                    }
                })
        );
    }

    /**
     * 查询账号下所有成员
     */
    public void queryMember(final int companyId, final String keyword) {
        final List list = new ArrayList<>();
        // Flowable.empty emits nothing, so the work runs in doOnSubscribe on the io thread chosen
        // by subscribeOn; doOnComplete then hands the filled list to the view on the main thread.
        Disposable d = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription emitter) throws Exception {
                if (depart == null) {
                    departDBManager.query(companyId);
                }
                List<DBCompanyRobot> robotList;
                // Robots are gathered first and wrapped as DBMember with type 1, so the adapter
                // draws them as member rows.
                if (depart == null) {//机器人
                    robotList = companyRobotDBManager.queryByCompany(companyId);
                } else {
                    robotList = companyRobotDBManager.queryByCompanyDepartId(companyId, depart.getDepartId());
                }
                if (robotList != null) {
                    for (DBCompanyRobot robot : robotList) {
                        String name = robot.getName();
                        // A null keyword keeps every entry; otherwise the name must contain the
                        // keyword as a case-sensitive substring.
                        if (keyword != null) {
                            if (!name.contains(keyword)) {
                                continue;
                            }
                        }
                        DBMember member = new DBMember();
                        member.setName(robot.getName());
                        member.setUid(robot.getRobotUid());
                        member.setCompanyId(robot.getCompanyId());
                        member.setId(robot.getId());
                        member.setType(1);
                        UserInfo userInfo = robot.getUserInfo();
                        member.setUserInfo(userInfo);
                        // A robot without UserInfo passes an empty type to getRobotIcon.
                        int logoResId = MatchUtil.getRobotIcon(userInfo == null ? "" : userInfo.getType());
                        member.setLogoResId(logoResId);
                        list.add(member);
                        Log.i("BasePresenter", "queryRobotData->" + member.toString());
                    }
                }
                List<DBMember> members;
                if (depart == null) {
                    members = memberDBManager.queryCompanyMember(companyId);//所有部门的成员
                } else {
                    members = memberDBManager.queryMembersByDepart(companyId, depart.getDepartId());//当前部门下的员工
                }

                if (members != null) {
                    for (DBMember member : members) {//人员
                        String name = member.getName();
                        if (keyword != null) {
                            if (!name.contains(keyword)) {
                                continue;
                            }
                        }
                        // Checks everything added so far, robots included. If robot uid 7 is
                        // already in the list, a member with uid 7 is skipped, and a member
                        // repeated in the query result is added once.
                        if (isExist(list, member.getUid())) {//相同用户不添加
                            continue;
                        }
                        list.add(member);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mView.setList(list);
            }
        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.i("BasePresenter", "queryMember->" + throwable);
            }
        });

        mDisposable.add(d);
    }

    /**
     * Linear scan that looks only at DBMember entries; it returns false for a null or empty list.
     */
    public boolean isExist(List<Object> list, int uid) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (Object obj : list) {
            if (obj instanceof DBMember) {
                DBMember member = (DBMember) obj;
                if (member.getUid() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 离开团队回调
     */
    public void leaveResponse(JniResponse jniResponse) {
        if (jniResponse == null) {
            return;
        }
        // A reply whose sequence getObject can't resolve is ignored, and the loading state is left
        // as it is.
        Object obj = getObject(jniResponse.getSeq());
        if (obj == null) {
            return;
        }
        mView.hideLoadding();
        // On success the local company row for mCompanyId is deleted before the view is told.
        if (jniResponse.getResult() == 0) {
            CompanyDBManager.getInstance(mContext).deleteByCompanyId(mCompanyId);
            mView.onSuccess();
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
        }
    }

    public void openDepart(int position) {

    }

    /**
     * Takes effect on the next queryMember call; the list already shown is not reloaded here.
     */
    public void setDepartId(DBDepart mdepart) {
        depart = mdepart;
    }

    public DBDepart getDepartId() {
        return depart;
    }

    public void onRefresh() {
        DataManager.getInstance(mContext).getCompanyBaseInfo(mCompanyId, getSeq());
    }
}
