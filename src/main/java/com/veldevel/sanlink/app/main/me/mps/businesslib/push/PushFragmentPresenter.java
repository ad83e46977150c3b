/*
 * Fetches one page of businesses of a given type from the MPS server on an IO thread and drives an
 * IPushFragmentView with the result on the main thread. getBusinessList builds the request from
 * the stored token, Constant.UID, the type and the page fields, and stores the manager's parsed
 * reply in mList; on completion the first entry is read as paging data and the rest as rows, the
 * view's Page and list are updated, and the screen switches between the empty-state layout and the
 * sliding list. Errors are reported to the view and then swallowed so the stream ends quietly.
 * resetList clears every check mark under a new type.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Subscription;

import android.content.Context;
import android.util.Log;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.entity.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushFragmentPresenter extends BasePresenter{
    private static final String TAG = "PushFragmentPresenter";
    private IPushFragmentView mIPushFragmentView;
    /**
     * Written on the IO thread and read on the main thread after completion; entry 0 carries
     * paging data, later entries are business rows. It keeps the previous reply when no request is
     * sent.
     */
    private List<Map<String, Object>> mList = new ArrayList();
    private SharedPreferencesUtil mSharedPreferencesUtil;
    private MPSManager mMPSManager;
    private Context mContext;


    public PushFragmentPresenter(Context context, IPushFragmentView iPushFragmentView) {
        super(context);
        mContext = context;
        mIPushFragmentView = iPushFragmentView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        mMPSManager = MPSManager.getInstance(context);

        // Shows the empty state and hides the sliding list before any data, but only once the
        // views exist; before binding they are null.
        if (iPushFragmentView.getNullLayout() != null && iPushFragmentView.getListView() != null) {
            iPushFragmentView.getNullLayout().setVisibility(View.VISIBLE);
            iPushFragmentView.getSlidingLayout().setVisibility(View.GONE);
            iPushFragmentView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
            iPushFragmentView.getNullLayout().setVisibility(View.VISIBLE);
        }

    }

    public void getBusinessList(final int businessType, final Page page) {
        // Flowable.empty emits nothing, so the network work lives in doOnSubscribe, which
        // subscribeOn moves to an IO thread; completion then reaches doOnComplete on the main
        // thread through observeOn.
        mDisposable.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription value) throws Exception {
                // No request is made past the last page; the completion handler then works on the
                // previous mList.
                if (page.getCurrentPage() <= page.getTotalPage()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("access_token", getToken());
                    params.put("qlink_id", Constant.UID);
                    params.put("type", businessType);
                    params.put("page_size", page.getPageSize());
                    params.put("page_index", page.getCurrentPage());
                    if (!params.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(params);
                        String strJson = jsonObject.toString();
                        // 日志中不输出令牌
                        Map<String, Object> logParams = new HashMap<>(params);
                        logParams.remove("access_token");
                        Log.i(TAG,"获取业务详情时传递参数:"+new JSONObject(logParams).toString());
                        // Blocking call on the IO thread; its result replaces mList for the
                        // completion handler.
                        mList = mMPSManager.getJsonData(mMPSManager.getMPSServerIP() + "/api/v1/qlink/feature/type/page", strJson, MPSConstant.HANDLE_MPS_BUSINESS_DETAIL);
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                mIPushFragmentView.onSuccess();
                mIPushFragmentView.onFinishRequest();
                // A size of at most 1 means no business rows came back; the empty state is shown
                // only when the adapter is also empty, so an empty later page keeps the rows
                // already shown.
                if (mList.size() <= 1 && mIPushFragmentView.getAdapter().getCount() <= 0) {
                    if (mIPushFragmentView.getNullLayout() != null && mIPushFragmentView.getListView() != null) {
                        mIPushFragmentView.getNullLayout().setVisibility(View.VISIBLE);
                        mIPushFragmentView.getSlidingLayout().setVisibility(View.GONE);
                        mIPushFragmentView.getNullImg().setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, "test_b"));
                        mIPushFragmentView.getNullTv().setText(mContext.getString(R.string.data_is_null));
                    }
                    mIPushFragmentView.onFinishRequest();
                } else {
                    if (mIPushFragmentView.getNullLayout() != null && mIPushFragmentView.getListView() != null) {
                        mIPushFragmentView.getNullLayout().setVisibility(View.GONE);
                        mIPushFragmentView.getSlidingLayout().setVisibility(View.VISIBLE);
                    }
                    // The "total_page" value is used as the total item count; a missing value
                    // counts as 0.
                    Object object = mList.get(0).get("total_page");
                    int count = 0;

                    if (object != null) {
                        count = Integer.parseInt(object.toString());
                    }

                    Page pg = mIPushFragmentView.getPage();
                    // Ceiling division: count 45 with page size 20 gives 45 % 20 = 5, so 2 + 1 = 3
                    // pages, while count 40 gives exactly 2.
                    if (count % (page.getPageSize()) == 0) {
                        pg.setTotalPage(0 + (count / page.getPageSize()));
                    } else {
                        pg.setTotalPage(0 + ((count / page.getPageSize()) + 1));
                    }

                    pg.setTotalCount(count);

                    int length = mList.size();
                    ArrayList<Business> mData = new ArrayList<Business>();
                    // Starts at 1 to skip the paging entry. A field of another type throws
                    // ClassCastException, which reaches the doOnError handler below.
                    for (int i = 1; i < length; i++) {
                        Business business = new Business();
                        business.setName((String) (mList.get(i).get("business_name")));
                        business.setId((Integer) (mList.get(i).get("business_id")));
                        business.setType((Integer) (mList.get(i).get("business_type")));
                        business.setTime(AndroidUtil.getNormalTime((Long)(mList.get(i).get("business_create_time"))));
                        mData.add(business);
                    }

                    // Page 1 replaces the list; later pages append only while the list is shorter
                    // than the total, so with a total of 45 and 40 shown, one more page is
                    // appended and a repeated request adds nothing.
                    if (mIPushFragmentView.getPage().getCurrentPage() == 1) {
                        mIPushFragmentView.setList(mData);
                    } else if (mIPushFragmentView.getList().size() < mIPushFragmentView.getPage().getTotalCount()) {
                        mIPushFragmentView.getList().addAll(mData);
                        mIPushFragmentView.setList(mIPushFragmentView.getList());
                    }
                    mIPushFragmentView.updateUI();
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // onErrorResumeNext below turns the error into completion, so subscribe() without
                // an error consumer does not hand the error to RxJava's global handler.
                mIPushFragmentView.onFailed("获取业务列表数据异常");
                mIPushFragmentView.onFinishRequest();
                Log.i(TAG, "accept: " + throwable.getMessage());
            }
        }).onErrorResumeNext(Flowable.empty()).subscribe());
    }

    /**
     * Reads the "mps_token" preference, and gives "" when it is absent or no preferences object is
     * available.
     */
    public String getToken() {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        }
        if (mSharedPreferencesUtil != null) {
            mSharedPreferencesUtil.readSharedPreferences(mContext);
            return mSharedPreferencesUtil.getValue("mps_token", "");
        }

        return "";
    }

    /**
     * Reads the "uid" preference as a number and returns it as text, "0" when it is absent.
     */
    public String getUid() {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        }
        if (mSharedPreferencesUtil != null) {
            mSharedPreferencesUtil.readSharedPreferences(mContext);
            return mSharedPreferencesUtil.getValue("uid", 0) + "";
        }

        return "";
    }

    /**
     * The type is updated even when there is no list yet; otherwise every item is unchecked and
     * the list redrawn.
     */
    public void resetList(int businessType) {
        mIPushFragmentView.setBusinessType(businessType);
        ArrayList<Business> list = mIPushFragmentView.getList();
        if(list == null){
            return;
        }
        for(Business business:list){
            business.setChecked(false);
        }
        mIPushFragmentView.setList(list);
        mIPushFragmentView.updateUI();
    }

}
