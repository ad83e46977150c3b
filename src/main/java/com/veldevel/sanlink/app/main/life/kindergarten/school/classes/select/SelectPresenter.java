/*
 * Lets the user pick robots or members for a class department and submits the choice to the
 * server. searchFriend builds the candidate list on an io thread from one of three local queries,
 * chosen by the view's type, and hands it to the view on the main thread. confirm and updateRobot
 * send the chosen entries through NetApi and register them with getSeq, so the reply handlers can
 * fetch them back with getObject. modifyMember handles member and device replies and
 * switchAdminResponse handles the admin handover reply; both write the local database and tell the
 * view when it is done.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;


import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.StudentPresenter;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SelectPresenter extends BasePresenter {

    private ISelectView iSelectView;
    private MemberDBManager memberDBManager;
    private CompanyDBManager companyDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    /**
     * Holds the last dialog shown, so the click listeners can dismiss it when clicked.
     */
    private Dialog dialog;
    /** updateRobot requests whose 155 reply has not yet come back; the screen closes at the last. */
    private final AtomicInteger mPendingRobots = new AtomicInteger();

    public SelectPresenter(Context mContext, ISelectView iSelectView) {
        super(mContext);
        this.iSelectView = iSelectView;

        memberDBManager = MemberDBManager.getInstance(mContext);
        companyDBManager = CompanyDBManager.getInstance(mContext);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(mContext);
    }

    /**
     * 搜索
     *
     * @param match 匹配的关键字
     */
    public void searchFriend(final String match) {
        // just(1) only gives map something to run on the io thread; the emitted value is ignored.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, List<DBMember>>() {
            @Override
            public List<DBMember> apply(Integer integer) throws Exception {
                List<DBMember> listSearchDate = new ArrayList<>();

                // Type 2 lists robots, type 3 lists the company's members, and any other type uses
                // queryMembersByNotTeacherAndStudent with 0.
                int type = iSelectView.getType();

                if (2 == type) {
                    // Only robots stored with department id 0 are queried here.
                    List<DBCompanyRobot> robotList = companyRobotDBManager.queryByCompanyDepartId
                            (iSelectView.getCompanyId(), 0);

                    for (DBCompanyRobot robot : robotList) {
                        String name = robot.getName();
                        // A null match keeps every entry; otherwise the filter is a case-sensitive
                        // substring test on the name.
                        if (match == null || name.contains(match)) {
                            // Each robot is wrapped in a DBMember with type 1 and the robot logo,
                            // so the same adapter and comparator handle robots and people.
                            DBMember dbMember = new DBMember();
                            dbMember.setName(robot.getName());
                            dbMember.setUid(robot.getRobotUid());
                            dbMember.setCompanyId(robot.getCompanyId());
                            dbMember.setId(robot.getId());
                            dbMember.setType(1);
                            dbMember.setDepartmentId(robot.getDepartId());

                            String pinying = Pinyin.getSelling(dbMember.getName());
                            dbMember.setPinyin(pinying);
                            if (!TextUtils.isEmpty(pinying) && pinying.length() > 0) {
                                // The index letter is the first pinyin letter upper-cased, e.g.
                                // "zhangsan" gives "Z"; a leading digit or an empty pinyin gives
                                // "#".
                                String firstLetter = pinying.substring(0, 1).toUpperCase();
                                if (StringUtil.checkNumber(firstLetter)) {
                                    firstLetter = "#";
                                }
                                dbMember.setLetter(firstLetter);
                            } else {
                                dbMember.setLetter("#");
                            }
                            dbMember.setUserInfo(robot.getUserInfo());
                            dbMember.setLogoResId(R.mipmap.jiqiren);
                            listSearchDate.add(dbMember);
                            Log.i("BasePresenter", "queryRobotData->" + dbMember.toString());

                        }
                    }
                } else if (3 == type) {
                    List<DBMember> listMember = memberDBManager.queryCompanyMember
                            (iSelectView.getCompanyId());
                    for (DBMember dbMember : listMember) {
                        String name = dbMember.getName();
                        // Entries with permission 1 are never offered as candidates.
                        if ((match == null || name.contains(match)) && dbMember.getPermission() !=
                                1) {
                            // A uid seen earlier is skipped, and checkExist may move the kept
                            // entry's department to this one.
                            if (checkExist(listSearchDate, dbMember)) {
                                continue;
                            }
                            listSearchDate.add(dbMember);
                        }
                    }
                } else {
                    List<DBMember> listMember = memberDBManager.queryMembersByNotTeacherAndStudent
                            (iSelectView
                                    .getCompanyId(), 0);
                    for (DBMember dbMember : listMember) {
                        String name = dbMember.getName();
                        if ((match == null || name.contains(match)) && dbMember.getPermission() !=
                                1) {
                            if (checkExist(listSearchDate, dbMember)) {
                                continue;
                            }
                            listSearchDate.add(dbMember);
                        }
                    }
                }
                // If the comparator is inconsistent, the sort can throw IllegalArgumentException;
                // it is caught and the list is still delivered in whatever order the failed sort
                // left it.
                try {
                    Collections.sort(listSearchDate, new StudentPresenter.ComparatorFriend());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }


                return listSearchDate;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBMember>>() {
            @Override
            public void accept(List<DBMember> dbMembers) throws Exception {
                iSelectView.setAdapter(dbMembers, new ArrayList<DBMember>());
            }
        }));
    }

    /**
     * Finds an entry with the same uid; on a match the first entry is kept and takes the newer
     * department id unless that id is 0. Returns true on a match, so the caller drops the
     * newcomer.
     */
    public boolean checkExist(List<DBMember> listSearchDate, DBMember dbMember) {
        for (DBMember member : listSearchDate) {
            if (member.getUid() == dbMember.getUid()) {
                try {
                    if (member.getDepartmentId() != dbMember.getDepartmentId() && dbMember
                            .getDepartmentId() != 0) {
                        member.setDepartmentId(dbMember.getDepartmentId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Reloads the full list with no name filter.
     */
    public void query() {
        searchFriend(null);
    }

    /**
     * Submits the selection; an empty or null list only shows a prompt. On success the loading
     * indicator stays until the reply handler runs.
     */
    public void confirm(final List<DBMember> dbMembers) {
        if (dbMembers == null || dbMembers.isEmpty()) {
            showMsgDialog(mContext.getString(R.string.please_choose_member));
            return;
        }
        iSelectView.showLoadding();
        // Robots go through updateRobot, which sends one device request per robot.
        if (iSelectView.getType() == 2) {
            updateRobot(dbMembers);
            return;
        }
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                List<CompanyMember> companyMembers = new ArrayList<>();
                if (iSelectView.getType() != 3) {
                    for (DBMember dbmember : dbMembers) {
                        // A null entry ends the loop, so entries after it are not sent.
                        if (dbmember == null) {
                            break;
                        }
                        // A member already in this department is sent as a modify request with
                        // permission 6 and left out of the add request. With a single selection,
                        // that modify result is returned at once and no add request is made.
                        if (dbmember.getDepartmentId() == iSelectView.getDepartId()) {
                            ModifyCompanyMember modifyCompanyMember = new ModifyCompanyMember();
                            modifyCompanyMember.setSrcDeptId(dbmember.getDepartmentId());
                            modifyCompanyMember.setPermission(6);
                            modifyCompanyMember.setDepartmentId(iSelectView.getDepartId());
                            modifyCompanyMember.setName(dbmember.getName());
                            modifyCompanyMember.setCompanyId(iSelectView.getCompanyId());
                            modifyCompanyMember.setDeptName(iSelectView.getClassName());
                            modifyCompanyMember.setMemberId(dbmember.getUid());
                            // The stored copy gets the new department in memory before getSeq
                            // registers it, so the cmd 131 reply can write it with permission 6.
                            DBMember member = memberDBManager.queryByMemberUId(iSelectView
                                    .getCompanyId(), dbmember
                                    .getUid());
                            if (member != null) {
                                member.setDepartmentId(iSelectView.getDepartId());
                            }

                            int result = NetApi.getInstance().modifyCompanyMember
                                    (modifyCompanyMember,
                                            getSeq(member));
                            if (dbMembers.size() == 1) {
                                return result;
                            }
                            continue;
                        }

                        UserInfo userInfo = dbmember.getUserInfo();

                        // Permission is 6 by default, 2 if the account is exactly 32 characters,
                        // and 1 if the member already has 1, which overrides both. modifyMember
                        // repeats the same rule.
                        int permission = 6;
                        if (userInfo != null) {
                            String account = userInfo.getAccount();
                            if (account != null && account
                                    .length() ==
                                    32) {
                                permission = 2;
                            }
                        }
                        if (dbmember.getPermission() == 1) {
                            permission = 1;
                        }
                        dbmember.setPermission(permission);

                        CompanyMember companyMember = new CompanyMember();
                        companyMember.setCompanyId(iSelectView.getCompanyId());
                        companyMember.setDepartmentId(iSelectView.getDepartId());
                        companyMember.setPermission(permission);
                        companyMember.setName(dbmember.getName());
                        companyMember.setUid(dbmember.getUid());
                        companyMember.setStudentNo(dbmember.getStudentNo());
                        companyMembers.add(companyMember);
                    }

                    AddCompanyMember addCompanyMember = new AddCompanyMember();
                    addCompanyMember.setCompanyId(iSelectView.getCompanyId());
                    addCompanyMember.setDepartmentId(iSelectView.getDepartId());
                    addCompanyMember.setMembers(companyMembers);

                    // The whole selection is registered with this sequence, including entries sent
                    // as modify requests above, and the reply handler updates every entry in it.
                    int result = NetApi.getInstance().addCompanyMembers(addCompanyMember,
                            getSeq
                                    (dbMembers));


                    return result;
                } else {
                    // In type 3 only the first selected member is sent to switchCompanyAdmin, and
                    // no object is registered with the sequence.
                    if (dbMembers != null && !dbMembers.isEmpty()) {
                        int seq = NetApi.getInstance().switchCompanyAdmin(dbMembers.get(0)
                                .getUid(), iSelectView
                                .getCompanyId(), getSeq());
                        return seq;
                    }
                }
                return -1;
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // Zero means the request went out; the loading indicator then stays up until a
                // reply handler hides it.
                if (result != 0) {
                    String tip = ErrorMsgManager.getString(mContext, result);
                    showMsgDialog(tip);
                    iSelectView.hideLoadding();
                }
            }
        }));
    }

    /**
     * Sends one device request per selected robot on an io thread. The first nonzero result stops
     * the loop, so the remaining robots are not sent.
     */
    public void updateRobot(final List<DBMember> dbMembers) {
        iSelectView.showLoadding();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                for (DBMember dbmember : dbMembers) {
                    if (dbmember == null) {
                        break;
                    }

                    CompanyDevice companyDevice = new CompanyDevice();
                    companyDevice.setCompanyId(iSelectView.getCompanyId());
                    companyDevice.setDepartId(iSelectView.getDepartId());
                    companyDevice.setName(dbmember.getName());
                    companyDevice.setUid(dbmember.getUid());
                    // Devices are always sent with type 1. Each request registers its own robot
                    // with getSeq so its cmd 155 reply moves that robot to this department locally.
                    companyDevice.setType(1);
                    companyDevice.setSubType(dbmember.getUserType());
                    // The counter is raised before sending, so it already counts this request by
                    // the time its reply could be handled.
                    mPendingRobots.incrementAndGet();
                    int result = NetApi.getInstance().modifyCompanyDevice(companyDevice,
                            getSeq(Collections.singletonList(dbmember)));
                    if (result != 0) {
                        // A request that failed to send will get no reply, so its count is taken
                        // back.
                        mPendingRobots.decrementAndGet();
                        return result;
                    }

                }
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (result != 0) {
                    String tip = ErrorMsgManager.getString(mContext, result);
                    showMsgDialog(tip);
                    iSelectView.hideLoadding();
                }
            }
        }));
    }


    /**
     * Handles the reply to a member or device request. The object registered for the reply's
     * sequence decides what is written locally, and the loading indicator is hidden on every
     * reply.
     */
    public void modifyMember(JniResponse response) {
        iSelectView.hideLoadding();
        int result = response.getResult();

        Object object = getObject(response.getSeq());
        // The counter drops before the result check, so failed robot replies also count down. With
        // three robots, the first two replies leave 2 and 1 and return early, and the third leaves
        // 0 and reaches onSuccess.
        boolean robotsLeft = response.getCmd() == 155 && mPendingRobots.decrementAndGet() > 0;
        if (result != 0) {
            String tip = ErrorMsgManager.getString(mContext, result);
            showMsgDialog(tip);
            return;
        }
        // Cmd 155 replies carry the single-robot list from updateRobot; each matching local robot
        // is moved to this department.
        if (response.getCmd() == 155) {
            if (object instanceof List) {
                for (DBMember member : ((List<DBMember>) object)) {
                    DBCompanyRobot companyRobot = CompanyRobotDBManager.getInstance(mContext)
                            .queryByRobotId(iSelectView.getCompanyId(), member.getUid());
                    if (companyRobot != null) {
                        companyRobot.setDepartId(iSelectView.getDepartId());
                        CompanyRobotDBManager.getInstance(mContext).update(companyRobot);
                    }

                }
            }
            if (robotsLeft) {
                return;
            }
        } else if (response.getCmd() == 131) {
            // The cmd 131 object is the stored member from the modify branch, written with
            // permission 6.
            if (object instanceof DBMember) {
                DBMember dbMember = (DBMember) object;
                dbMember.setPermission(6);
                memberDBManager.update(dbMember);
            }
        } else {
            // Any other command is taken as the add reply: each registered member gets this
            // department and the same permission rule as in confirm before being written.
            if (object instanceof List) {
                for (DBMember dbMember : ((List<DBMember>) object)) {
                    dbMember.setDepartmentId(iSelectView.getDepartId());
                    UserInfo userInfo = dbMember.getUserInfo();

                    int permission = 6;
                    if (userInfo != null) {
                        String account = userInfo.getAccount();
                        if (account != null && account
                                .length() ==
                                32) {
                            permission = 2;
                        }
                    }
                    if (dbMember.getPermission() == 1) {
                        permission = 1;
                    }
                    dbMember.setPermission(permission);

                    memberDBManager.update(dbMember);
                }
            }
        }
        iSelectView.onSuccess();
    }

    /**
     * Handles the admin handover reply. A failure goes to the view's onFailed. On success it
     * rereads the selection, shows a message with the company name, and starts a company refresh
     * under the reply's sequence.
     */
    public void switchAdminResponse(JniResponse response) {
        final int result = response.getResult();
        if (result != 0) {
            String tip = ErrorMsgManager.getString(mContext, result);
            iSelectView.onFailed(tip);
            return;
        }

        SelectAdapter adapter = iSelectView.getAdapter();
        List<DBMember> mTempList = adapter.getList();
        List<DBMember> dbMembers = adapter.getSelectList(mTempList);

        if (null == dbMembers || dbMembers.isEmpty()) {
            showMsgDialog(mContext.getString(R.string.please_choose_member));
            return;
        }

        DBCompanyInfo companyInfo = companyDBManager.queryByCompanyId(iSelectView.getCompanyId());
        // The name stays empty when the company is not found locally.
        String companName = "";
        if (companyInfo != null) {
            companName = companyInfo.getName();
        }


        // The listener is set before the dialog is shown and reads the dialog field at click time,
        // so it dismisses the dialog assigned just below.
        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iSelectView.onSuccess();
                dialog.dismiss();
                MainActivity.startActivity(mContext);
            }
        });
        dialog = showDialogMessage(mContext.getString(R.string.switch_admin_done_tip,
                companName),
                false);
        // The refresh reuses the reply's sequence number.
        DataManager.getInstance(mContext).queryCompany(response.getSeq());
    }

    /**
     * Asks the user to confirm the handover; the message names the first selected member.
     */
    public void showConfirmDialog() {
        SelectAdapter adapter = iSelectView.getAdapter();
        List<DBMember> mTempList = adapter.getList();
        List<DBMember> dbMembers = adapter.getSelectList(mTempList);
        if (null == dbMembers || dbMembers.isEmpty()) {
            showMsgDialog(mContext.getString(R.string.please_choose_member));
            return;
        }

        DBMember member = dbMembers.get(0);
        String name = member.getName();
        UserInfo userInfo = member.getUserInfo();
        // The account replaces the display name whenever user info exists, even if that account is
        // null.
        if (userInfo != null) {
            name = userInfo.getAccount();
        }

        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read again at click time, so changes made while the dialog is
                // open are what confirm receives.
                SelectAdapter adapter = iSelectView.getAdapter();
                List<DBMember> mTempList = adapter.getList();
                List<DBMember> dbMembers = adapter.getSelectList(mTempList);
                confirm(dbMembers);
                dialog.dismiss();
            }
        });
        dialog = showDialogMessage(mContext.getString(R.string.switch_admin_tip,
                name),
                true);

    }

}
