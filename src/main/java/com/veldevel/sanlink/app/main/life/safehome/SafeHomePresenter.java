/*
 * Reads and toggles a device's safe-home protection through NetApi setting commands and reports
 * the outcome to an ISafeHomeView. Each request is built and sent on an IO thread. A non-zero
 * return from onSendSettingCMD counts as a send failure and is reported on the main thread. The
 * device's actual answer arrives later as a JniResponse passed to solveStatusResult, and replies
 * are told apart by the sequence number sent with each request. The read fills the three status
 * fields and mStatusLoaded; only after that does switchOpenBtn send a change, and a successful
 * change flips the view's state locally.
 */
package com.veldevel.sanlink.app.main.life.safehome;

import io.reactivex.Flowable;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.ProtectStrategyActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.StrategyStatueBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SafeHomePresenter extends BasePresenter {
    /**
     * Command types for the read and the write; replies are matched by sequence number, not by
     * type.
     */
    private static final int TYPE_GET_SAFE_HOUSE_STRATEGY = 1050678;
    private static final int TYPE_SET_SAFE_HOUSE_STRATEGY = 1050679;


    private ISafeHomeView mHomeView;
    /**
     * Sequence numbers sent with the two requests and compared in solveStatusResult, where the get
     * number is tested first.
     */
    public static final long SEQ_GET_STRATEGY_STATUS = 900000L + AndroidUtil.getSEQ();
    public static final long SEQ_SET_STRATEGY_STATUS = 900000L + AndroidUtil.getSEQ();

    private int mEmergencyStatus;//紧急安全事件策略开启状态
    private int mProtectStatus;//安全模式策略开启状态
    private int mStrangerStatus;//陌生人人脸策略开启状态
    /**
     * Set only by a successful read in solveGetStatus and never cleared; it gates switchOpenBtn.
     */
    private boolean mStatusLoaded;

    public SafeHomePresenter(Context context, ISafeHomeView homeView) {
        super(context);
        mHomeView = homeView;
    }

    public void doInit(Intent intent) {
        readIntent(intent);
    }

    /**
     * Returns without querying when there are no extras or no UserInfo under "deviceinfo".
     * mStatusLoaded then stays false, so a later toggle only shows an error.
     */
    private void readIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Parcelable deviceinfo = extras.getParcelable("deviceinfo");
        if (deviceinfo != null && deviceinfo instanceof UserInfo) {
            mHomeView.setDeviceInfo((UserInfo) deviceinfo);
            // The remark is shown unless it is null or empty, in which case the nickname is.
            mHomeView.setRobotName(TextUtils.isEmpty(mHomeView.getDeviceInfo().getRemark())
                    ? mHomeView.getDeviceInfo().getNickname() : mHomeView.getDeviceInfo().getRemark());
        } else {
            return;
        }

        initOpenSwitch();
    }

    private void initOpenSwitch() {
        // The dialog stays up until solveGetStatus runs, unless the send itself fails below.
        mHomeView.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The read request carries an empty JSON object as its params.
                        Map<String, Object> map = new HashMap<>();
                        String params = new JSONObject(map).toString();
                        Settings settings = new Settings();
                        settings.setParams(params);
                        settings.setUid(mHomeView.getDeviceInfo().getUid());
                        settings.setType(TYPE_GET_SAFE_HOUSE_STRATEGY);
                        // Runs on the IO scheduler; the returned int is only the send result, with
                        // 0 meaning sent.
                        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_STRATEGY_STATUS);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only send failures are handled here; on success the dialog waits for the
                        // broadcast reply.
                        if (integer != 0) {
                            mHomeView.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" +
                                    ErrorMsgManager.getString(mContext, integer));
                        }
                    }


                }));
    }

    public void switchOpenBtn() {
        // Before a read, mEmergencyStatus and mStrangerStatus still hold their default 0, and
        // resending them would overwrite the device's values.
        if (!mStatusLoaded) {
            ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error));
            return;
        }
        mHomeView.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        StrategyStatueBean statueBean = new StrategyStatueBean();
                        // Asks the device for the opposite of the current state, with 1 meaning
                        // on. The other two statuses are resent as last read, so a toggle keeps
                        // them; no toggle is sent before a successful read.
                        statueBean.setAlarm_status(mHomeView.getOpenState() ? 0 : 1);
                        statueBean.setEmergency_status(mEmergencyStatus);
                        statueBean.setStranger_status(mStrangerStatus);
                        statueBean.setResult(1);
                        String json = new Gson().toJson(statueBean);
                        Settings settings = new Settings();
                        settings.setParams(json);
                        settings.setUid(mHomeView.getDeviceInfo().getUid());
                        settings.setType(TYPE_SET_SAFE_HOUSE_STRATEGY);
                        return NetApi.getInstance().onSendSettingCMD(settings, SEQ_SET_STRATEGY_STATUS);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer != 0) {
                            mHomeView.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(R.string.set_strategy_status_error) + "：" +
                                    ErrorMsgManager.getString(mContext, integer));
                        }
                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mHomeView.dismissDialog();
                        ToastUtil.show(mContext, mContext.getString(R.string.set_strategy_status_error));
                        ThrowableExtension.printStackTrace(throwable);
                    }
                }));
    }

    public void enterStrategy() {
        // Passes the same UserInfo on under "deviceinfo" to ProtectStrategyActivity; nothing here
        // waits for a result.
        Intent intent = new Intent(mContext, ProtectStrategyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceinfo", mHomeView.getDeviceInfo());
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    public void solveStatusResult(JniResponse response) {
        // Any other sequence number is ignored.
        if (response.getSeq() == SEQ_GET_STRATEGY_STATUS) {
            solveGetStatus(response);
        } else if (response.getSeq() == SEQ_SET_STRATEGY_STATUS) {
            solveSetStatus(response);
        }
    }

    /**
     * The dialog closes first, so every early return below leaves the screen usable. Three checks
     * must pass: a transport result of 0, a SettingParams payload, and a parsed result of 1.
     */
    private void solveGetStatus(JniResponse response) {
        mHomeView.dismissDialog();
        if (response.getResult() != 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" +
                    ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
            // The transport result is 0 at this point, so the error text is looked up for code 0.
            ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" +
                    ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }

        SettingParams obj = (SettingParams) response.getObj();
        String params = obj.getParams();
        try {
            // Parse or access failures are only printed: no toast is shown, and mStatusLoaded
            // keeps its old value.
            StrategyStatueBean bean = new Gson().fromJson(params, StrategyStatueBean.class);
            if (bean.getResult() != 1) {
                ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" +
                        ErrorMsgManager.getString(mContext, bean.getResult()));
                return;
            }
            // Stored so that a later toggle can resend the emergency and stranger values
            // unchanged.
            mEmergencyStatus = bean.getEmergency_status();
            mProtectStatus = bean.getAlarm_status();
            mStrangerStatus = bean.getStranger_status();
            mStatusLoaded = true;
            // Only alarm_status 1 counts as on; 0, 2 or any other value shows off.
            mHomeView.setOpenState(mProtectStatus == 1);
            mHomeView.setOpenSwitchState(mProtectStatus == 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void solveSetStatus(JniResponse response) {
        mHomeView.dismissDialog();
        if (response.getResult() != 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.set_strategy_status_error) + "：" +
                    ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }

        if (response.getObj() == null || !(response.getObj() instanceof SettingParams)) {
            ToastUtil.show(mContext, mContext.getString(R.string.set_strategy_status_error));
            return;
        }

        SettingParams obj = (SettingParams) response.getObj();
        String params = obj.getParams();
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt gives 0 when "result" is missing, so a reply without it counts as a failure.
            int result = jsonObject.optInt("result");
            if (result != 1) {
                ToastUtil.show(mContext, mContext.getString(R.string.set_strategy_status_error) + "：" +
                        ErrorMsgManager.getString(mContext, result));
                return;
            }
            // Order matters because both lines must read the old state. Starting from false, the
            // image becomes on and the state true; in the other order, the state would become true
            // and the image would then be set off.
            mHomeView.setOpenSwitchState(!mHomeView.getOpenState());
            mHomeView.setOpenState(!mHomeView.getOpenState());
        } catch (Exception e) {
            // A params string that is not JSON leaves switch and state unchanged and only prints a
            // stack trace.
            ThrowableExtension.printStackTrace(e);
        }


    }
}
