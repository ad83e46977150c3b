/*
 * Drives the push-material screen by fetching the business types from the MPS server and turning
 * them into Business items for the view. It also keeps the push button in step with the selection
 * count and starts the push, upload and uploading screens. The constructor disables the button and
 * starts the type request at once, so the view's button must exist by then. The request runs on an
 * io thread and its result is handled on the main thread, where the view gets setTypeList followed
 * by doInit. Each navigation method starts its target and then finishes mContext, which must be an
 * Activity.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.businesslib.MPSChoseDeviceActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.MaterialUploadActivity;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.reactivestreams.Subscription;
import org.json.JSONObject;

public class MPSPushPresenter extends BasePresenter {
    private Context mContext;
    private IMPSPushView mIMPSPushView;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private MPSManager mMPSManager;
    /**
     * Written on the io thread by the request and read on the main thread after completion. Each
     * map holds "business_type" and "business_name".
     */
    private List<Map<String, Object>> mTypeList;

    public MPSPushPresenter(Context context, IMPSPushView impsPushView) {
        super(context);
        mContext=context;
        mIMPSPushView=impsPushView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(context);
        updatePushButton(0);
        getTypeList();
    }
    public void rightBtnClick(String from) {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        // "from" tells the uploading screen which screen opened it; the activity passes
        // "MPSPushActivity".
        intent.putExtra("from", from);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    public void uploadBtnClick() {
        Intent intent = new Intent(mContext, MaterialUploadActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
    public void pushBtnClick(List<Business> checkedList) {
        if (!NetworkUtil.isConnected(mContext)) {
            mIMPSPushView.onFailed(mContext.getString(R.string.network_error));
            return;
        }
        Intent intent = new Intent(mContext, MPSChoseDeviceActivity.class);
        // REORDER_TO_FRONT brings an existing device-chooser activity in the task forward rather
        // than stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("from", "MPSPushActivity");
        String temp="";
        // Joins the ids with "|": ids 4 and 9 give "4|9|", and the substring drops the last bar to
        // leave "4|9". The list must hold at least one item, which the activity's size check
        // ensures.
        for (Business business:checkedList){
            temp+=business.getId()+"|";
        }
        String dataIds=temp.substring(0,temp.length()-1);
        Log.i(TAG, dataIds);
        intent.putExtra("ids",dataIds);
        // The tab's business type goes along so the device chooser knows what kind of material the
        // ids refer to.
        intent.putExtra("type",mIMPSPushView.getType());
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
    /**
     * 更新推送按钮
     *
     * @param checkedSize 当前fragment的选中的个数
     */
    public void updatePushButton(int checkedSize) {
        TextView pushBtnTv = mIMPSPushView.getPushBtnTv();
        // Any count above zero enables the button, while zero or a negative count disables it. For
        // a count of 3, the label becomes the next_step text followed by "(3)".
        if (checkedSize > 0) {
            pushBtnTv.setEnabled(true);
            pushBtnTv.setBackgroundResource(R.drawable.mps_material_push_btn);
            pushBtnTv.setText(mContext.getString(R.string.next_step) + "(" + checkedSize + ")");
        } else {
            pushBtnTv.setEnabled(false);
            pushBtnTv.setBackgroundResource(R.drawable.mps_material_push_btn_not_enable);
            pushBtnTv.setText(mContext.getString(R.string.next_step) + "(0)");
        }
    }
    public void getTypeList(){
        // Flowable.empty emits nothing and just completes, so the work happens in doOnSubscribe.
        // Because of subscribeOn, that work runs on an io thread, where the blocking getJsonData
        // call fills mTypeList. The subscription is kept in mDisposable.
        mDisposable.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        Map<String, Object> map = new HashMap<>();
                        map.put("access_token", getToken());
                        map.put("qlink_id", getUid());
                        // The language is sent as "zh" or "en", chosen by the device locale check.
                        map.put("lang", AndroidUtil.isChinese(mContext) ? "zh" : "en");
                        if (!map.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(map);
                            String jsonParams = jsonObject.toString();
                            Log.i(TAG, "获取业务类型时传递参数:" + jsonParams);
                            mTypeList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/type", jsonParams, MPSConstant.HANDLE_MPS_BUSINESS_TYPE);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIMPSPushView.onSuccess();
                        // Tabs are built only when more than one type comes back. With one type or
                        // none, the view gets no list and doInit is not called.
                        if (mTypeList != null && mTypeList.size() > 1) {
                            int size = mTypeList.size();
                            ArrayList<Business> businessArrayList = new ArrayList<>();
                            try {
                                for (int i = 0; i < size; i++) {
                                    Business business = new Business();
                                    // A value of another type fails the cast, and the catch then
                                    // skips both setTypeList and doInit. So one bad entry leaves
                                    // the screen without tabs.
                                    business.setType((Integer) mTypeList.get(i).get("business_type"));
                                    business.setName((String) mTypeList.get(i).get("business_name"));
                                    businessArrayList.add(business);
                                }
                                mIMPSPushView.setTypeList(businessArrayList);
                                mIMPSPushView.doInit();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIMPSPushView.onFailed("获取业务类型异常");
                        Log.i(TAG, "accept: " + throwable.getMessage());
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe());

    }
    public String getToken() {
        // Both getters call readSharedPreferences with the context before reading their key.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("mps_token", "");
    }
    public String getUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        // The uid is read as a number and turned into a string by concatenation for the request
        // map.
        return mSharedPreferencesUtil.getValue("uid", 0) + "";
    }
}
