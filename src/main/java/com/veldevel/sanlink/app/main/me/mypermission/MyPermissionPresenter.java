/*
 * Drives a screen that shows, for one chosen device, whether the current user administers it,
 * whether permissions are activated, and how many permissions each of four groups holds. The work
 * runs as a chain. readIntent and deviceListItemClick look the device up in the local database,
 * then solveQueryResult fills the device views and calls judgeIsAdmin. After that, solveIsAdmin
 * and solvePermission take JniResponse replies, and each one fires the next query: activation
 * state, then groups, then each group's permissions in turn. Database and network calls run on the
 * RxJava io scheduler, results are handled on the main thread, and every subscription is added to
 * mDisposable.
 */
package com.veldevel.sanlink.app.main.me.mypermission;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;


import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.CheckDevAdmin;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.bind.BindPhoneActivity;
import com.veldevel.sanlink.app.main.me.mypermission.grouppermissions.GroupPermissionsActivity;
import com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.PermissionBean;
import com.veldevel.sanlink.entity.PermissionDetaillBean;
import com.veldevel.sanlink.entity.PermissionGroup;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPermissionPresenter extends BasePresenter {
    /**
     * Command types placed in Settings.type for each setting command; the SEQ constants below tag
     * the same requests so solvePermission can route the replies.
     */
    private static final int TYPE_GET_PERMISSION_STATUS = 0x100011; //获取权限激活状态

    private static final int TYPE_SEQ_SET_PERMISSION_ACTIVATE = 0x100012; //激活用户权限

    private static final int TYPE_GET_PERMISSION_GROUPS = 0x100819; //权限分组

    private static final int TYPE_GET_GROUP_PERMISSIONS = 0x10081A; //获取子权限列表

    /**
     * Account row for Constant.UID, loaded once in the constructor and not reloaded in this class,
     * so isBound reflects the state at construction.
     */
    private UserInfo userInfo;
    private FriendDBManager mFriendDbManager;
    private RemindDialog mRemindDialog = null;
    /**
     * Supplies every widget and the currently chosen device; most queries read
     * getChooseDevice().getUid(), so they assume solveQueryResult has already set a device.
     */
    private IPermissionView mPermissionView;

    public MyPermissionPresenter(Context context, IPermissionView iPermissionView) {
        super(context);
        mPermissionView = iPermissionView;
        mFriendDbManager = FriendDBManager.getInstance(mContext);
        userInfo = mFriendDbManager.queryByUid(Constant.UID);
    }

    /*初始化*/
    public void doInit(Intent intent) {
        initTitleView();
        // A null intent leaves no device chosen and starts no query.
        readIntent(intent);
    }

    /*查询当前用户是否已绑定手机号码*/
    public boolean isBound() {
        // Returns true only when a phone number exists and is not blank; for example a tel of "
        // " trims to length zero and counts as unbound.
        return !(userInfo == null || userInfo.getTel() == null
                || userInfo.getTel().isEmpty() || userInfo.getTel().trim().length() == 0);
    }

    /**
     * Opens the group detail screen with the group id and the chosen device uid as the extras
     * "groupname" and "deviceid".
     */
    public void goLookUpPermission(String groupName) {
        Intent intent = new Intent(mContext, GroupPermissionsActivity.class);
        intent.putExtra("groupname", groupName);
        intent.putExtra("deviceid", mPermissionView.getChooseDevice().getUid());
        mContext.startActivity(intent);
    }

    /*显示权限移交窗口*/
    public void showTransferDialog() {
        // mRemindDialog is built once and shared with showBindDialog. Each method sets its own
        // message and button action before showing it.
        if (mRemindDialog == null) {
            mRemindDialog = new RemindDialog(mContext);
        }
        mRemindDialog.setDialogMessage(mContext.getString(R.string.transfer_confirm_message));
        // The listener is replaced on every call, so the sure button runs whichever action the
        // last show*Dialog call set.
        mRemindDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemindDialog.dismiss();
                goDeviceFriends();
            }
        });
        mRemindDialog.show();
    }

    /*显示绑定手机号码窗口*/
    public void showBindDialog() {
        if (mRemindDialog == null) {
            mRemindDialog = new RemindDialog(mContext);
        }
        mRemindDialog.setDialogMessage(mContext.getString(R.string.permission_you_need_bind_phone));
        mRemindDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemindDialog.dismiss();
                BindPhoneActivity.startActivity(mContext);
            }
        });
        mRemindDialog.show();
    }

    /**
     * Opens the friend list used for permission transfer, passing the chosen device uid as
     * "deviceid".
     */
    private void goDeviceFriends() {
        Intent intent = new Intent(mContext, DeviceFriendsActivity.class);
        intent.putExtra("deviceid", mPermissionView.getChooseDevice().getUid());
        mContext.startActivity(intent);
    }

    /**
     * Ids of the four groups in the order their permissions are queried; queryChildPermissions
     * sends GROUP_NAME[mGroupIndex] as "id" and solveGroupPermissions matches replies by the same
     * entry, so each must equal the group id the device uses.
     */
    public static final String[] GROUP_NAME = {"family", "normal", "other", "vistor"};
    /**
     * Sequence numbers passed with each setting command and compared in solvePermission to route a
     * reply; each is computed once when the class loads, and solvePermission checks them in the
     * order activation query, activation set, groups, group permissions, taking the first equal
     * one.
     */
    public static final long SEQ_QUERY_PERMISSION_ACTIVATION = AndroidUtil.getSEQ() + 900000L;
    public static final long SEQ_QUERY_PERMISSION_GROUPS = AndroidUtil.getSEQ() + 900000L;
    public static final long SEQ_QUERY_GROUP_PERMISSIONS = AndroidUtil.getSEQ() + 900000L;
    public static final long SEQ_ACTIVIVATION_PERMISSIONS = AndroidUtil.getSEQ() + 900000L;

    /*检查当前用户是否为该设备的管理员*/
    public void judgeIsAdmin() {
        // Flowable.just(1) only triggers the map; its value is ignored and the work inside runs on
        // the io scheduler.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Preferences are loaded before the stored password is read; the password
                        // sent is the saved one, not one typed on this screen.
                        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        String user = SharedPreferencesUtil.getInstance().getValue("user", "");
                        // 密码
                        String password = SharedPreferencesUtil.getInstance().getValue("password", "");
                        CheckDevAdmin admin = new CheckDevAdmin();
                        // Looks the account up by CommonUtil.getUid rather than reusing the
                        // userInfo field; when no row exists the account is left unset and the
                        // request is still sent.
                        UserInfo userInfo = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                        if (userInfo != null) {
                            admin.setAccount(userInfo.getAccount());
                        }
                        admin.setPassword(password);
                        admin.setDev_uid(mPermissionView.getChooseDevice().getUid());
                        LogUtils.e(null, "admin dev_uid=" + mPermissionView.getChooseDevice().getUid());
                        // The returned integer is the call's status code, which the subscriber
                        // treats as success only when it is zero.
                        return NetApi.getInstance().checkDevAdmin(admin, AndroidUtil.getSEQ());
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        LogUtils.e(null, "result=" + result);
                        // A nonzero status hides all three permission sections through isNotAdmin
                        // and shows the mapped error text.
                        if (result != 0) {
                            isNotAdmin();
                            mPermissionView.show(mContext.getString(R.string.check_is_admin_error)
                                    + "：" + ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /*激活用户权限*/
    public void activationAuthorityFunction(final String password) {
        // Sends an activation command with the typed password; a reply tagged
        // SEQ_ACTIVIVATION_PERMISSIONS reaches parseGetActivatePermission through solvePermission.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        UserInfo userInfo = mFriendDbManager.queryByUid(CommonUtil.getUid(mContext));
                        if (userInfo != null) {
                            // The params become a JSON object with the keys username and psw, sent
                            // as a string in Settings.params.
                            Map<String, String> params = new HashMap<>();
                            params.put("username", userInfo.getAccount());
                            params.put("psw", password);
                            JSONObject jsonObj = new JSONObject(params);
                            String jsonStr = jsonObj.toString();
                            Settings settings = new Settings();
                            settings.setParams(jsonStr);
                            settings.setUid(mPermissionView.getChooseDevice().getUid());
                            settings.setType(TYPE_SEQ_SET_PERMISSION_ACTIVATE);
                            return NetApi.getInstance()
                                    .onSendSettingCMD(settings, SEQ_ACTIVIVATION_PERMISSIONS);
                        } else {
                            // Returned instead of sending when the current uid has no database
                            // row; the subscriber checks this value before the generic error
                            // branch.
                            return -9999;// 找不到用户信息
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        LogUtils.e(null, "result=" + result);
                        if (result == -9999) {
                            mPermissionView.show("no user info");// 找不到用户信息
                        } else if (result != 0) {
                            mPermissionView.show(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * Password prompt dialog, created on the first activationAuthority call and reused afterwards.
     */
    private RemindDialog mDialog;
    private EditText mPasswordEt;

    /*激活权限*/
    public void activationAuthority() {
        // Setup and the listener run only once; later calls just refresh the hint and show the
        // dialog.
        if (mDialog == null) {
            mDialog = new RemindDialog(mContext);
            mDialog.setDialogTitle(mContext.getString(R.string.verify_password));
            mDialog.setDialogMessage(mContext.getString(R.string.enter_password));
            mDialog.getInputBox().setVisibility(View.VISIBLE);
            mDialog.getInputBox().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Caps password input at 20 characters through LengthLimitTextWatcher.
            mDialog.getInputBox().addTextChangedListener(new LengthLimitTextWatcher(mDialog.getInputBox(), 20));
            mDialog.getInputBox().setText("");
            mDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = mDialog.getInputBox().getText().toString();
                    // An empty password keeps the dialog open and sends nothing; otherwise the box
                    // is cleared so the next prompt starts empty.
                    if (!TextUtils.isEmpty(password)) {
                        activationAuthorityFunction(password);
                        mDialog.getInputBox().setText("");
                        mDialog.dismiss();
                    }
                }
            });
        }
        mDialog.getInputBox().setHint(mContext.getString(R.string.download_app_confirm_pwd));
        mDialog.show();
    }

    /**
     * Handles the admin-check reply: a nonzero result hides the permission sections, while zero
     * starts the next step, the activation query.
     */
    public void solveIsAdmin(JniResponse response) {
        LogUtils.e(null, "solveisAdmin=" + response.toString());
        // result==0表示已经授权
        if (response.getResult() != 0) {
            isNotAdmin();
            mPermissionView.show(mContext.getString(R.string.is_not_admin));
            return;
        }
        queryPermissionActivation();
    }

    /*解析权限相关查询的返回数据*/
    public void solvePermission(JniResponse response) {
        // A null response or a nonzero result hides the activation and group sections; the error
        // text gets a mapped suffix only when a response exists, so a null response shows the bare
        // message.
        if (response == null || response.getResult() != 0) {
            mPermissionView.getActivateLayout().setVisibility(View.INVISIBLE);
            mPermissionView.getGroupListView().setVisibility(View.INVISIBLE);
            mPermissionView.show(mContext.getString(R.string.query_permission_info_failed)
                    + ((response != null && response.getResult() != 0) ?
                    ("：" + ErrorMsgManager.getString(mContext, response.getResult())) : ""));
            return;
        }
        // Routes a successful reply by the sequence number sent with its request, so each reply
        // reaches the parser for the command that caused it.
        if (response.getSeq() == SEQ_QUERY_PERMISSION_ACTIVATION) {
            //是否激活
            solvePermissionActivate(response.getObj());
        } else if (response.getSeq() == SEQ_ACTIVIVATION_PERMISSIONS) {
            // 激活
            parseGetActivatePermission((SettingParams) response.getObj());
        } else if (response.getSeq() == SEQ_QUERY_PERMISSION_GROUPS) {//权限列表
            solvePermissionGroups(response.getObj());
        } else if (response.getSeq() == SEQ_QUERY_GROUP_PERMISSIONS) {//各组下的权限数量
            solveGroupPermissions(response.getObj());
        }
    }

    /**
     * Reads the device's answer to an activation request. Both keys default to 1 when absent, so
     * {"result":1} counts as success while {"result":1,"isSuccess":0} shows failure; on success
     * the activation state is queried again to refresh the view. Text that is not JSON only logs
     * the exception and shows nothing.
     */
    public void parseGetActivatePermission(SettingParams params) {
        if (null == params) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params.getParams());
            int result = jsonObject.optInt("result", 1);
            int isSuccess = jsonObject.optInt("isSuccess", 1);
            if (1 == result && isSuccess == 1) {
                mPermissionView.show(mContext.getString(R.string.permission_activate_success));
                queryPermissionActivation();
            } else {
                mPermissionView.show(mContext.getString(R.string.permission_activate_failure));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Groups reported by the device; solvePermissionGroups rebuilds it and solveGroupPermissions
     * updates one entry per reply, and this same list object is passed to setGroupDataList.
     */
    private ArrayList<PermissionGroup> mGroupList = new ArrayList<>();
    /**
     * Position of the pending child query in GROUP_NAME; it is read on the io thread in
     * queryChildPermissions and advanced on the main thread only after a reply arrives.
     */
    private int mGroupIndex = 0; // 0-3

    /**
     * Maps a group id to its localized label; an id other than the four known ones returns an
     * empty string.
     */
    private String getGroupCnName(String groupEnName) {
        String groupName = "";
        switch (groupEnName) {
            case "family":
                groupName = mContext.getString(R.string.family_group);
                break;
            case "normal":
                groupName = mContext.getString(R.string.normal_group);
                break;
            case "other":
                groupName = mContext.getString(R.string.other_group);
                break;
            case "vistor":
                groupName = mContext.getString(R.string.tourist_group);
                break;
        }
        return groupName;
    }

    /**
     * Maps a group id to its icon resource; "other" and "vistor" share one icon, and an unknown id
     * yields 0.
     */
    private int getGroupIcon(String groupEnName) {
        int icon = 0;
        switch (groupEnName) {
            case "family":
                icon = R.mipmap.ic_permission_family_on;
                break;
            case "normal":
                icon = R.mipmap.ic_permission_normal_on;
                break;
            case "other":
            case "vistor":
                icon = R.mipmap.ic_permission_other_on;
                break;
        }
        return icon;
    }

    /**
     * Shows the activation state and then asks for the groups, so groups are requested only after
     * an activation reply of type SettingParams arrives.
     */
    private void solvePermissionActivate(Object obj) {
        LogUtils.e(null, "solvePermissionActivate obj=" + obj);
        if (obj != null && obj instanceof SettingParams) {
            boolean state = getActivateState((SettingParams) obj);
            mPermissionView.showActivateState(state);
            queryPermissionGroups();
        }
    }

    /**
     * Builds fresh PermissionGroup entries from the parsed JSON, replaces the contents of
     * mGroupList, and starts the per-group count loop at index 0.
     */
    private void solvePermissionGroups(Object obj) {
        LogUtils.e(null, "solvePermissionGroups obj=" + obj);
        if (obj != null && obj instanceof SettingParams) {
            SettingParams params = (SettingParams) obj;
            PermissionBean permissionBean = new Gson().fromJson(params.getParams(), PermissionBean.class);
            // A reply without a permissions array ends the chain here, leaving mGroupList
            // unchanged and sending no child query.
            if (permissionBean == null || permissionBean.getPermissions() == null) {
                return;
            }
            List<PermissionBean.PermissionsBean> permissions = permissionBean.getPermissions();
            ArrayList<PermissionGroup> groupList = new ArrayList<>();
            for (PermissionBean.PermissionsBean permission : permissions) {
                PermissionGroup group = new PermissionGroup();
                group.mGroupEnName = permission.getId();
                group.mGroupName = getGroupCnName(permission.getId());
                // -1 marks a group whose count has not arrived yet.
                group.mChildNum = -1;// 表示未设置
                group.mIcon = getGroupIcon(permission.getId());
                groupList.add(group);
            }
            mGroupList.clear();
            mGroupList.addAll(groupList);
            mGroupIndex = 0;// 组索引置0
            queryChildPermissions();
        }
    }

    /**
     * Activation counts as on only when both result and activited equal 1; for example
     * {"result":1,"activited":0} gives false. getInt throws on a missing or non-numeric key, which
     * is caught and also yields false.
     */
    private boolean getActivateState(SettingParams obj) {
        if (null == obj) {
            return false;
        }
        boolean isActivated = false;
        try {
            JSONObject jsonObject = new JSONObject(obj.getParams());
            if ((1 == jsonObject.getInt("result"))
                    && (jsonObject.getInt("activited") == 1)) {
                isActivated = true;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return isActivated;
    }

    /**
     * Stores one group's permission count, then either queries the next GROUP_NAME entry or, after
     * the last one, shows the list.
     */
    private void solveGroupPermissions(Object obj) {
        LogUtils.e(null, "solveGroupPermissions obj=" + obj);
        if (obj != null && obj instanceof SettingParams) {
            SettingParams params = (SettingParams) obj;
            PermissionDetaillBean permissionBean = new Gson().fromJson(params.getParams(), PermissionDetaillBean.class);
            if (permissionBean == null || permissionBean.getPermission() == null) {
                return;
            }
            // The count is the size of the returned permission array; an empty array gives 0.
            int childCount = permissionBean.getPermission().size();
            int groupListSize = mGroupList.size();
            // With no groups there is nothing to update, and the loop stops without showing the
            // list.
            if (groupListSize == 0) {
                LogUtils.e(null, "出现异常：权限组 个数为0");
                return;
            }
            // Finds the mGroupList entry whose id equals the id that was just queried.
            int i = 0;
            for (; i < groupListSize; i++) {
                if (GROUP_NAME[mGroupIndex].equals(mGroupList.get(i).mGroupEnName)) {// 找到索引
                    break;
                }
            }
            // When the queried id is absent from mGroupList, the count is written to the first
            // entry instead.
            if (i >= groupListSize) {// 未找到时取第一个
                i = 0;
            }
            mGroupList.get(i).mChildNum = childCount;
            // A zero count hides the number and greys the name; any other count shows both
            // normally.
            mGroupList.get(i).mChildNumVisable = (childCount == 0 ? View.INVISIBLE : View.VISIBLE);
            mGroupList.get(i).mGroupNameTextColor = (childCount == 0 ? R.color.color_cccccc : R.color.color_333333);
            // For example, index 0 queries family, and its reply sets family's count and moves to
            // 1 (normal), then 2 (other), then 3 (vistor); the reply at index 3 makes the list
            // visible and hands it over. All four ids are queried even when the device reported
            // fewer groups.
            if (mGroupIndex == (GROUP_NAME.length - 1)) {
                mPermissionView.getGroupListView().setVisibility(View.VISIBLE);
                mPermissionView.setGroupDataList(mGroupList);
            } else {
                ++mGroupIndex;
                queryChildPermissions();
            }
        }
    }

    /**
     * Hides the group list and the transfer and activation sections; called when the admin check
     * fails at send time or in its reply.
     */
    public void isNotAdmin() {
        mPermissionView.getGroupListView().setVisibility(View.INVISIBLE);
        mPermissionView.getTransferLayout().setVisibility(View.INVISIBLE);
        mPermissionView.getActivateLayout().setVisibility(View.INVISIBLE);
    }

    /*查询权限是否已经激活*/
    private void queryPermissionActivation() {
        // The transfer section becomes visible once the admin reply succeeds, before the
        // activation reply arrives.
        mPermissionView.getTransferLayout().setVisibility(View.VISIBLE);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // An empty map serializes to {}, so this command carries nothing beyond
                        // uid and type.
                        Map<String, String> params = new HashMap<>();
                        JSONObject jsonObj = new JSONObject(params);
                        String jsonStr = jsonObj.toString();
                        Settings settings = new Settings();
                        settings.setParams(jsonStr);
                        settings.setUid(mPermissionView.getChooseDevice().getUid());
                        settings.setType(TYPE_GET_PERMISSION_STATUS);
                        return NetApi.getInstance()
                                .onSendSettingCMD(settings, SEQ_QUERY_PERMISSION_ACTIVATION);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mPermissionView.show(mContext.getString(R.string.check_permission_status_error)
                                    + "：" + ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /*查询权限分组*/
    public void queryPermissionGroups() {
        // The activation section is shown when groups are requested, which happens after the
        // activation state has been displayed.
        mPermissionView.getActivateLayout().setVisibility(View.VISIBLE);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, String> params = new HashMap<>();
                        JSONObject jsonObj = new JSONObject(params);
                        String jsonStr = jsonObj.toString();
                        Settings settings = new Settings();
                        settings.setParams(jsonStr);
                        settings.setUid(mPermissionView.getChooseDevice().getUid());
                        settings.setType(TYPE_GET_PERMISSION_GROUPS);
                        return NetApi.getInstance()
                                .onSendSettingCMD(settings, SEQ_QUERY_PERMISSION_GROUPS);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mPermissionView.show(mContext.getString(R.string.query_permission_groups_error)
                                    + "：" + ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /*查询某个组下被赋予的权限列表*/
    private void queryChildPermissions() {
        // Sends one group's count query; solveGroupPermissions calls this again only after each
        // reply, so these queries never overlap.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, String> params = new HashMap<>();
                        // mGroupIndex is read when the io thread runs this map, after the main
                        // thread has set it.
                        params.put("id", GROUP_NAME[mGroupIndex]);
                        JSONObject jsonObj = new JSONObject(params);
                        String jsonStr = jsonObj.toString();
                        Settings settings = new Settings();
                        settings.setParams(jsonStr);
                        settings.setUid(mPermissionView.getChooseDevice().getUid());
                        settings.setType(TYPE_GET_GROUP_PERMISSIONS);
                        return NetApi.getInstance()
                                .onSendSettingCMD(settings, SEQ_QUERY_GROUP_PERMISSIONS);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mPermissionView.show(mContext.getString(R.string.query_child_permission_error)
                                    + "：" + ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * Creates the device picker once and stores it in the view; later calls keep the existing
     * dialog and its listeners.
     */
    private void initDeviceDialog() {
        /*设备选择框*/
        if (mPermissionView.getDeviceDialog() == null) {
            mPermissionView.setDeviceDialog(new DeviceListDialog(mContext));
            mPermissionView.getDeviceDialog().doInit(mPermissionView.getOnclickListener()
                    , mPermissionView.getDeviceItemClickListener(), true);
        }
    }

    /**
     * Loads devices from the local database off the main thread and gives them to the view when
     * ready, so the picker can open before its list is filled.
     */
    private void queryDeviceList() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, ArrayList<UserInfo>>() {
                    @Override
                    public ArrayList<UserInfo> apply(Integer integer) throws Exception {
                        // The cast assumes queryAllRobot returns an ArrayList instance.
                        return (ArrayList<UserInfo>) mFriendDbManager.queryAllRobot(mContext);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<UserInfo>>() {
                    @Override
                    public void accept(ArrayList<UserInfo> robotList) throws Exception {
                        mPermissionView.setDeviceList(robotList);
                    }
                }));
    }

    /**
     * Makes sure the dialog exists before showing it, since show reads it back through
     * getDeviceDialog.
     */
    public void showDeviceDialog() {
        initDeviceDialog();
        queryDeviceList();
        mPermissionView.getDeviceDialog().show();
    }

    public void dismissDeviceDialog() {
        if (mPermissionView.getDeviceDialog() != null) {
            mPermissionView.getDeviceDialog().dismiss();
        }
    }

    /*接收跳转过来的数据*/
    private void readIntent(Intent intent) {
        // A null intent does nothing at all; an intent without "deviceid" closes the screen.
        if (intent != null) {
            // -9999 marks a missing extra; the same value marks an unknown device in
            // queryDeviceInfo.
            final int deviceId = intent.getIntExtra("deviceid", -9999);
            if (deviceId == -9999) {//未收到设备id
                deviceNotFound();
                return;
            }
            //查询该设备id的有效性
            queryDeviceInfo(deviceId);
        }
    }

    /**
     * Looks a uid up in the database on the io thread and passes the result to solveQueryResult on
     * the main thread.
     */
    private void queryDeviceInfo(final int deviceId) {
        mDisposable.add(Flowable.just(deviceId)
                .map(new Function<Integer, UserInfo>() {
                    @Override
                    public UserInfo apply(Integer integer) throws Exception {
                        UserInfo userInfo = mFriendDbManager.queryByUid(deviceId);
                        // RxJava 2 does not allow map to return null, so an empty UserInfo with
                        // uid -9999 signals that no device was found.
                        if (userInfo == null) {
                            LogUtils.e(null, "queryByUid 没有找到deviceid=" + deviceId + "的设备");
                            userInfo = new UserInfo();
                            userInfo.setUid(-9999);
                        }
                        return userInfo;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo deviceInfo) throws Exception {
                        solveQueryResult(deviceInfo);
                    }
                }));
    }

    /*备份默认选择的设备*/
    public void saveDefaultDeviceUid(final int deviceId) {
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", deviceId);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * Sets the chosen device before anything reads getChooseDevice, stores its uid as the default,
     * fills the device views, and then begins the admin check that drives the rest of the chain.
     */
    private void solveQueryResult(UserInfo robot) {
        if (robot.getUid() == -9999) {
            deviceNotFound();
            return;
        }
        mPermissionView.setChoosenDevice(robot);
        setDeviceName(robot);
        // Saved under the key "choosen_robot_uid" in shared preferences.
        saveDefaultDeviceUid(robot.getUid());
        initDeviceDialog();
        setDevicePhoto(robot);
        setContentDeviceName(robot);
        LogUtils.e(null, "judgeIsAdmin");
        judgeIsAdmin();
    }

    /**
     * Shows the remark when it is set, otherwise the nickname, in getRobotNameTv.
     */
    public void setDeviceName(UserInfo robot) {
        String nick = robot.getRemark();
        if (TextUtils.isEmpty(nick)) {
            nick = robot.getNickname();
        }
        mPermissionView.getRobotNameTv().setText(nick);
    }

    /**
     * Casts mContext to Activity to finish the screen, so this path requires the presenter to be
     * built with an Activity context.
     */
    private void deviceNotFound() {
        mPermissionView.show(mContext.getString(R.string.device_id_error));
        ((Activity) mContext).finish();
    }

    private void initTitleView() {
        mPermissionView.getTitleTv().setText(mContext.getString(R.string.mycenter_my_permissions));
        mPermissionView.getTitleTv().setVisibility(View.VISIBLE);
    }

    /*设备列表条目的点击事件*/
    public void deviceListItemClick(int uid) {
        LogUtils.e(null, "deviceListItemClick");
        mPermissionView.getDeviceDialog().dismiss();
        // Picking the device already shown only closes the picker; any other uid reruns the full
        // lookup and admin chain.
        if (uid == mPermissionView.getChooseDevice().getUid()) {
            return;
        }
        queryDeviceInfo(uid);
    }

    /**
     * The icon is chosen by device type through MatchUtil.getRobotIcon.
     */
    private void setDevicePhoto(UserInfo robot) {
        mPermissionView.getDevicePhoto().setImageResource(MatchUtil.getRobotIcon(robot.getType()));
    }

    /**
     * Applies the same remark-then-nickname rule as setDeviceName to the content area's name view.
     */
    private void setContentDeviceName(UserInfo robot) {
        String nick = robot.getRemark();
        if (TextUtils.isEmpty(nick)) {
            nick = robot.getNickname();
        }
        mPermissionView.getDeviceContentName().setText(nick);
    }
}
