/*
 * Loads robot groups and the robots of a chosen group from the MPS server, lets the user switch
 * groups in a bottom dialog, and pushes a business item to chosen robot ids. Each request runs its
 * blocking getJsonData call inside doOnSubscribe on the io scheduler, then reports back on the
 * main thread through IChoseDeviceView. getRobotGroupData must finish first, because it fills
 * TYPENAME and TYPEID, which showRobotGroupMenu shows and searches. It then loads the first
 * group's robots through getRobotList. The token and uid are read from shared preferences again
 * before each request.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.app.main.me.mps.view.MyDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ChoseDevicePresenter extends BasePresenter {
    /**
     * Raw group rows from the server, written on the io thread and read on the main thread once
     * the request completes.
     */
    private List<Map<String, Object>> mRobotGroup = new ArrayList<Map<String, Object>>();
    private IChoseDeviceView mIChoseDeviceView;
    private Context mContext;
    private MPSManager mMPSManager;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Group names with their ids at matching indexes in TYPEID; showRobotGroupMenu turns a picked
     * name back into an id through these two arrays.
     */
    private String[] TYPENAME;
    private int[] TYPEID;

    public ChoseDevicePresenter(Context context, IChoseDeviceView iChoseDeviceView) {
        super(context);
        mIChoseDeviceView = iChoseDeviceView;
        mContext = context;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(mContext);
    }

    /**
     * Flowable.empty() emits nothing, so the work sits in doOnSubscribe and completion follows
     * right after it; subscribeOn moves that work off the main thread and observeOn brings
     * completion and errors back to it.
     */
    public void getRobotGroupData() {
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map params = new HashMap();
                        // Reloads the preferences so a token or uid saved since the last request
                        // is used.
                        mSharedPreferencesUtil.readSharedPreferences(mContext);
                        params.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                        params.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                        if (!params.isEmpty()) {
                            String params_json = new JSONObject(params).toString();
                            // the token is left out of the log
                            Map logParams = new HashMap(params);
                            logParams.remove("access_token");
                            Log.i("BasePresenter", "获取机器人分组组名数据时传递参数:" + new JSONObject(logParams).toString());
                            // Blocks until the server replies; the handle constant selects how the
                            // manager turns the reply into the list of maps read on completion.
                            mRobotGroup = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/robot/group", params_json, MPSConstant.HANDLE_ROBOT_GROUP_DATA);
                            Log.i("BasePresenter", "获取机器人分组组名数据时返回总数:" + (mRobotGroup == null ? null : mRobotGroup.size()));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Success and finish are reported before the result is parsed, even when
                        // mRobotGroup is null.
                        mIChoseDeviceView.onSuccess();
                        mIChoseDeviceView.onFinishRequest();
                        if (mRobotGroup != null) {
                            TYPENAME = new String[mRobotGroup.size()];
                            TYPEID = new int[mRobotGroup.size()];
                            List<RobotGroup> list = new ArrayList<RobotGroup>();
                            // Each row needs robot_group_name as a String and robot_group_id as an
                            // Integer; TYPENAME and TYPEID get the same index as the entity added
                            // to the list.
                            for (int i = 0; i < mRobotGroup.size(); i++) {
                                Map param = mRobotGroup.get(i);
                                RobotGroup entity = new RobotGroup();
                                entity.setGroupName((String) param.get("robot_group_name"));
                                entity.setGroupId((int) param.get("robot_group_id"));
                                TYPENAME[i] = entity.getGroupName();
                                TYPEID[i] = entity.getGroupId();
                                list.add(entity);
                            }
                            mIChoseDeviceView.setGroupButtonEnable(true);
                            if (list.size() > 0) {
                                // When AndroidUtil.isChinese reports false, group names equal to
                                // the two fixed Chinese names are replaced by
                                // mps_robot_not_classfied and mps_all_groups in both the entity
                                // list and TYPENAME, so dialog choices still match the lookup
                                // names.
                                if (!AndroidUtil.isChinese(mContext)) {
                                    for (int j = 0; j < list.size(); j++) {
                                        RobotGroup group = list.get(j);
                                        String groupName = group.getGroupName();
                                        if (groupName.equals("未分组")) {
                                            group.setGroupName(mContext.getString(R.string.mps_robot_not_classfied));
                                        } else if (groupName.equals("全部分组")) {
                                            group.setGroupName(mContext.getString(R.string.mps_all_groups));
                                        }

                                        if (TYPENAME == null || TYPENAME.length <= 0)
                                            return;
                                        if (TYPENAME[j].equals("未分组")) {
                                            TYPENAME[j] = mContext
                                                    .getString(R.string.mps_robot_not_classfied);
                                        } else if (TYPENAME[j].equals("全部分组")) {
                                            TYPENAME[j] = mContext
                                                    .getString(R.string.mps_all_groups);
                                        }
                                    }
                                }
                                // The first group becomes the current one, and its robots load
                                // with the view's current page.
                                mIChoseDeviceView.setCurrRobotGroup(list.get(0));
                                mIChoseDeviceView.setRobotGroupList(list);
                                Page page = mIChoseDeviceView.getPage();
                                getRobotList(page, mIChoseDeviceView.getCurrRobotGroup().getGroupId());
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIChoseDeviceView.onFailed("获取分组异常");
                        mIChoseDeviceView.onFinishRequest();
                        Log.i("BasePresenter", "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }

    public void getRobotList(final Page mPage, final int groupId) {
        // Carries the reply from the io thread to the completion handler on the main thread.
        final AtomicReference<List<Map<String, Object>>> robotResult = new AtomicReference<List<Map<String, Object>>>();
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map params = new HashMap();
                        mSharedPreferencesUtil.readSharedPreferences(mContext);
                        params.put("access_token", mSharedPreferencesUtil.getValue("mps_token", ""));
                        // gid picks the group; page_size and page_index pick which slice of its
                        // robots the server returns.
                        params.put("gid", groupId);
                        params.put("page_size", mPage.getPageSize());
                        params.put("page_index", mPage.getCurrentPage());
                        params.put("type", mIChoseDeviceView.getBusinessType());
                        params.put("qlink_id", mSharedPreferencesUtil.getValue("uid", 0));
                        if (!params.isEmpty()) {
                            String params_json = new JSONObject(params).toString();
                            // the token is left out of the log
                            Map logParams = new HashMap(params);
                            logParams.remove("access_token");
                            Log.i("BasePresenter", "获取某个分组内机器人数据时传参:" + new JSONObject(logParams).toString());
                            List<Map<String, Object>> mRobotList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/robot/page", params_json, MPSConstant.HANDLE_ROBOT_GROUP_LIST);
                            robotResult.set(mRobotList);
                            Log.i("BasePresenter", "run: 获取某个分组内机器人数据时返回总数:" + (mRobotList == null ? null : mRobotList.size()));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIChoseDeviceView.onSuccess();
                        mIChoseDeviceView.onFinishRequest();
                        final List<Map<String, Object>> mRobotList = robotResult.get();
                        // A null result changes nothing on screen.
                        if (mRobotList == null) {
                            return;
                        }
                        // Element 0 of the reply is a paging header, so a size of 1 or less means
                        // no robots; the empty state replaces the list only when the adapter is
                        // also empty.
                        if (mRobotList.size() <= 1 && mIChoseDeviceView.getAdapter().getCount() <= 0) { //不显示
                            mIChoseDeviceView.getNullLayout().setVisibility(View.VISIBLE);
                            mIChoseDeviceView.getListView().setVisibility(View.GONE);
                            mIChoseDeviceView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                            mIChoseDeviceView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                        } else {                                                     //显示
                            mIChoseDeviceView.getNullLayout().setVisibility(View.GONE);
                            mIChoseDeviceView.getListView().setVisibility(View.VISIBLE);
                            Map map = mRobotList.get(0);
                            mPage.setCurrentPage((int) map.get("page_index"));
                            // total_page is treated as a robot count and divided by page size,
                            // rounding up: 25 robots at 10 per page leaves 25 % 10 = 5, so 25 / 10
                            // + 1 = 3 pages, while 20 gives exactly 2.
                            int totalNumber = (int) map.get("total_page");
                            int totalPages = 0;
                            if (totalNumber % mPage.getPageSize() != 0) {
                                totalPages = totalNumber / mPage.getPageSize() + 1;
                            } else {
                                totalPages = totalNumber / mPage.getPageSize();
                            }
                            mPage.setTotalPage(totalPages);
                            Log.i("BasePresenter", "run: 总页数:" + totalPages +
                                    "，机器人总数:" + totalNumber +
                                    ",当前页:" + mPage.getCurrentPage() +
                                    "分组id:" + groupId
                            );
                            List<Device> list = new ArrayList<Device>();

                            // Starts at 1 to skip the paging header in element 0.
                            for (int i = 1; i < mRobotList.size(); i++) {
                                map = mRobotList.get(i);
                                Device device = new Device();

                                device.setName((String) map.get("robot_name"));
                                // A missing robot_online counts as 1 and a missing robot_did as 0;
                                // every robot starts with push status 0.
                                device.setOnline(map.get("robot_online") != null ? (int) map.get("robot_online") : 1);
                                device.setDevId((String) map.get("robot_devid"));
                                device.setDid(map.get("robot_did") != null ? ((int) map.get("robot_did")) : 0);
                                device.setOwner((String) map.get("robot_owner"));
                                device.setRemark((String) map.get("robot_remark"));
                                device.setRole((String) map.get("robot_role"));
                                device.setDevType((String) map.get("robot_devtype"));
                                device.setPushStatus(0);
                                list.add(device);
                            }
                            // Page 1 replaces the shown list; later pages are appended to the
                            // view's current list before the redraw.
                            if (mPage.getCurrentPage() == 1) {
                                mIChoseDeviceView.setRobotList(list);
                            } else {
                                mIChoseDeviceView.getRobotList().addAll(list);
                            }
                            mIChoseDeviceView.UpdateUI();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIChoseDeviceView.onFailed("获取组内机器人列表异常");
                        mIChoseDeviceView.onFinishRequest();
                        Log.i("BasePresenter", "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }


    /**
     * Needs a non-empty getGroupList and TYPENAME filled by a finished getRobotGroupData; mContext
     * must be an Activity, whose alpha is set to 0.5 while the dialog is open and back to 1 when a
     * button is pressed.
     */
    public void showRobotGroupMenu(String title) {
        if (mIChoseDeviceView.getGroupList().size() > 0) {   //保证分组集合有数据
            ScreenUtil.setAlpha((Activity) mContext, 0.5f);

            MyDialog dialog = new MyDialog(mContext, Arrays.asList(TYPENAME), R.style.Theme_AppCompat, title, new MyDialog.DialogCallBack() {
                @Override
                public void callBack(List<String> list, String title, int type) {
                    switch (type) {
                        // Confirming turns off the push button, resets the check-all label and
                        // restores alpha, then stops with a network error when offline.
                        case MPSConstant.okButton:       //查找指定类型的id(分组id)
                            mIChoseDeviceView.setPushButtonEnable(false);
                            mIChoseDeviceView.getCheckTextView().setText(mContext.getString(R.string.check_all));
                            ScreenUtil.setAlpha((Activity) mContext, 1f);
                            if (!NetworkUtil.isConnected(mContext)) {
                                mIChoseDeviceView.onFailed(mContext.getString(R.string.network_error));
                                return;
                            }
                            // Stays -1 when the picked title matches no name; with duplicate names
                            // the last match wins.
                            int groupID = -1;
                            for (int i = 0; i < TYPENAME.length; i++) {
                                String type_string = TYPENAME[i];
                                if (title.equals(type_string)) {
                                    groupID = TYPEID[i];
                                }
                            }
                            RobotGroup group = new RobotGroup();
                            group.setGroupName(title);
                            group.setGroupId(groupID);
                            mIChoseDeviceView.setCurrRobotGroup(group);
                            // A new group always starts again from page 1, so getRobotList
                            // replaces the list instead of appending.
                            mIChoseDeviceView.getPage().setCurrentPage(1);
                            getRobotList(mIChoseDeviceView.getPage(), mIChoseDeviceView.getCurrRobotGroup().getGroupId());
                            break;
                        case MPSConstant.cancelButton:              //取消
                            ScreenUtil.setAlpha((Activity) mContext, 1f);
                            break;
                    }
                }
            });
            dialog.show();
            MPSUtils.setDialogLocationAtBottom(dialog);
        } else {
            mIChoseDeviceView.onFailed(mContext.getString(R.string.mps_get_business_type_error));
        }
    }

    /**
     * 推送数据
     */
    public void pushData(final int businessId, final int[] dids, final int businessType) {
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Unlike the other requests, qlink_id is sent as the string from getUid.
                        Map params = new HashMap();
                        params.put("access_token", getToken());
                        params.put("qlink_id", getUid());
                        params.put("id", businessId);
                        params.put("type", businessType);
                        params.put("dids", dids);
                        if (!params.isEmpty()) {
                            String params_json = new JSONObject(params).toString();
                            // The reply is not read; an exception thrown here reaches doOnError on
                            // the main thread.
                            mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/push", params_json, MPSConstant.HANDLE_MSP_BUSINESS_PUSH);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIChoseDeviceView.onSuccess();
                        mIChoseDeviceView.onFinishRequest();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIChoseDeviceView.onFailed("获取组内机器人列表异常");
                        mIChoseDeviceView.onFinishRequest();
                        Log.i("BasePresenter", "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }

    public String getToken() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("mps_token", "");
    }

    /**
     * Appending to an empty string turns the stored uid into text, "0" when none is saved.
     */
    public String getUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return "" + mSharedPreferencesUtil.getValue("uid", 0);
    }


    /**
     * Opens the upload screen with the caller's origin in the "from" extra and then finishes the
     * current activity, so mContext must be an Activity.
     */
    public void toUploadingPage(String from) {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        intent.putExtra("from", from);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
}
