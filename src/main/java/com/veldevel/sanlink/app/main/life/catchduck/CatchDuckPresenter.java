/*
 * Sends commands for the cruise screen and turns their replies into image and preference updates.
 * sendCmd builds a Settings request off the main thread and reports a non-zero send result through
 * the view. Replies come back through handleResponse, which accepts only those whose sequence
 * number is still pending in mSeqMap. doCtrlMsgReq then toasts any command-level error and
 * switches on the command type to pick the duck and button images, store "duck_status" and start
 * or stop the frame animation. The animation field tracks the running AnimationDrawable, so it can
 * be halted before the ImageView gets a new image.
 */
package com.veldevel.sanlink.app.main.life.catchduck;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CatchDuckPresenter extends BasePresenter {

    /**
     * Set by bindAnimation and cleared by stopAnimation; null means no animation is known to be
     * running.
     */
    private AnimationDrawable animation = null;
    private ICatchView iCatchView;

    public CatchDuckPresenter(Context context, ICatchView view) {
        super(context);
        this.iCatchView = view;
    }


    /**
     * 功  能：发送设置指令
     */
    public void sendCmd(final TaskParams params, final Map<String, Object> mParams) {
        // The emitted 1 is only a trigger: the map step does the blocking send on the io scheduler
        // and returns the send result code.
        Observable<Integer> observable = Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Settings settings = new Settings();
                //获取当前用户
                int uid = LifeConstant.CURRENT_UID;
                settings.setUid(uid);
                String mJsonParam = "{}";
                //处理参数
                if (!mParams.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(mParams);
                    mJsonParam = jsonObject.toString();
                }
                settings.setParams(mJsonParam);
                settings.setType(params.getCmd());
                //流水号
                long seq = getSeq(params);
                return NetApi.getInstance().onSendSettingCMD(settings, seq);
            }
        });
        mDisposable.add(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A code of 0 means the request went out; any other code becomes a message for
                // onFailed. The command's own result arrives later through handleResponse.
                if (integer != 0) {
                    iCatchView.onFailed(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }


    /**
     * 处理事务
     *
     * @param object
     */
    public void doCtrlMsgReq(Object object) {
        if (object == null) return;
        // onProcessFailed runs first, so a failed command shows its error toast before the cases
        // below switch the images to the stopped state.
        SettingParams mParams = (SettingParams) object;
        if (mParams != null) {
            onProcessFailed(mParams);
        }
        int cmd = mParams.getType();
        int imgDuckBg;
        int imgBtnBg;

        switch (cmd) {
            //查询自由巡航状态
            case 1050670:
                Log.i("BasePresenter", "查询自由巡航状态result:" + mParams.toString());
                if (mParams != null) {
                    String params = mParams.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // A missing "result" defaults to -1. A missing "running" also defaults to
                        // -1, which is not 0, so it shows the running images and stores -1 as
                        // "duck_status".
                        int result = jsonObject.optInt("result", -1);
                        //返回成功则绑定动画,转圈
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            int running = jsonObject.optInt("running", -1);
                            //0为停止状态
                            if (running == 0) {
                                stopAnimation();
                                //控制图片展示res
                                imgDuckBg = R.mipmap.duck_off;
                                imgBtnBg = R.mipmap.operater_close;
                            } else {
                                imgDuckBg = R.drawable.duck_animation;
                                imgBtnBg = R.mipmap.operater_on;
                            }
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("duck_status", running);
                            mPreference.commit();
                        } else {
                            //暂停转动
                            stopAnimation();
                            //暂停图片
                            imgDuckBg = R.mipmap.duck_off;
                            imgBtnBg = R.mipmap.operater_close;
                        }
                        iCatchView.getImBtn().setImageResource(imgBtnBg);
                        iCatchView.getImgDuck().setImageResource(imgDuckBg);
                        //绑定动画
                        if (imgDuckBg == R.drawable.duck_animation) {
                            bindAnimation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            //开始自由巡航
            case 1050668:
                if (mParams != null) {
                    String params = mParams.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        // Unlike the other two cases, a missing "result" here defaults to 0.
                        int result = jsonObject.optInt("result");
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            imgDuckBg = R.drawable.duck_animation;
                            imgBtnBg = R.mipmap.operater_on;
                            // Any earlier animation is stopped before the new drawable is set, and
                            // the fresh one is started after the images change below.
                            stopAnimation();
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("duck_status", 1);
                            mPreference.commit();
                        } else {
                            stopAnimation();
                            imgDuckBg = R.mipmap.duck_off;
                            imgBtnBg = R.mipmap.operater_close;
                        }
                        iCatchView.getImBtn().setImageResource(imgBtnBg);
                        iCatchView.getImgDuck().setImageResource(imgDuckBg);
                        //绑定动画
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            bindAnimation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1050669://停止自由巡航
                if (mParams != null) {
                    String params = mParams.getParams();
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        int result = jsonObject.optInt("result", -1);
                        if (result == LifeConstant.CMD_RET_SUCCESS) {
                            imgDuckBg = R.mipmap.duck_off;
                            imgBtnBg = R.mipmap.operater_close;
                            //停止动画转动
                            stopAnimation();
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("duck_status", 0);
                            mPreference.commit();
                        } else {
                            // A failed stop whose result is 0 keeps the running images; any other
                            // failing result shows the stopped images.
                            imgDuckBg = result == 0 ? R.drawable.duck_animation : R.mipmap.duck_off;
                            imgBtnBg = result == 0 ? R.mipmap.operater_on : R.mipmap.operater_close;
                        }
                        iCatchView.getImBtn().setImageResource(imgBtnBg);
                        iCatchView.getImgDuck().setImageResource(imgDuckBg);
                        //绑定动画
                        if (imgDuckBg == R.drawable.duck_animation) {
                            bindAnimation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Casts the ImageView's current drawable and starts it. A drawable that is not an
     * AnimationDrawable, or no drawable at all, throws, and the exception is ignored, so nothing
     * is started.
     */
    private void bindAnimation() {
        if (iCatchView.getImgDuck() != null) {
            try {
                animation = (AnimationDrawable) iCatchView.getImgDuck().getDrawable();
                animation.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nulling the field makes a repeated call do nothing, and it lets bindAnimation record the
     * next drawable.
     */
    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
            animation = null;
        }
    }

    /**
     * 网络指令操作失败处理
     *
     * @param mParams
     */
    public void onProcessFailed(SettingParams mParams) {
        if (mParams != null) {
            //cmd指令执行结果
            try {
                JSONObject jsonObject = new JSONObject(mParams.getParams());
                // Missing keys default to 1. When result is not the success value, the toast uses
                // error_code if that also differs from success, and otherwise uses result itself.
                // Any exception, such as unparsable params, is ignored and doCtrlMsgReq continues.
                int cmdResult = jsonObject.optInt("result", 1);
                int errorCode = jsonObject.optInt("error_code", 1);
                //指令执行失败
                if (cmdResult != LifeConstant.CMD_RET_SUCCESS) {
                    int code = cmdResult;
                    if (errorCode != LifeConstant.CMD_RET_SUCCESS) {
                        code = errorCode;
                    }
                    iCatchView.showCatchToast(ErrorMsgManager.getString(mContext, code));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 功  能：接收发送消息广播
     */
    public void handleResponse(JniResponse jniResponse) {
        // getObject finds the pending request for this sequence number, and removing it means a
        // repeated reply with the same number is not processed twice. A result of 0 goes on to
        // doCtrlMsgReq; anything else becomes a failure message.
        if (jniResponse != null && getObject(jniResponse.getSeq()) != null) {
            mSeqMap.remove(jniResponse.getSeq());
            int result = jniResponse.getResult();
            if (result == 0) {
                iCatchView.onSuccess();
                doCtrlMsgReq(jniResponse.getObj());
            } else {
                iCatchView.onFailed(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            }
            return;
        }
        // Null or unmatched replies still call onSuccess but leave the images untouched.
        iCatchView.onSuccess();
    }


}
