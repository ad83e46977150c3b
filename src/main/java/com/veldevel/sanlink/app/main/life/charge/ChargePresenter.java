/*
 * Runs a robot charging screen by sending charge commands and turning their replies into button,
 * text and animation changes. A button click checks the network and the button's state, then calls
 * getData with 1050714 or 1050715, which builds a Settings request on an IO thread and hands the
 * send result back on the main thread. The command replies arrive in handleData, which may chain a
 * status query (1050716); each status reply rewrites the battery text, the button and the image.
 * The fields count, needRefresh and batteryLevel link these calls: needRefresh gates status
 * handling, count marks the first status reply of a run, and batteryLevel picks the animation.
 */
package com.veldevel.sanlink.app.main.life.charge;

import android.support.v4.content.ContextCompat;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargePresenter extends BasePresenter {
    /**
     * Raised on every status reply that passes the needRefresh check, and set back to 0 on a start
     * or stop click and when the robot has not found the pile or started charging; updateAnimation
     * runs only when it equals 1, so the delayed animation stages are posted once per run rather
     * than on every poll.
     */
    private int count = 0;
    private Context mContext;
    private IChargeView mIChargeView;
    /**
     * When false, handleData drops status (1050716) replies before count is raised. Error 1000
     * sets it false; a start click and any stop reply set it true.
     */
    private boolean needRefresh = true;//是否需要轮训

    /**
     * Written only by updateStatus and read by updateAnimation; the local of the same name in
     * handleData's status branch does not update it.
     */
    private int batteryLevel;//电池电量

    /**
     * Zero gives company mode 0 in getData, any other value gives mode 1; it is read on the IO
     * thread each time a request is built.
     */
    private int mCompanyId;//设置信息公司标识

    private static final String TAG = "ChargePresenter";

    /**
     * Bound to the looper of the thread that builds the presenter; it runs the delayed walk and
     * run stages of updateAnimation.
     */
    private Handler mHandler = new Handler();


    private SharedPreferencesUtil mPreferencesUtil;

    public ChargePresenter(Context context, IChargeView iChargeView) {
        super(context);
        mContext = context;
        mIChargeView = iChargeView;

        mPreferencesUtil = SharedPreferencesUtil.getInstance();
    }


    /**
     * State 1 to 4 picks standing, walking, running or charging frames; any other value keeps the
     * standing default. If the image shows a non-animated drawable, the cast throws
     * ClassCastException, which the Exception catch logs.
     */
    public void startAnim(int state) {
        /**
         *
         * 动画资源id
         */
        int resId = R.drawable.charge_standup_animlist;
        switch (state) {
            case 1:
                //站立
                resId = R.drawable.charge_standup_animlist;
                break;
            case 2:
                //走动
                resId = R.drawable.charge_walk_animlist;
                break;
            case 3:
                //跑动
                resId = R.drawable.charge_running_animlist;
                break;
            case 4:
                //充电动画
                resId = R.drawable.charging_animlist;
                break;
        }

        try {
            //设置ImageView显示图片资源
            ImageView imageview = mIChargeView.getImageView();

            if (imageview != null) {
                imageview.setImageResource(resId);

                //获取ImageView显示的图片资源
                Drawable drawable = imageview.getDrawable();

                if (null == drawable) {
                    return;
                }

                //转换为AnimationDrawable
                AnimationDrawable mAnimDrawable = (AnimationDrawable) drawable;

                if (null == mAnimDrawable) {
                    return;
                }

                //开启动画
                mAnimDrawable.start();
            }
        } catch (Exception e) {
            Log.i(TAG, "startAnim: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is not an Exception, so a frame set too large to load needs its own
            // catch to be logged instead of crashing.
            Log.i(TAG, "startAnim: " + e.getMessage());
        }
    }


    /**
     * Stops the current animation and shows its first frame. Callers often set a static mipmap
     * first, so the cast can fail, and that exception goes to ThrowableExtension.printStackTrace.
     */
    public void stopAnim() {
        try {
            //获取ImageView显示的图片资源
            Drawable drawable = mIChargeView.getImageView().getDrawable();

            if (null == drawable) {
                return;
            }

            //转换为AnimationDrawable
            AnimationDrawable mAnimDrawable = (AnimationDrawable) drawable;

            if (null == mAnimDrawable) {
                return;
            }

            //停止动画
            mAnimDrawable.stop();
            mAnimDrawable.selectDrawable(0);

        } catch (ClassCastException cc) {
            ThrowableExtension.printStackTrace(cc);
        }
    }


    /**
     * text is compared to the button labels: charge_info_3 starts charging, charge_info_9 stops
     * it, and any other text sends nothing. A disabled button (set by updateStatus at 98% or more,
     * or by error -3) only shows a message.
     */
    public void chargeBtnClick(final String text) {
        if (NetworkUtil.isConnected(mContext)) {
            if (!mIChargeView.getChargeButton().isEnabled()) {
                mIChargeView.showMsg(mContext.getString(R.string.charge_battery_enough));
                return;
            }
            // 充电
            if (text.equals(mContext.getString(R.string.charge_info_3))) {
                count = 0;
                needRefresh = true;
                // Resetting count and needRefresh first lets the coming status replies be handled
                // again and lets the first of them start the animation.
                getData(1050714);

                DataStatisticsUtil.writeFunctionToDB(7, 7 * 257, mContext);

            } else if (text.equals(mContext.getString(R.string.charge_info_9))) {
                // 停止充电
                count = 0;
                // The animation is halted at once, before the stop reply comes back.
                stopAnim();
                getData(1050715);
            }
        } else {
            mIChargeView.onFailed(mContext.getString(R.string.network_error));
        }
    }


    /**
     * 获取数据
     */
    public void getData(final int type) {
        // The map step does the blocking send on Schedulers.io and returns its result code; the
        // consumer reads it on the main thread. A nonzero code is shown as a message only for the
        // three charge types, and onSuccess is called either way.
        mDisposable.add(
                Flowable.just(Integer.valueOf(1))
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                Settings mSettings = new Settings();
                                // Preferences are read again on each call, so the request uses the
                                // robot uid stored most recently; -9999 is sent when none is
                                // stored.
                                mPreferencesUtil.readSharedPreferences(mContext);
                                mSettings.setUid(mPreferencesUtil.getValue("choosen_robot_uid", -9999));
                                mSettings.setType(type);
                                mSettings.setParams("{}");
                                mSettings.setCompanyId(mCompanyId);
                                // For example, company id 12 gives mode 1, and id 0 gives mode 0.
                                mSettings.setCompanyMode(mCompanyId == 0 ? 0 : 1);
                                long seq = AndroidUtil.getSEQ();
                                return NetApi.getInstance().onSendSettingCMD(mSettings, seq);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer != 0) {
                                    if (type == 1050714 || type == 1050715
                                            || type == 1050716) {
                                        mIChargeView.showMsg(ErrorMsgManager.getString(mContext, integer));
                                    }
                                }
                                mIChargeView.onSuccess();
                            }
                        })
        );
    }


    /**
     * 处理消息
     */
    public void handleData(int type, String params) {
        // params is JSON with "result", where 1 means success, and on failure an "error" code.
        // Malformed JSON is passed to ThrowableExtension.printStackTrace and the reply is otherwise ignored.
        int nStrID = 0;
        // Replies come in three kinds: start (1050714), stop (1050715) and status query (1050716);
        // any other type is ignored.
        switch (type) {
            //充电
            case 1050714:
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    int nResult = jsonObject.optInt("result");
                    if (nResult == 1) {
                        // This break leaves the outer switch, so a successful start reply skips
                        // the status query at the end of this case.
                        break;
                    }
                    Log.i(TAG, "handler: BEGIN_TO_CHARGE:" + nResult);
                    int errorCode = jsonObject.optInt("error");
                    // 1000 shows the pile-not-found screen and stops polling, 1001 shows the
                    // charging animation, and 1002 and 1003 query status here and again below, so
                    // two queries go out; any other code shows no message.
                    switch (errorCode) {
                        case 1000:
                            nStrID = R.string.charge_info_6;//无法找到充电桩
                            needRefresh = false;
                            mIChargeView.getImageView().setImageResource(R.mipmap.find_charging_pile_fail);
                            mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_12));
                            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_6));
                            mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_3));
                            stopAnim();
                            break;
                        case 1001:
                            nStrID = R.string.charge_info_14;//机器人正在充电中
                            startAnim(4);
                            mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_10));
                            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_11));
                            break;
                        case 1002:
                            nStrID = R.string.charge_info_15;
                            getData(1050716);
                            break;
                        case 1003:
                            nStrID = R.string.charge_info_16;
                            getData(1050716);
                            break;
                    }
                    if (nStrID != 0) {
                        mIChargeView.onFailed(mContext.getString(nStrID));
                    }
                    // Each failed start reply sends a status query, even after 1000; that reply is
                    // then dropped, because needRefresh is now false.
                    getData(1050716);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            //停止充电
            case 1050715:
                // Set before parsing, so even a malformed stop reply turns polling back on; error
                // 1000 below can turn it off again.
                this.needRefresh = true;
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    int nResult = jsonObject.optInt("result");
                    // A successful stop clears the animation and asks for fresh status to redraw
                    // the battery screen.
                    if (nResult == 1) {
                        stopAnim();
                        getData(1050716);
                        break;
                    }
                    int errorCode = jsonObject.optInt("error");
                    // Same error mapping as the start reply, but without the trailing status
                    // query.
                    switch (errorCode) {
                        case 1000:
                            nStrID = R.string.charge_info_6;//无法找到充电桩
                            needRefresh = false;
                            mIChargeView.getImageView().setImageResource(R.mipmap.find_charging_pile_fail);
                            mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_12));
                            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_6));
                            mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_3));
                            stopAnim();
                            break;
                        case 1001:
                            nStrID = R.string.charge_info_14;//机器人正在充电中
                            startAnim(4);
                            mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_10));
                            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_11));
                            break;
                        case 1002:
                            nStrID = R.string.charge_info_15;
                            getData(1050716);
                            break;
                        case 1003:
                            nStrID = R.string.charge_info_16;
                            getData(1050716);
                            break;
                    }
                    if (nStrID != 0) {
                        mIChargeView.onFailed(mContext.getString(nStrID));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            //查询充电状态
            case 1050716:
                try {
                    // Returns before count++, so dropped replies do not move the count toward the
                    // animation trigger.
                    if (!needRefresh) {
                        return;
                    }
                    // Raised before parsing, so a malformed reply still counts.
                    count++;
                    JSONObject jsonObject = new JSONObject(params);
                    Log.i(TAG, "查询充电状态:"+params);
                    //返回结果
                    int nResult = jsonObject.optInt("result");

                    if (nResult == 1) {
                        //电池电量
                        int batteryLevel = jsonObject.optInt("battery_level");
                        //是否正在充电
                        int isStartCharge = jsonObject.optInt("isStartCharge");
                        //充电状态
                        int charge_status = jsonObject.optInt("charge_status");
                        // 是否找到充电桩
                        int isChargePileFind = jsonObject.optInt("isChargePileFind");
                        int errorCode = jsonObject.optInt("error", 0);

                        //电池电量后需要显示%号
                        mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_2) + batteryLevel + "%");
                        // For example, 20% shows in red_dark and 21% in colorLightBlue.
                        if(batteryLevel <=20){
                            mIChargeView.getChargeTextViewNum().setTextColor(ContextCompat.getColor(mContext, R.color.red_dark));
                        } else {
                            mIChargeView.getChargeTextViewNum().setTextColor(ContextCompat.getColor(mContext, R.color.colorLightBlue));
                        }
                        mIChargeView.getChargeButton().setBackgroundResource(R.drawable.bg_btn_blue);

                        // charge_status 1 with the pile found and charging started shows the stop
                        // label; otherwise count is reset and the battery screen is redrawn from
                        // the current button label.
                        if (charge_status == 1) {
                            //是否找到充电桩并且启动充电 isStartCharge 1：启动充电
                            if (isChargePileFind == 1 && isStartCharge == 1) {
                                // updateAnimation uses the field batteryLevel from the last
                                // updateStatus call, not the value in this reply.
                                if (count == 1) {
                                    updateAnimation();//更新一次动画
                                }
                                mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_7));
                                mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_9));
                                mIChargeView.getChargeButton().setBackgroundResource(R.drawable.bg_btn_gray);
                            } else {
                                // After this reset, the next reply with the pile found and
                                // charging started has count 1 and runs the animation again.
                                count = 0;
                                // 没有找到充电桩或者没有启动充电
                                if (mIChargeView.getChargeButton().getText().equals(mContext.getString(R.string.charge_info_3))) {
                                    updateStatus(batteryLevel);
                                } else if (mIChargeView.getChargeButton().getText().equals(mContext.getString(R.string.charge_info_10))) {
                                    // 充电中
                                    updateStatus(batteryLevel);
                                    mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_3));

                                } else if (mIChargeView.getChargeButton().getText().equals(mContext.getString(R.string.charge_info_9))) {
                                    updateStatus(batteryLevel);
                                    mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_3));
                                }
                            }
                        }

                        // Status 2 or 3 shows the charging animation and the stop label
                        // (charge_info_9) with the gray button.
                        if (charge_status == 2 || charge_status == 3) {
                            startAnim(4);//显示充电中的状态
                            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_10));
                            mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_info_9));
                            mIChargeView.getChargeButton().setBackgroundResource(R.drawable.bg_btn_gray);
                        }
                        // This runs after any updateStatus call above, so its setEnabled sets the
                        // button's final state for this reply; a button disabled by -3 makes
                        // chargeBtnClick show charge_battery_enough.
                        if (errorCode == -3) {
                            //被抢占
                            mIChargeView.onFailed(mContext.getString(R.string.net_conflict_error));
                            mIChargeView.getChargeButton().setEnabled(false);
                        } else {
                            mIChargeView.getChargeButton().setEnabled(true);
                        }
                        break;
                    } else if (nResult == -5) {
                        mIChargeView.showMsg(mContext.getString(R.string.NC_ERROR_NOSUPPORTED));
                        mIChargeView.finishActivity();
                    } else {
                        // Any other result shows the failure image and texts, relabels the button
                        // charge_refresh, and shows the ErrorMsgManager text for the code.
                        mIChargeView.getImageView().setImageResource(R.mipmap.find_charging_pile_fail);
                        mIChargeView.getChargeTextViewNum().setText(mContext.getString(R.string.charge_info_12));
                        mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_6));
                        mIChargeView.getChargeButton().setText(mContext.getString(R.string.charge_refresh));
                        stopAnim();
                        mIChargeView.onFailed(ErrorMsgManager.getString(mContext, nResult));
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
        }
    }

    /**
     * 更新电量图片和按钮状态和提示信息
     */
    public void updateStatus(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        int batteryResId = 0;
        if (batteryLevel <= 20) {
            batteryResId = R.mipmap.power_low;
            mIChargeView.getImageView().setImageResource(batteryResId);
            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_1));
        } else if (batteryLevel >= 20 && batteryLevel <= 80) {
            batteryResId = R.mipmap.power_fifty_percent;
            mIChargeView.getImageView().setImageResource(batteryResId);
            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_4));
        } else if (batteryLevel > 80) {
            batteryResId = R.mipmap.power_high;
            mIChargeView.getImageView().setImageResource(batteryResId);
            mIChargeView.getChargeTextViewInfo().setText(mContext.getString(R.string.charge_info_5));
        }
        if (batteryLevel >= 98) {
            mIChargeView.getChargeButton().setEnabled(false);
        } else {
            mIChargeView.getChargeButton().setEnabled(true);
        }
    }

    /**
     * 根据电量更新动画效果
     */
    public void updateAnimation() {
        // At 20% or less the image stands, walks 950 ms later and runs 3800 ms later; from 21% to
        // 80% it walks and then runs 3500 ms later; above 80% it runs at once. Delays count from
        // this call.
        if (batteryLevel <= 20) {
            startAnim(1);//站立动画
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim(2);//走动画
                }
            }, 950);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim(3);//跑动画
                }
            }, 3800);
        } else if (batteryLevel > 20 && batteryLevel <= 80) {
            // The current animation is stopped and rewound before the walk frames are set.
            stopAnim();//停止所有动画
            startAnim(2);//走动画
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim(3);//跑动画
                }
            }, 3500);
        } else {
            startAnim(3);
        }
    }

    /**
     * Read by getData when it builds each request, so it must be set before a command is sent for
     * the company mode to apply.
     */
    public void setCompanyId(int companyId) {
        mCompanyId = companyId;
    }

}
