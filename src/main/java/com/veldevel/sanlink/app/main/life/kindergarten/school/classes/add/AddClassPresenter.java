/*
 * Carries out the class screen's actions against the network layer and the local databases, and
 * reports back through IAddClassView. Saving sends a create or a modify request, depending on
 * whether the view's department id is 0. Deleting runs as a chain. A confirmation dialog comes
 * first. Then all members are deleted, with the class's robots detached locally beforehand. When
 * the 135 reply arrives, those members are removed locally and the department's deletion is
 * requested. Its 136 reply removes the department and detaches the robots again. Replies arrive
 * through handResponse. List loading and account lookup run on an io thread and deliver their
 * results on the main thread.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;


import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.Pinyin;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.CompanyDepartment;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.DeleteCompanyDepartment;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.DepartmentCreate;
import com.veldevel.net.DepartmentInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.DepartDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.view.CommBottomPopWindow;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.List;

public class AddClassPresenter extends BasePresenter {
    private MemberDBManager memberDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    private DepartDBManager departDBManager;
    /**
     * Members of the class read by the last deleteAllMember call.
     */
    private List<DBMember> mMembers;
    private IAddClassView iAddClassView;
    /**
     * Bottom menu with a single delete entry, built once in the constructor.
     */
    private CommBottomPopWindow<String> mUserPopupWindow;
    private RemindDialog mExitDialog;
    private RemindDialog mRemarkDialog;

    /**
     * The context must be an Activity, because the popup's dim and keyboard calls cast it to one.
     */
    public AddClassPresenter(Context context, IAddClassView iView) {
        super(context);
        iAddClassView = iView;
        memberDBManager = MemberDBManager.getInstance(context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        departDBManager = DepartDBManager.getInstance(context);

        initPopupWindow();
    }


    /**
     * Picking an entry opens the delete confirmation and closes the menu. Dismissing the menu sets
     * the window alpha back to 1.0 after showPopWindow dimmed it to 0.7.
     */
    private void initPopupWindow() {
        if (mUserPopupWindow == null) {
            mUserPopupWindow = new CommBottomPopWindow<>(mContext);
            List<String> data = new ArrayList<>();
            data.add(mContext.getString(R.string.baby_school_classes_delete));

            mUserPopupWindow.initPopItem(CompanyUtil.getObjectList(data));
            mUserPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtil.setAlpha((Activity) mContext, 1.0f);
                }
            });
            mUserPopupWindow.setPopListener(new CommBottomPopWindow.PopWindowListener() {
                @Override
                public void onPopSelected(int pos, boolean origin) {
                    doWhich(pos);
                    mUserPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * The position is ignored: every entry leads to the same dialog, because the menu has one
     * entry.
     */
    private void doWhich(int pos) {
        showLogoutDialog();
    }

    public void showLogoutDialog() {
        // The dialog is built once and reused; confirming closes it and starts deleteAllMember.
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.baby_school_classes_delete_confirm));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    deleteAllMember();
                }
            });
        }
        mExitDialog.show();
    }

    /**
     * Requests deletion of the view's current department only. A nonzero return from NetApi is
     * shown as an error and no reply is awaited. A return of 0 shows the loading dialog until the
     * 136 reply reaches handResponse.
     */
    private void deleteDepartFromServer() {
        DeleteCompanyDepartment delete = new DeleteCompanyDepartment();
        delete.setCompanyId(iAddClassView.getCompanyId());
        ArrayList<Integer> departmentsId = new ArrayList<>();
        departmentsId.add(iAddClassView.getDepartId());
        delete.setDepartments(departmentsId);
        int result = NetApi.getInstance().deleteCompanyDepartments(delete,
                getSeq(delete));
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            iAddClassView.showLoadding();
        }
    }

    public void deleteAllMember() {
        // Reads the class's members from the local database. An empty list skips member deletion
        // and goes straight to deleting the department.
        mMembers = memberDBManager.queryMembersByDepart(iAddClassView.getCompanyId(), iAddClassView.getDepartId());
        if (mMembers.isEmpty()) {
            deleteDepartFromServer();
            return;
        }
        // The robots are detached locally first, and this happens whatever NetApi returns below.
        deleteRobots();
        DeleteCompanyMember delete = new DeleteCompanyMember();
        delete.setCompanyId(iAddClassView.getCompanyId());
        delete.setSrcDeptId(iAddClassView.getDepartId());
        ArrayList<Integer> uids = new ArrayList<>();
        for (DBMember member : mMembers) {
            uids.add(member.getUid());
        }
        delete.setMembers(uids);
        // One uid per member is sent. deleteAllMemberResponse later recovers this request through
        // getObject with the reply's seq, to know which uids to remove locally.
        int i = NetApi.getInstance().deleteCompanyMembers(delete,
                getSeq(delete));
        if (i != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, i));
        } else {
            iAddClassView.showLoadding();
        }
    }

    public void deleteRobots() {
        // Detaches each robot stored under the current company and department: it sets the robot's
        // department id to 0 and updates its row.
        List<DBCompanyRobot> robots = companyRobotDBManager.queryByCompanyDepartId(iAddClassView.getCompanyId(), iAddClassView.getDepartId());
        for (DBCompanyRobot robot : robots) {
            CompanyDevice device = new CompanyDevice();
            device.setCompanyId(iAddClassView.getCompanyId());
            device.setDepartId(0);
            device.setName(robot.getName());
            device.setUid(robot.getRobotUid());
            device.setType(1);
            UserInfo userInfo = robot.getUserInfo();
            device.setSubType(robot.getType());
            if (userInfo != null) {
                device.setSubType(userInfo.getType());
            }

            robot.setDepartId(0);
            companyRobotDBManager.update(robot);
        }
    }

    public void handResponse(JniResponse response) {
        // The loading dialog is always hidden first. A nonzero result is shown as an error;
        // otherwise the command code picks the step. 128 finishes the screen, 127 reveals the add
        // buttons and stores the new id, 136 cleans up the department locally and finishes, and
        // 135 continues the delete chain.
        iAddClassView.hideLoadding();
        int result = response.getResult();
        if (result != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, result));
        } else {
            if (response.getCmd() == 128) {
                iAddClassView.onSuccess();
            } else if (response.getCmd() == 127) {
                // This must run before createResponse: hideAddView checks the department id, and
                // only while it is still 0 does it hide the add button and lock the name field.
                iAddClassView.hideAddView();
                createResponse(response);
            } else if (response.getCmd() == 136) {
                deleteDepartResponse(response);
                iAddClassView.onSuccess();
            } else if (response.getCmd() == 135) {
                deleteAllMemberResponse(response);
            }
        }
    }

    private void createResponse(JniResponse response) {
        // The new id comes from the reply object; if that object is not a DepartmentCreate, the
        // view keeps its previous id.
        Object object = response.getObj();
        if (object instanceof DepartmentCreate) {
            DepartmentCreate create = (DepartmentCreate) object;
            iAddClassView.setDepartId(create.getDepartmentId());
        }
    }

    private void deleteAllMemberResponse(JniResponse response) {
        // Looks up the original request by the reply's seq and removes each listed uid from the
        // local member table for this class, then asks the server to delete the department.
        // Nothing happens if no DeleteCompanyMember is stored under that seq.
        Object object = getObject(response.getSeq());
        if (object instanceof DeleteCompanyMember) {
            DeleteCompanyMember delete = (DeleteCompanyMember) object;
            List<Integer> members = delete.getMembers();
            for (int uid : members) {
                memberDBManager.deleteByMemberId(uid, iAddClassView.getDepartId(), iAddClassView.getCompanyId());
            }
            deleteDepartFromServer();
        }
    }

    public void onRefresh() {
        // With no saved department (id 0 or below) the list is just emptied and no database query
        // runs.
        if (iAddClassView.getDepartId() <= 0) {
            iAddClassView.setAdapter(new ArrayList<DBMember>());
            return;
        }
        // Flowable.just(1) only triggers the map; its value is unused. Robots come first, followed
        // by the members queried with 6. The combined list reaches setAdapter on the main thread,
        // and the subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<DBMember>>() {
                    @Override
                    public List<DBMember> apply(Integer integer) throws Exception {
                        List<DBMember> members = new ArrayList<>();
                        List<DBMember> robots = getRobots();
                        List<DBMember> teachers = memberDBManager.queryMembersByDepart(iAddClassView.getCompanyId(),
                                iAddClassView.getDepartId(), 6);
                        members.addAll(robots);
                        members.addAll(teachers);
                        return members;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DBMember>>() {
                    @Override
                    public void accept(List<DBMember> dbMemberList) throws Exception {
                        iAddClassView.setAdapter(dbMemberList);
                    }
                }));
    }

    /**
     * Turns each robot row of the class into a DBMember of type 1 with the robot icon, so robots
     * can share the member list.
     */
    public List<DBMember> getRobots() {
        List<DBCompanyRobot> robots = companyRobotDBManager.queryByCompanyDepartId(iAddClassView.getCompanyId(),
                iAddClassView.getDepartId());
        List<DBMember> members = new ArrayList<>();
        for (DBCompanyRobot robot : robots) {
            DBMember member = new DBMember();
            member.setName(robot.getName());
            member.setUid(robot.getRobotUid());
            member.setCompanyId(robot.getCompanyId());
            member.setId(robot.getId());
            member.setType(1);
            member.setDepartmentId(robot.getDepartId());
            String pinyin = Pinyin.getSelling(member.getName());
            member.setPinyin(pinyin);
            // The index letter is the upper-cased first pinyin character. It becomes "#" when the
            // pinyin is empty or when StringUtil.checkNumber accepts that character. For example,
            // the pinyin "xiaobao" is cut to "X" before that check.
            if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                pinyin = pinyin.substring(0, 1).toUpperCase();
                if (StringUtil.checkNumber(pinyin)) {
                    pinyin = "#";
                }
                member.setLetter(pinyin);
            } else {
                member.setLetter("#");
            }
            UserInfo userInfo = robot.getUserInfo();
            member.setUserInfo(userInfo);
            int resId = R.mipmap.jiqiren;
            member.setLogoResId(resId);
            members.add(member);
            Log.i("BasePresenter", "queryRobotData->" + member.toString());
        }
        return members;
    }


    public void showPopWindow(View v) {
        // Does nothing while the menu is already showing. Otherwise it closes the keyboard, dims
        // the window to 0.7 alpha and shows the menu anchored on the clicked view.
        if (mUserPopupWindow != null && !mUserPopupWindow.isShowing()) {
            KeyboardUtil.hideSoftInput((Activity) mContext);
            ScreenUtil.setAlpha((Activity) mContext, 0.7f);
            mUserPopupWindow.show(v);
        }
    }

    public void addClass() {
        String name = iAddClassView.getName();
        // A blank or whitespace-only name stops here with a message and sends nothing.
        if (TextUtils.isEmpty(name.trim())) {
            showMsgDialog(mContext.getString(R.string.name_is_null));
            return;
        }
        int departId = iAddClassView.getDepartId();
        int i = 0;
        // Id 0 creates a class with Constant.UID as admin; any other id renames the existing one.
        // Either request object is registered under its seq before sending.
        if (departId == 0) {
            CompanyDepartment department = new CompanyDepartment();
            department.setCompanyId(iAddClassView.getCompanyId());
            department.setName(name);
            department.setAdminUid(Constant.UID);
            long seq = getSeq(department);
            i = NetApi.getInstance().createDepartment(department, seq);
        } else {
            DepartmentInfo info = new DepartmentInfo();
            info.setCompanyId(iAddClassView.getCompanyId());
            info.setDepartmentId(departId);
            info.setName(name);
            long seq = getSeq(info);
            i = NetApi.getInstance().modifyDepartment(info, seq);
        }
        // A nonzero return is reported at once; 0 keeps the loading dialog up until the reply
        // reaches handResponse.
        if (i != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, i));
        } else {
            iAddClassView.showLoadding();
        }
    }

    public void addToClass(String result, final int requestCode) {
        // Resolves the account string returned by the picker to a uid and broadcasts a user info
        // request for it.
        String[] accountSplit = result.split(":");
        String[] emailSplit = result.split("#");

        // Scanned codes of the form "dabao...:account" carry the account after the colon
        String account = result;
        // Taken together, these checks use the part after the colon only when the string splits
        // into exactly two parts, the first starting with "dabao", and the whole string is not 32
        // characters long; otherwise the full string is the account. Example: "dabao1:abc" yields
        // "abc".
        if (((accountSplit.length == 2 && accountSplit[0].startsWith("dabao")) || result.length() == 32)
                && result.length() != 32) {
            account = accountSplit[1];
        }
        final String finalAccount = account;
        iAddClassView.showLoadding();
        // On an io thread the account type is derived and the uid is fetched synchronously. For
        // result 0 with a positive uid, a user info request is broadcast with a seq built from the
        // request code.
        mDisposable.add(Flowable.just(finalAccount)
                .map(new Function<String, GetUID>() {
                    @Override
                    public GetUID apply(String account) throws Exception {
                        String accountType = StringUtil.getAccountType(account);
                        BaseAccount baseAccount = new BaseAccount();
                        baseAccount.setAccountType(accountType);
                        baseAccount.setAccount(account);
                        GetUID getUID = NetApi.getInstance().onGetAccountUId(baseAccount);
                        if (getUID != null && getUID.getResult() == 0 && getUID.getUid() > 0) {
                            List<Integer> uids = new ArrayList<>();
                            uids.add(getUID.getUid());
                            BroadcastManager.getUserInfoRequest(mContext, uids, getSeq(requestCode));
                        }
                        return getUID;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUID>() {
                    @Override
                    public void accept(GetUID i) throws Exception {
                        Log.i("BasePresenter", "i=" + i);
                        // Both the result and the error handler hide the loading dialog. A nonzero
                        // lookup result goes to onFailed, while thrown errors are only logged.
                        iAddClassView.hideLoadding();
                        if (i.getResult() != 0) {
                            iAddClassView.onFailed(ErrorMsgManager.getString(mContext, i.getResult()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.i("BasePresenter", "addToClass error=" + throwable);
                        iAddClassView.hideLoadding();
                    }
                }));
    }


    public void deleteDepartResponse(JniResponse response) {
        // Only for a zero result, removes the department row locally and detaches its robots from
        // the class.
        int result = response.getResult();
        if (result == 0) {
            departDBManager.deleteById(iAddClassView.getCompanyId(), iAddClassView.getDepartId());
            deleteRobots();
        }
    }


}
