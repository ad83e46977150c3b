/*
 * Performs this screen's network calls against the MPS server and turns their results into view
 * callbacks. Each request is built from a stored token and user id and runs on an IO thread when
 * an empty Flowable is subscribed. Its outcome reaches the view on the main thread as onSuccess or
 * onFailed, followed by onFinishRequest. The device list request leaves its result in mList as
 * shared state that its completion step reads, while the push request ignores its response.
 * editDevice and toUploadingPage only start other screens.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord.detail;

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


import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.businesslib.MPSChoseDeviceActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordDetailPresenter extends BasePresenter {
    private final static String TAG = "RecordDetailPresenter";
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private MPSManager mMPSManager;
    /**
     * Written by the list request on the IO thread and read by its completion step on the main
     * thread; the observeOn switch orders the two.
     */
    private List<Map<String, Object>> mList = new ArrayList<>();
    private IRecrodDetailView mIRecrodDetailView;
    private Context mContext;

    public RecordDetailPresenter(Context context, IRecrodDetailView view) {
        super(context);
        this.mContext = context;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mIRecrodDetailView = view;
        mMPSManager = MPSManager.getInstance(context);
    }

    /**
     * 获取推送记录详情页机器人列表
     */
    public void onGetPushRobotList(final String taskId) {
        // The empty Flowable emits nothing, so the work happens in doOnSubscribe;
        // subscribeOn(Schedulers.io()) moves that subscription, and with it the blocking request,
        // off the main thread.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("access_token", getToken());
                        params.put("qlink_id", getUid());
                        params.put("task_id", taskId);
                        if (!params.isEmpty()) {
                            String data = new JSONObject(params).toString();
                            Log.i(TAG, "获取推送记录数据时传递参数:" + taskId);
                            // The returned list of maps, one per device, replaces mList; an
                            // exception thrown here is delivered to doOnError instead of
                            // doOnComplete.
                            mList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/push/log/detail", data, MPSConstant.HANDLE_MSP_BUSINESS_PUSH_RECORD_DETAIL);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIRecrodDetailView.onSuccess();
                        mIRecrodDetailView.onFinishRequest();
                        // An empty result leaves the view's device list and count as they were.
                        if (mList.size() > 0) {
                            List<Device> robotList = new ArrayList<>();
                            for (int i = 0; i < mList.size(); i++) {
                                Device device = new Device();
                                Map<String, Object> map = mList.get(i);
                                device.setChecked(false);
                                // Values are cast straight from the response maps, so each key
                                // must hold the matching type; robot_authority decides whether the
                                // screen allows a repush.
                                device.setRemark((String) map.get("robot_remark"));
                                device.setName((String) map.get("robot_name"));
                                device.setDevId((String) map.get("robot_devid"));
                                device.setDid((Integer) map.get("robot_did"));
                                device.setDevType((String) map.get("robot_devtype"));
                                device.setPushStatus((Integer) map.get("robot_business_push_status"));
                                device.setAuthority((Boolean) map.get("robot_authority"));
                                robotList.add(device);
                            }
                            mIRecrodDetailView.setRobotList(robotList);
                            mIRecrodDetailView.updateUI();
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reports the failure; the onErrorResumeNext after this step then turns
                        // the error into completion, so subscribe() without an error handler never
                        // receives it, and the doOnComplete step above does not run.
                        mIRecrodDetailView.onFailed("获取推送记录详情页机器人列表异常");
                        mIRecrodDetailView.onFinishRequest();
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                }).onErrorResumeNext(Flowable.empty()).subscribe());
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Reloads the preferences before each read; a missing token yields an empty string.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("mps_token", "");
    }

    /**
     * 获取uid值
     */
    public String getUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        // The uid is stored as an int and sent as text; with no stored uid it becomes 0.
        return "" + mSharedPreferencesUtil.getValue("uid", 0);
    }

    /**
     * 编辑
     */
    public void editDevice(BusinessPushRecord pushRecord) {
        Intent intent = new Intent(mContext, MPSChoseDeviceActivity.class);
        // The record id is followed by a separator, so id 12 becomes 12|.
        intent.putExtra("ids", pushRecord.getId() + "|");
        intent.putExtra("type", pushRecord.getType());
        intent.putExtra("from", "PushRecordDetailActivity");
        // The context is then cast to Activity, so this presenter must be built with an Activity,
        // and the detail screen closes once the chooser starts.
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    //去上传界面
    public void toUploadingPage(String from) {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        // Passes the caller's tag on to the upload screen under the key from.
        intent.putExtra("from", from);
        mContext.startActivity(intent);
    }

    /**
     * 在推送记录详情页中进行重新推送
     */
    public void rePush(List<Device> mPushDeviceList, BusinessPushRecord mPushRecord) {
        if (mPushDeviceList != null) {
            // Collects every device's did in list order, so devices with dids 5 and 7 give [5, 7];
            // an empty list sends nothing, and the authority check is left to the caller.
            int[] dids = new int[mPushDeviceList.size()];
            for (int i = 0; i < mPushDeviceList.size(); i++) {
                dids[i] = mPushDeviceList.get(i).getDid();
            }
            if (dids != null && dids.length > 0) {
                pushData(mPushRecord.getId(), dids, mPushRecord.getType());
            }
        }
    }

    /**
     * 调用MPS平台的推送接口
     */
    public void pushData(final int businessId, final int[] dids, final int businessType) {
        // Uses the same threading and error handling as the list request; the server response is
        // discarded, and only success or failure reaches the view.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("access_token", getToken());
                        params.put("qlink_id", getUid());
                        params.put("id", businessId);
                        params.put("type", businessType);
                        params.put("dids", dids);
                        if (!params.isEmpty()) {
                            String data = new JSONObject(params).toString();
                            mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/push", data, MPSConstant.HANDLE_MSP_BUSINESS_PUSH);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIRecrodDetailView.onSuccess();
                        mIRecrodDetailView.onFinishRequest();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIRecrodDetailView.onFailed("执行推送异常");
                        mIRecrodDetailView.onFinishRequest();
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                }).onErrorResumeNext(Flowable.empty()).subscribe());
    }
}
