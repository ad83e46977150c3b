/*
 * Loads one page of push records off the main thread and feeds the result into the view interface.
 * getList builds the request from the Page, the keyword and the stored token and uid, and fetches
 * through the MPS manager on an io thread. The parsed maps go into tempList, which the completion
 * step then reads on the main thread. The first map holds paging data and the rest are records;
 * these become BusinessPushRecord objects that replace the view's list for page 1 or are appended
 * for later pages. A response with no records or a zero count switches the view to its empty-state
 * panel.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.businesslib.upload.uploading.UploadingActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class MPSPushRecordPresenter extends BasePresenter {

    public static final String TAG = "MPSPushRecordPresenter";
    private Context mContext;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private IMPSPushRecordView mIMPSPushRecordView;
    /**
     * Written by the background step and read by the completion step of the same request; entry 0
     * is the paging map.
     */
    private List<Map<String, Object>> tempList = new ArrayList<>();
    private MPSManager mMPSManager;

    public MPSPushRecordPresenter(Context context, IMPSPushRecordView iMPSPushRecordView) {
        super(context);
        mContext = context;
        mIMPSPushRecordView = iMPSPushRecordView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(mContext);
    }

    public void getList(final Page page, final String keyword) {
        // The fetch runs inside doOnSubscribe of an empty Flowable, so subscribeOn moves it to an
        // io thread and the stream then simply completes; observeOn brings the completion and
        // error steps back to the main thread.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("access_token", getToken());
                params.put("qlink_id", getUid());
                params.put("page_size", page.getPageSize());
                params.put("page_index", page.getCurrentPage());
                params.put("keyword", keyword);
                // The map holds the five entries added above, so this branch always runs.
                if (!params.isEmpty()) {
                    String jsonString = new JSONObject(params).toString();
                    // the access token is left out of the log
                    Map<String, Object> logParams = new HashMap<>(params);
                    logParams.remove("access_token");
                    Log.i(TAG, "获取推送记录数据时传递参数:" + new JSONObject(logParams).toString());
                    // Blocking call on the io thread; its result replaces tempList before the
                    // completion step reads it.
                    tempList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/push/log/page", jsonString, MPSConstant.HANDLE_MSP_BUSINESS_PUSH_RECORD_LIST);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // Both callbacks run before the result is checked, so the spinner and footer stop
                // even when the empty panel is shown next.
                mIMPSPushRecordView.onSuccess();
                mIMPSPushRecordView.onFinishRequest();
                // More than one map means at least one record came back; with rows already on
                // screen, this branch runs even if the response holds no records.
                if (tempList.size() > 1 || mIMPSPushRecordView.getAdapter().getCount() > 0) {
                    //设置空布局隐藏可见
                    RelativeLayout mNullLayout = mIMPSPushRecordView.getNullLayout();
                    if (null != mNullLayout) {
                        mNullLayout.setVisibility(View.GONE);
                    }
                    //设置listview显示可见
                    ListView mLvPushRecord = mIMPSPushRecordView.getListView();
                    if (null != mLvPushRecord) {
                        mLvPushRecord.setVisibility(View.VISIBLE);
                    }
                    Map<String, Object> pageMap = tempList.get(0);
                    Page tempPage = mIMPSPushRecordView.getPage();
                    // The view's own Page object is updated in place, so the next load-more check
                    // compares against these server values.
                    tempPage.setCurrentPage((int) pageMap.get("page_index"));
                    tempPage.setPageSize((int) pageMap.get("page_size"));
                    // The value under total_page is used as a record count; e.g. 25 with page size
                    // 10 gives 25 % 10 = 5, so totalPage = 25 / 10 + 1 = 3, while 20 gives exactly
                    // 2.
                    int totalCount = (int) pageMap.get("total_page");
                    if (totalCount > 0) {
                        int totalPage = 0;
                        if (totalCount % tempPage.getPageSize() != 0) {
                            totalPage = totalCount / tempPage.getPageSize() + 1;
                        } else {
                            totalPage = totalCount / tempPage.getPageSize();
                        }
                        tempPage.setTotalPage(totalPage);
                        tempPage.setTotalCount(totalCount);
                        List<BusinessPushRecord> newList = new ArrayList<>();
                        //数据解析
                        for (int i = 1; i < tempList.size(); i++) {
                            Map<String, Object> map = tempList.get(i);
                            BusinessPushRecord tempRecord = new BusinessPushRecord();
                            tempRecord.setName((String) map.get("business_name"));
                            tempRecord.setType((int) map.get("business_type"));
                            tempRecord.setDids((String) map.get("business_dids"));
                            tempRecord.setPushTime((long) map.get("business_push_time"));
                            tempRecord.setStatus((int) map.get("business_push_status"));
                            tempRecord.setTaskId((String) map.get("business_task_id"));
                            tempRecord.setSource((int) map.get("business_push_source"));
                            tempRecord.setId((int) map.get("business_id"));
                            newList.add(tempRecord);
                        }
                        Collections.sort(newList, new Comparator<BusinessPushRecord>() {
                            @Override
                            public int compare(BusinessPushRecord o1, BusinessPushRecord o2) {
                                if (o1.getPushTime() > o2.getPushTime()) {
                                    return 1;
                                }
                                if (o1.getPushTime() == o2.getPushTime()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        // Page 1 replaces the view's list; later pages append to the same list
                        // object and hand it back.
                        if (tempPage.getCurrentPage() == 1) {
                            mIMPSPushRecordView.setList(newList);

                        } else {
                            mIMPSPushRecordView.getList().addAll(newList);
                            mIMPSPushRecordView.setList(mIMPSPushRecordView.getList());
                        }
                        mIMPSPushRecordView.updateUI();
                    } else {
                        // A zero count shows the empty panel even when rows were already on
                        // screen.
                        setNullLayout();
                    }
                } else {
                    //设置空数据布局
                    setNullLayout();
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reports the failure and stops the spinner; onErrorResumeNext then ends the
                // stream quietly, so subscribe() without an error handler receives no error.
                mIMPSPushRecordView.onFailed("获取推送记录的list异常");
                mIMPSPushRecordView.onFinishRequest();
                Log.i(TAG, "accept: " + throwable.getMessage());
            }
        }).onErrorResumeNext(Flowable.empty()).subscribe());
    }

    //显示空布局页面
    private void setNullLayout() {
        // Hides the list and shows the empty panel with its icon and the data-is-null text.
        mIMPSPushRecordView.getNullLayout().setVisibility(View.VISIBLE);
        mIMPSPushRecordView.getListView().setVisibility(View.GONE);
        mIMPSPushRecordView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
        mIMPSPushRecordView.getNullTv().setText(mContext.getString(R.string.data_is_null));
    }

    public String getToken() {
        // Preferences are re-read before each lookup, so the request uses the most recently stored
        // token, or an empty string if none is stored.
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("mps_token", "");
    }

    public String getUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        // The uid is stored as a number, read with default 0 and turned into a string for the
        // request.
        return mSharedPreferencesUtil.getValue("uid", 0) + "";
    }

    /**
     * The context must be an Activity, since it is cast and finished after the upload screen
     * starts; source is passed under the extra key "from".
     */
    public void toUploadingPage(String source) {
        Intent intent = new Intent(mContext, UploadingActivity.class);
        intent.putExtra("from", source);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }
}
