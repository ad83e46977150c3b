/*
 * Runs the screen that edits which device permissions a group holds. doInit reads the group name
 * and device id from the intent and sends two queries: one for the group's current permissions and
 * one for the full list on the device. Each send runs on an io thread, and only its immediate
 * return code is checked there. The real replies come back later through
 * solvePermissionDataFromNet and are matched by sequence number. mTaskFinish tracks both queries,
 * and once both are finished judgeQueryTaskFinish merges them into the shown list. Toggles then
 * change isChecked, and onclickRight sends the checked entries as the group's new set.
 */
package com.veldevel.sanlink.app.main.me.mypermission.grouppermissions;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.view.View;


import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.AllPermissionBean;
import com.veldevel.sanlink.entity.GroupPermission;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.ModifiedPermissionBean;
import com.veldevel.sanlink.entity.PermissionDetaillBean;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPermissionPresenter extends BasePresenter {
    /**
     * Each sequence value is AndroidUtil.getSEQ() plus 15 * 60 * 1000 = 900000 ms;
     * solvePermissionDataFromNet compares a reply's getSeq() with these to decide which handler
     * gets it.
     */
    public static final long SEQ_GET_ALL_GROUP_PERMISSIONS = AndroidUtil.getSEQ()
            + 15 * 60 * 1000;
    public static final long SEQ_QUERY_GROUP_PERMISSIONS = AndroidUtil.getSEQ()
            + 15 * 60 * 1000;
    public static final long SEQ_ADD_GROUP_PERMISSIONS = AndroidUtil.getSEQ()
            + 15 * 60 * 1000;
    public static final long SEQ_DELETE_GROUP_PERMISSIONS = AndroidUtil.getSEQ()
            + 15 * 60 * 1000;
    public static final int TASK_DOING = 0;
    public static final int TASK_FINISH = 1;
    private static final int TYPE_GET_GROUP_PERMISSIONS = 1050650;
    public static final int TYPE_GET_ALL_GROUP_PERMISSIONS = 1050654;
    private static final int TYPE_SET_GROUP_PERMISSIONS = 1050652;
    /**
     * Slot 0 tracks the group's own permission query and slot 1 the device's full list; the merge
     * runs only when both hold TASK_FINISH.
     */
    private int[] mTaskFinish; // 0 doing  1 finish

    private IGroupPermissionsView mGroupView;

    public GroupPermissionPresenter(Context mContext, IGroupPermissionsView iGroupPermissionsView) {
        super(mContext);
        this.mGroupView = iGroupPermissionsView;
        // Both slots start as doing, so a reply to either query alone cannot trigger the merge.
        mTaskFinish = new int[]{TASK_DOING, TASK_DOING};
    }

    /**
     * Delete mode is switched on here so that check images show from the first draw. readIntent
     * runs last because it starts the network queries.
     */
    public void doInit(Intent intent) {
        setTitleView(mContext.getString(R.string.add_permission));
        mGroupView.setDeleteMode(true);
        mGroupView.getCenterBtn().setVisibility(View.VISIBLE);
        mGroupView.getLeftBtn().setText(mContext.getString(R.string.cancel));
        mGroupView.getRightBtn().setText(mContext.getString(R.string.sure));
        readIntent(intent);
    }

    private void getGroupPermissions() {
        // Resets slot 0 before sending, so a finished state left from an earlier run cannot let
        // the merge go ahead early.
        judgeQueryTaskFinish(0, TASK_DOING);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The request body is a JSON object whose only key "id" holds the group
                        // name.
                        Map<String, Object> mapIds = new HashMap<>();
                        mapIds.put("id", mGroupView.getGroupName());
                        final String permissionInfo = new JSONObject(mapIds).toString();
                        Settings settings = new Settings();
                        settings.setParams(permissionInfo);
                        settings.setUid(mGroupView.getDeviceId());
                        settings.setType(TYPE_GET_GROUP_PERMISSIONS);
                        // Returns only a send code; the reply data arrives later as a broadcast
                        // that the activity forwards to solvePermissionDataFromNet.
                        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_QUERY_GROUP_PERMISSIONS);
                    }
                })
                .subscribeOn(Schedulers.io())  // 在子线程上执行
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程收到结果
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer integer) throws Exception {
                        // A non-zero code means no reply will come, so the slot is marked finished
                        // here to keep the merge from waiting forever. On 0 the slot is finished
                        // by the reply handler.
                        if (integer != 0) {
                            judgeQueryTaskFinish(0, TASK_FINISH);
                            mGroupView.show(mContext.getString(R.string.query_child_permission_error) + "："
                                    + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * Stores the state for one slot and merges only when both slots are finished. For example,
     * with slot 0 finished and slot 1 still doing, it returns at once.
     */
    private void judgeQueryTaskFinish(int index, int isFinish) {
        LogUtils.e(null, index + "=" + isFinish);
        mTaskFinish[index] = isFinish;
        if (mTaskFinish[0] == TASK_DOING || mTaskFinish[1] == TASK_DOING) {
            return;
        }
        ArrayList<AllPermissionBean.PermissionsBean> allPermissions = mGroupView.getAllPermissionList();
        LogUtils.e(null, "judgeQueryTaskFinish allPermissions.size=" + allPermissions.size());
        // An empty full list leaves the shown list as it is, which may still hold the group's own
        // entries stored earlier without a redraw.
        if (allPermissions.size() == 0) {
            return;
        }
        // Built as a separate list because checkedDataList is the view's live list, which
        // setDataList clears before it refills.
        ArrayList<GroupPermission> mPermissionList = new ArrayList<>();
        // These are the group's current entries, placed here earlier by solveGetGroupPermissions.
        ArrayList<GroupPermission> checkedDataList = mGroupView.getDataList();
        LogUtils.e(null, "judgeQueryTaskFinish checkedDataList.size=" + checkedDataList.size());
        if (checkedDataList.size() == 0) { // 无已有权限，全部未选中
            int i = 0;
            for (AllPermissionBean.PermissionsBean data : allPermissions) {
                GroupPermission temp = new GroupPermission(i, data.getPackageX(), data.getName(),
                        false);
                mPermissionList.add(temp);
                i++;
            }
            mGroupView.setDataList(mPermissionList,true);
        } else { // checkedDataList 为已有权限
            int i = 0;
            for (AllPermissionBean.PermissionsBean data : allPermissions) {
                GroupPermission temp = new GroupPermission(i, data.getPackageX(), data.getName(),
                        false);
                // Matching is by package string. For example, with a full list A, B, C and a group
                // holding B, only B is marked checked. Entries are numbered by their position in
                // the full list.
                for (int j = 0; j < checkedDataList.size(); j++) {
                    if (data.getPackageX().equals(checkedDataList.get(j).mPackage)) {
                        temp.isChecked = true;
                        break;
                    }
                }
                mPermissionList.add(temp);
                i++;
            }
            mGroupView.setDataList(mPermissionList,true);
        }
    }

    /**
     * Same flow as getGroupPermissions, but it tracks slot 1 and sends an empty JSON object with a
     * different type.
     */
    private void getDeviceAllPermission() {
        judgeQueryTaskFinish(1, TASK_DOING);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Map<String, Object> mapIds = new HashMap<>();
                        final String permissionInfo = new JSONObject(mapIds).toString();
                        Settings settings = new Settings();
                        settings.setParams(permissionInfo);
                        settings.setUid(mGroupView.getDeviceId());
                        settings.setType(TYPE_GET_ALL_GROUP_PERMISSIONS);
                        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_ALL_GROUP_PERMISSIONS);
                    }
                })
                .subscribeOn(Schedulers.io())  // 在子线程上执行
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程收到结果
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer integer) throws Exception {
                        if (integer != 0) {
                            judgeQueryTaskFinish(1, TASK_FINISH);
                            mGroupView.show(mContext.getString(R.string.query_child_permission_error) + "："
                                    + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    /**
     * Replies whose sequence matches none of the four constants are ignored.
     */
    public void solvePermissionDataFromNet(JniResponse response) {
        if (response.getSeq() == SEQ_QUERY_GROUP_PERMISSIONS) {
            solveGetGroupPermissions(response.getObj());
        } else if (response.getSeq() == SEQ_GET_ALL_GROUP_PERMISSIONS) {
            solveGetAllGroupPermissions(response.getObj());
        } else if (response.getSeq() == SEQ_ADD_GROUP_PERMISSIONS) {
            solvePermissionResult(response.getObj(), false);
        } else if (response.getSeq() == SEQ_DELETE_GROUP_PERMISSIONS) {
            solvePermissionResult(response.getObj(), true);
        }
    }

    /**
     * Whatever the data, slot 0 ends up finished, including a null, a non-SettingParams or an
     * empty permission list, so the merge never waits on this reply.
     */
    public void solveGetGroupPermissions(Object data) {
        if (data != null && data instanceof SettingParams) {
            SettingParams response = (SettingParams) data;
            PermissionDetaillBean detailBean = new Gson().fromJson(response.getParams(),
                    PermissionDetaillBean.class);
            List<PermissionDetaillBean.PermissionBean> permissionList = detailBean.getPermission();
            if (permissionList == null || permissionList.size() == 0) {
                judgeQueryTaskFinish(0, TASK_FINISH);
            } else {
                ArrayList<GroupPermission> groupPermissionsList = new ArrayList<GroupPermission>();
                int i = 0;
                for (PermissionDetaillBean.PermissionBean data1 : permissionList) {
                    GroupPermission temp = new GroupPermission(i, data1.getPackageX(), data1.getName(), false);
                    groupPermissionsList.add(temp);
                    i++;
                }
                // Stored without a redraw because these entries only feed the merge, which
                // replaces them with the full list.
                mGroupView.setDataList(groupPermissionsList,false);
                LogUtils.e(null, "judgeQueryTaskFinish aa");
                judgeQueryTaskFinish(0, TASK_FINISH);
            }
        } else {
            judgeQueryTaskFinish(0, TASK_FINISH);
        }
    }

    /**
     * Stores the device's full list for the merge and then finishes slot 1; the view's
     * setAllGroupList ignores a null list.
     */
    private void solveGetAllGroupPermissions(Object data) {
        if (data != null && data instanceof SettingParams) {
            SettingParams response = (SettingParams) data;
            AllPermissionBean detailBean = new Gson().fromJson(response.getParams(),
                    AllPermissionBean.class);
            mGroupView.setAllGroupList((ArrayList<AllPermissionBean.PermissionsBean>) detailBean.getPermissions());
            LogUtils.e(null, "judgeQueryTaskFinish  bb");
            judgeQueryTaskFinish(1, TASK_FINISH);
        } else {
            judgeQueryTaskFinish(1, TASK_FINISH);
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            mGroupView.setGroupName(intent.getStringExtra("groupname"));
            // A missing "deviceid" extra becomes -1 and is sent as the uid as it is.
            mGroupView.setDeviceId(intent.getIntExtra("deviceid", -1));
            // Both queries are sent together, and the merge order does not depend on which reply
            // comes first. With a null intent no query is sent.
            getGroupPermissions();
            getDeviceAllPermission();
        }
    }

    private void setTitleView(String title) {
        mGroupView.getTitleTv().setText(title);
        mGroupView.getTitleTv().setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the left button, which doInit labels cancel. It unchecks every entry locally and
     * sends nothing.
     */
    public void onclickLeft() {
        // 全部取消选中
        ArrayList<GroupPermission> data = mGroupView.getDataList();
        for (GroupPermission permission : data) {
            permission.isChecked = false;
        }
        mGroupView.notifyData();
    }

    public void onclickRight() {
        ArrayList<GroupPermission> data = mGroupView.getDataList();
        ArrayList<GroupPermission> newData = new ArrayList<>();
        for (GroupPermission permission : data) {
            if (permission.isChecked) {
                newData.add(permission);
            }
        }

        // Sends every checked entry as the group's full new set, under SEQ_ADD_GROUP_PERMISSIONS
        // so the reply is routed with isDelete false.
        ModifyPermissionToNet(newData, SEQ_ADD_GROUP_PERMISSIONS);
    }

    /**
     * Builds the request from the group name and package/name pairs, then shows the loading
     * dialog. The dialog is closed either by solvePermissionResult or by a failed send below.
     */
    private void ModifyPermissionToNet(ArrayList<GroupPermission> list, final long seq) {
        final ModifiedPermissionBean modify = new ModifiedPermissionBean();
        modify.setId(mGroupView.getGroupName());
        ArrayList<ModifiedPermissionBean.PermissionsBean> beanList = new ArrayList<ModifiedPermissionBean.PermissionsBean>();
        for (GroupPermission permission : list) {
            ModifiedPermissionBean.PermissionsBean bean = new ModifiedPermissionBean.PermissionsBean(
                    permission.mPackage, permission.mName);
            beanList.add(bean);
        }
        modify.setPermissions(beanList);

        mGroupView.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Serialization happens inside map, so it runs on the io thread along with
                        // the send.
                        String permissionInfo = new Gson().toJson(modify);
                        Settings settings = new Settings();
                        settings.setParams(permissionInfo);
                        settings.setUid(mGroupView.getDeviceId());
                        settings.setType(TYPE_SET_GROUP_PERMISSIONS);
                        return NetApi.getInstance().onSendSettingCMD(settings, seq);
                    }
                })
                .subscribeOn(Schedulers.io())  // 在子线程上执行
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程收到结果
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer integer) throws Exception {
                        if (integer != 0) {
                            mGroupView.dismissDialog();
                            mGroupView.show(mContext.getString(R.string.permission_operate_error) + "："
                                    + ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }

    public void solvePermissionResult(Object data, boolean isDelete) {
        // The dialog is closed before the data is checked, so any routed reply ends the wait, even
        // one without SettingParams data.
        mGroupView.dismissDialog();
        if (data != null && data instanceof SettingParams) {
            SettingParams response = (SettingParams) data;
            // Stays -1 when "result" is missing or the params cannot be parsed, and that value
            // falls through to the error message.
            int result = -1;
            try {
                result = new JSONObject(response.getParams()).getInt("result");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            LogUtils.e(null, "result=" + result);
            // Only result 1 counts as success. It sets the shared CacheUtil flag
            // isPermissionModify so that other code can see the permissions changed.
            if (result == 1) { // 成功
                CacheUtil.getInstance().isPermissionModify = true;
                mGroupView.show(mContext.getString(R.string.modify_success));
            } else {
                mGroupView.show(mContext.getString(R.string.permission_operate_error) + "："
                        + ErrorMsgManager.getString(mContext, result));
            }
        }
    }

    /**
     * Toggles one entry and redraws only its row instead of the whole list.
     */
    public void onItemClick(int position) {
        GroupPermission selectedPermission = mGroupView.getDataList().get(position);
        mGroupView.getDataList().get(position).isChecked = !selectedPermission.isChecked;
        mGroupView.updateItemInDelete(position);
    }

    /**
     * Bound to the center button made visible in doInit. It checks every entry locally and redraws
     * the whole list.
     */
    public void onClickcenter() {
        ArrayList<GroupPermission> data = mGroupView.getDataList();
        for (GroupPermission permission : data) {
            permission.isChecked = true;
        }
        mGroupView.notifyData();
    }
}
