/*
 * Drives a device's protection-strategy screen: it queries the device's protection settings,
 * caches the returned DefenceBasicBean in the view, and sends single-setting changes back to the
 * device. Every outgoing command carries a sequence number; the expected new value is stored in
 * SeqManager's shared map under a tag prefix plus that number. solveProtectStrategyResult later
 * uses the same keys to find which request a JniResponse answers. On confirmation the value is
 * written into the cached bean and the view; on any failure the entry is removed and an error
 * toast is shown. Network sends run on the RxJava io scheduler and their results are handled on
 * the main thread.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd.MemberAddActivity;
import com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit.StrategyEditActivity;
import com.veldevel.sanlink.entity.DefenceBasicBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view both renders the screen and holds the state, namely the device info and the cached
 * protection bean. The presenter reads and writes that state through the view rather than keeping
 * its own copy.
 */
public class ProtectStrategyPresenter extends BasePresenter {
    /**
     * 设置防护状态
     */
    public static final int TYPE_SET_PROTECTION_STATUS = 1050683;
    /**
     * 获取防护状态
     */
    public static final int TYPE_GET_PROTECTION_STATUS = 1050682;
    /**
     * Computed once when the class loads, so every status query from this class reuses the same
     * sequence number. solveProtectStrategyResult matches query replies by exact equality with it.
     */
    public static final long SEQ_GET_PROTECTION_STATUS = AndroidUtil.getSEQ() + 900000L;
    /**
     * Used as the Settings type by the three whole-bean toggles below, while the single-field
     * setters use TYPE_SET_PROTECTION_STATUS.
     */
    public static final int TYPE_SWITCH_ZHEDANG_STATUS = 1050689;
    public static final int TYPE_SWITCH_YUEJIE_STATUS=1050687;
    public static final int TYPE_SWITCH_RUQIN_STATUS=1050685;
    /**
     * Set once in the constructor and used for every device-info lookup, status read and UI
     * update.
     */
    private IProtectStrategyView mProtectView;
    /**
     * Each tag prefix is joined with a request's sequence number to form its SeqManager key. For
     * example, prefix "switch_sendalarm_" and seq 900123 give the key "switch_sendalarm_900123",
     * whose value is the int the setting should take once the device confirms.
     */
    public static final String SWITCH_SENDALARM = "switch_sendalarm_";
    public static final String SWITCH_ALARMSOUND = "switch_alarmsound_";
    public static final String CHANGE_ALARMSOUND = "change_alarmsound_";
    public static final String SWITCH_PHOTOSTORAGE = "switch_photostorage_";
    public static final String SWITCH_VIDEOSTORAGE = "switch_videostorage_";
    public static final String SWITCH_RUQINSTATE = "switch_ruqinstate_";
    public static final String SWITCH_YUEJIESTATE = "switch_yuejiestate_";
    public static final String SWITCH_ZHEDANGSTATE = "switch_zhedangstate_";
    /**
     * Pixel height of one alarm-sound row, set from 50 dp in the constructor and used to size the
     * list.
     */
    private int mSmartItemHeight=0;
    public static final int REQUEST_CODE_MEMBER_ADD=100;
    public static final int REQUEST_CODE_EDIT_STRATEGY=600;

    public ProtectStrategyPresenter(Context context, IProtectStrategyView mView) {
        super(context);
        this.mProtectView = mView;
        mSmartItemHeight= ScreenUtil.dip2px(50);
    }

    /**
     * The alarm list and its height are set up first. readIntent may then start the status query,
     * which needs the device info that it stores in the view.
     */
    public void doInit(Intent mIntent) {
        initAlarmList();
        readIntent(mIntent);
    }

    /**
     * The entries are added in the same order as the alarm_audio codes noted in getDafaultBean (0
     * default, then the two alarm sounds), so a row index can be passed straight to
     * changeAlarmSound.
     */
    private void initAlarmList() {
        ArrayList<String> slist = new ArrayList<>();
        slist.add(mContext.getString(R.string.default_alarm));
        slist.add(mContext.getString(R.string.alarm_one));
        slist.add(mContext.getString(R.string.alarm_two));
        mProtectView.setAlarmList(slist);
        caculateSmartListHeight();
    }

    /**
     * A missing bundle or a "deviceinfo" extra that is not a UserInfo leaves the view without
     * device info and sends no query.
     */
    private void readIntent(Intent mIntent) {
        Bundle mBundle = mIntent.getExtras();
        if (mBundle == null) {
            return;
        }
        Parcelable parcelable = mBundle.getParcelable("deviceinfo");
        if (parcelable == null || !(parcelable instanceof UserInfo)) {
            return;
        }
        mProtectView.setDeviceInfo((UserInfo) parcelable);
        getProtectionStatus();
    }


    /**
     * The loading dialog stays open after a successful send and is closed by
     * solveProtectStrategyResult when the reply arrives. Only a failed send closes it here.
     */
    private void getProtectionStatus() {
        mProtectView.showDialog();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                HashMap hashMap = new HashMap();
                // An empty HashMap serialises to "{}", so the query carries no parameters beyond
                // its uid and type.
                JSONObject jsonObject = new JSONObject(hashMap);

                Settings settings = new Settings();
                settings.setParams(jsonObject.toString());
                settings.setUid(mProtectView.getDeviceInfo().getUid());
                settings.setType(TYPE_GET_PROTECTION_STATUS);
                // This runs on the io scheduler. The returned int is treated as a send status: 0
                // means sent, and anything else is reported right away.
                return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_PROTECTION_STATUS);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A non-zero send status means no reply is expected, so the dialog is closed and
                // the error code is turned into text by ErrorMsgManager.
                if (integer != 0) {
                    mProtectView.dismissDialog();
                    ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }




    /**
     * 计算智能列表的高度
     */
    private void caculateSmartListHeight() {
        // The view's list is null until setAlarmList has filled it, and then no height is applied.
        if (mProtectView.getAlarmList() == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Fixes the height to the row count times the row height. The three entries from
        // initAlarmList give three times dip2px(50), which sizes the list to show every row at
        // once.
        layoutParams.height = mProtectView.getAlarmList().size() * mSmartItemHeight;
        mProtectView.getAlarmListView().setLayoutParams(layoutParams);
    }

    /**
     * Closes the dialog for any response, then dispatches on the sequence number. The fixed query
     * seq is checked first, then each tag key in turn, and the first key found wins. A response
     * that matches nothing only closes the dialog.
     */
    public void solveProtectStrategyResult(JniResponse response) {
        mProtectView.dismissDialog();
        if(response.getSeq()==SEQ_GET_PROTECTION_STATUS){
            solveGetStrategyStatus(response);
            return;
        }
        // A key is present only between the request storing it and onResultFinish removing it. A
        // repeated reply for the same seq therefore finds nothing and is ignored.
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_SENDALARM+response.getSeq())!=null){
            solveSwitchSendAlarm(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_ALARMSOUND+response.getSeq())!=null){
            solveSwitchAlarmSound(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(CHANGE_ALARMSOUND+response.getSeq())!=null){
            solveChangeAlarmSound(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_PHOTOSTORAGE+response.getSeq())!=null){
            solveSwitchPhotoStorage(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_VIDEOSTORAGE+response.getSeq())!=null){
            solveSwitchVideoStorage(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_RUQINSTATE+response.getSeq())!=null){
            solveSwitchRuQinOpenState(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_YUEJIESTATE+response.getSeq())!=null){
            solveSwitchYueJieOpenState(response);
            return;
        }
        if(SeqManager.getInstance().mSeqMap.get(SWITCH_ZHEDANGSTATE+response.getSeq())!=null){
            solveSwitchZheDangOpenState(response);
        }
    }

    /**
     * The solve methods share one pattern, each under the presenter's lock. isModifyFailed reports
     * and clears failures. Otherwise the value stored at request time is applied to the cached
     * bean and the view, and onResultFinish clears the key with a success toast.
     */
    private synchronized void solveSwitchSendAlarm(JniResponse response) {
        if(isModifyFailed(response,SWITCH_SENDALARM)){
            return;
        }
        // The unboxing cast cannot hit a null value here, because the dispatcher only calls this
        // method after finding the key, and isModifyFailed returns before removing it on success.
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_SENDALARM+response.getSeq());
        mProtectView.getProtectStatus().setVideo_talk_enabled(value);
        mProtectView.setSendAlarmSwitchState(value);
        // Passing true with result 0 produces the success toast after the key is removed.
        onResultFinish(SWITCH_SENDALARM, response.getSeq(), true, 0);
    }

    private synchronized void solveSwitchAlarmSound(JniResponse response) {
        if(isModifyFailed(response,SWITCH_ALARMSOUND)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_ALARMSOUND+response.getSeq());
        mProtectView.getProtectStatus().setAlarm_enabled(value);
        mProtectView.setAlarmSoundSwitchState(value);
        onResultFinish(SWITCH_ALARMSOUND, response.getSeq(), true, 0);
    }

    /**
     * The stored value is the alarm_audio code chosen in changeAlarmSound, that is, the selected
     * list position.
     */
    private synchronized void solveChangeAlarmSound(JniResponse response) {
        if(isModifyFailed(response,CHANGE_ALARMSOUND)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(CHANGE_ALARMSOUND+response.getSeq());
        mProtectView.getProtectStatus().setAlarm_audio(value);
        mProtectView.changeAlarmSound(value);
        onResultFinish(CHANGE_ALARMSOUND, response.getSeq(), true, 0);
    }

    private synchronized void solveSwitchPhotoStorage(JniResponse response) {
        if(isModifyFailed(response,SWITCH_PHOTOSTORAGE)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_PHOTOSTORAGE+response.getSeq());
        // The statistic is recorded only after the device confirms, with a code chosen by the
        // confirmed value (0 or not). The storage toggle is therefore counted only when it
        // succeeds.
        DataStatisticsUtil.writeFunctionToDB(15,value==0?3857:3856,mContext);
        mProtectView.getProtectStatus().setPicture_storage(value);
        mProtectView.setPictureStorageInfo(value);
        onResultFinish(SWITCH_PHOTOSTORAGE, response.getSeq(), true, 0);
    }

    private synchronized void solveSwitchVideoStorage(JniResponse response) {
        if(isModifyFailed(response,SWITCH_VIDEOSTORAGE)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_VIDEOSTORAGE+response.getSeq());
        DataStatisticsUtil.writeFunctionToDB(15,value==0?3859:3858,mContext);
        mProtectView.getProtectStatus().setVideo_storage(value);
        mProtectView.setVideoStorageInfo(value);
        onResultFinish(SWITCH_VIDEOSTORAGE, response.getSeq(), true, 0);
    }

    /**
     * The stored value was computed on the io thread by switchRuQinOpenState from its snapshot,
     * and is written to invasion_enabled only now.
     */
    private synchronized void solveSwitchRuQinOpenState(JniResponse response) {
        if(isModifyFailed(response,SWITCH_RUQINSTATE)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_RUQINSTATE+response.getSeq());
        mProtectView.getProtectStatus().setInvasion_enabled(value);
        mProtectView.setQuQinStateInfo(value);
        onResultFinish(SWITCH_RUQINSTATE, response.getSeq(), true, 0);
    }

    /**
     * The stored value comes from switchYueJieOpenState and is applied to broder_enabled.
     */
    private synchronized void solveSwitchYueJieOpenState(JniResponse response) {
        if(isModifyFailed(response,SWITCH_YUEJIESTATE)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_YUEJIESTATE+response.getSeq());
        mProtectView.getProtectStatus().setBroder_enabled(value);
        mProtectView.setYueJieStateInfo(value);
        onResultFinish(SWITCH_YUEJIESTATE, response.getSeq(), true, 0);
    }

    /**
     * The stored value comes from switchZheDangOpenState and is applied to cover_enabled.
     */
    private synchronized void solveSwitchZheDangOpenState(JniResponse response) {
        if(isModifyFailed(response,SWITCH_ZHEDANGSTATE)){
            return;
        }
        int value = (int) SeqManager.getInstance().mSeqMap.get(SWITCH_ZHEDANGSTATE+response.getSeq());
        mProtectView.getProtectStatus().setCover_enabled(value);
        mProtectView.setZheDangStateInfo(value);
        onResultFinish(SWITCH_ZHEDANGSTATE, response.getSeq(), true, 0);
    }

    /**
     * Only a device "result" of 1 replaces the cached status. Any exception while parsing or
     * applying the bean is logged and reported with the query error toast.
     */
    private void solveGetStrategyStatus(JniResponse response) {
        // Two result levels exist. response.getResult() is the transport status checked here, and
        // the parsed bean's result is the device's own status checked below.
        if (response.getResult() == 0 && response.getObj() != null && response.getObj() instanceof SettingParams) {
            String protectionString = ((SettingParams) response.getObj()).getParams();
            LogUtils.e(null,"param="+protectionString);
            try {
                // A null params string makes Gson return null, and the next line then throws. The
                // catch below turns that into the plain error toast.
                DefenceBasicBean defenceBasicBean = new Gson().fromJson(protectionString, DefenceBasicBean.class);
                if (defenceBasicBean.getResult() != 1) {
                    ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + "：" + ErrorMsgManager.getString(mContext, defenceBasicBean.getResult()));
                    return;
                }
                // The bean is cached before the UI refresh, so later toggles read the device's
                // real values through getDafaultBean instead of the all-zero default.
                mProtectView.setProtectStatus(defenceBasicBean);
                mProtectView.updateProtectStatus(defenceBasicBean);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error));
            }
        } else {
            // A transport result of 0 with a non-SettingParams object gives the bare error
            // message, while a non-zero result also gets its ErrorMsgManager text.
            ToastUtil.show(mContext, mContext.getString(R.string.query_strategy_status_error) + (response.getResult()==0 ?"":("："+ErrorMsgManager.getString(mContext,response.getResult()))));
        }
    }

    /**
     * Flips video_talk_enabled: 0 becomes 1, and any other value becomes 0. With no cached status
     * the default bean gives 0, so the first request turns it on.
     */
    public void switchSendAlarm() {
       int change=getDafaultBean().getVideo_talk_enabled()==0?1:0;
        String param = "{\"video_talk_enabled\":"+change+"}";
        long seq = 900000+AndroidUtil.getSEQ();
        // The expected value must be stored before the send starts. Otherwise a fast reply could
        // reach the dispatcher before its key exists and be dropped.
        SeqManager.getInstance().mSeqMap.put(SWITCH_SENDALARM+seq,change);
        doSetStrategyStatus(param,seq,SWITCH_SENDALARM);
    }

    /**
     * position is sent as alarm_audio. Selecting row 2 while alarm_audio is 0 sends
     * {"alarm_audio":2} and stores 2 under the CHANGE_ALARMSOUND key.
     */
    public void changeAlarmSound(final int position) {
        LogUtils.e(null,"changeAlarmSound position="+position);
        if(position==getDafaultBean().getAlarm_audio()){//选择的声音和之前匹配则不执行
            return;
        }
        LogUtils.e(null,"changeSound position="+position);
        String param = "{\"alarm_audio\":"+position+"}";
        long seq = 900000+AndroidUtil.getSEQ();
        SeqManager.getInstance().mSeqMap.put(CHANGE_ALARMSOUND+seq,position);
        doSetStrategyStatus(param,seq,CHANGE_ALARMSOUND);
    }

    /**
     * Shared sender for the single-field JSON setters. params is captured by the anonymous
     * Function, and seq and tag are used again in the failure path to clear the right map entry.
     */
    private void doSetStrategyStatus(String params, final long seq, final String tag) {
        mProtectView.showDialog();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Settings settings = new Settings();
                settings.setParams(params);
                settings.setUid(mProtectView.getDeviceInfo().getUid());
                settings.setType(TYPE_SET_PROTECTION_STATUS);
                return NetApi.getInstance().onSendSettingCMD(settings, seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A failed send clears the entry stored by the caller and shows the error. A
                // successful send leaves the entry for the reply to resolve.
                if (integer != 0) {
                    mProtectView.dismissDialog();
                    onResultFinish(tag, seq, false, integer);
                }
            }
        }));
    }

    /**
     * The current family_member list goes out as "addedlist" and the device uid as "deviceid". The
     * activity is started for a result with REQUEST_CODE_MEMBER_ADD.
     */
    public void gotoAddMember() {
        Intent mIntent = new Intent(mContext, MemberAddActivity.class);
        Bundle mBundle=new Bundle();
        // Requires mContext to be an Activity, because of the cast below.
        mBundle.putParcelableArrayList("addedlist",(ArrayList<? extends Parcelable>)getDafaultBean().getFamily_member());
        mBundle.putInt("deviceid",mProtectView.getDeviceInfo().getUid());
        mIntent.putExtras(mBundle);
        ((Activity) mContext).startActivityForResult(mIntent, REQUEST_CODE_MEMBER_ADD);
    }

    public void switchAlarmSound() {
        // Unlike the storage toggles, this statistic is written before sending, whatever the
        // outcome, with a code chosen by the current value rather than the new one.
        DataStatisticsUtil.writeFunctionToDB(15,getDafaultBean().getAlarm_enabled()==0?3860:3861,mContext);
        int param=0;
        param = getDafaultBean().getAlarm_enabled()==0?1:0;
        String params = "{\"alarm_enabled\":"+param+"}";
        long seq = 900000+AndroidUtil.getSEQ();
        SeqManager.getInstance().mSeqMap.put(SWITCH_ALARMSOUND+seq,param);
        doSetStrategyStatus(params,seq,SWITCH_ALARMSOUND);
    }

    /**
     * A checked state is refused with a toast and nothing is sent. Only the unchecked path reaches
     * the device.
     */
    public void switchPhotoStorage(boolean isChecked) {
        if(isChecked){
            ToastUtil.show(mContext,mContext.getString(R.string.local_storage_must_be_choosen));
            return;
        }
        // 1 becomes 0, and any other value, including the default 0, becomes 1.
        int param = getDafaultBean().getPicture_storage()==1?0:1;
        String paramJson = "{\"picture_storage\":"+param+"}";
        long seq = 900000+AndroidUtil.getSEQ();
        SeqManager.getInstance().mSeqMap.put(SWITCH_PHOTOSTORAGE+seq,param);
        doSetStrategyStatus(paramJson,seq,SWITCH_PHOTOSTORAGE);
    }

    /**
     * Same rule as switchPhotoStorage, applied to video_storage.
     */
    public void switchVideoStorage(boolean isChecked) {
        if(isChecked){
            ToastUtil.show(mContext,mContext.getString(R.string.local_storage_must_be_choosen));
            return;
        }
        int param = getDafaultBean().getVideo_storage()==1?0:1;
        String paramJson = "{\"video_storage\":"+param+"}";
        long seq = 900000+AndroidUtil.getSEQ();
        SeqManager.getInstance().mSeqMap.put(SWITCH_VIDEOSTORAGE+seq,param);
        doSetStrategyStatus(paramJson,seq,SWITCH_VIDEOSTORAGE);
    }

    /**
     * Lazily seeds the view with a default bean whose fields are all 0 and whose result is 1, so
     * the toggles always have a bean to read. Once set, the view's bean is returned unchanged.
     */
    private DefenceBasicBean getDafaultBean(){
        if(mProtectView.getProtectStatus()!=null) {
            return mProtectView.getProtectStatus();
        }
        DefenceBasicBean defenceBasicBean=new DefenceBasicBean();
        defenceBasicBean.setAlarm_audio(0);//告警声音：0默认，1一种告警声，2另一种告警声
        defenceBasicBean.setAlarm_enabled(0);
        defenceBasicBean.setBroder_enabled(0);
        defenceBasicBean.setResult(1);
        defenceBasicBean.setCover_enabled(0);
        defenceBasicBean.setInvasion_enabled(0);
        defenceBasicBean.setPicture_storage(0);
        defenceBasicBean.setVideo_storage(0);
        defenceBasicBean.setVideo_talk_enabled(0);
        // The bean is read back from the view, so callers always get whatever object the view
        // holds.
        mProtectView.setProtectStatus(defenceBasicBean);
        return mProtectView.getProtectStatus();
    }

    /**
     * Every request ends here exactly once, on success or failure, and the entry tag+seq is
     * removed. This keeps the shared map from growing and makes a repeated reply unmatched.
     */
    private void onResultFinish(String tag, long seq, boolean success, int result) {
        LogUtils.e(null,"seqmap size="+SeqManager.getInstance().mSeqMap.size());
        SeqManager.getInstance().mSeqMap.remove(tag + seq);
        // -5 gets its own not-supported toast instead of the generic ErrorMsgManager text.
        if(result==-5){
            ToastUtil.show(mContext, mContext.getString(R.string.NC_ERROR_NOSUPPORTED));
            return;
        }
        ToastUtil.show(mContext, success ? mContext.getString(R.string.set_account_info_success) : ErrorMsgManager.getString(mContext, result));
    }


    /**
     * Returns true after reporting the failure through onResultFinish, and false when the caller
     * should apply the stored value. For example, a transport result of 0 with params {"result":1}
     * returns false, while {"result":3} reports 3 and returns true.
     */
    private boolean isModifyFailed(JniResponse response,String getSwitchSendAlarm) {
        if (response.getResult() == 0 && response.getObj() != null && response.getObj() instanceof SettingParams) {
            String request = ((SettingParams) response.getObj()).getParams();
            int result=0;
            try {
                JSONObject jsonObject=new JSONObject(request);
                // optInt yields 0 when "result" is absent. Together with the JSONException path,
                // which also leaves result at 0, an unreadable reply counts as a failure with code
                // 0.
                result=jsonObject.optInt("result");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            if(result != 1){
                onResultFinish(getSwitchSendAlarm, response.getSeq(), false, result);
                return true;
            }
            return false;

        } else {
            // A non-zero transport status, or an object that is not SettingParams, is reported
            // with the transport code itself.
            onResultFinish(getSwitchSendAlarm, response.getSeq(), false, response.getResult());
            return true;
        }
    }
    /**
     * 打开关闭入侵保护开关
     */
    public void switchRuQinOpenState() {
        // The three whole-bean toggles share one pattern. They clone the cached bean on the
        // calling thread, flip one flag in a second clone on the io thread, and send the whole
        // bean as Gson JSON. The cached bean is only changed later, by the matching solve method.
        mProtectView.showDialog();
        final long seq = 900000 + AndroidUtil.getSEQ();
        // The snapshot is taken before the background work starts, so the io thread reads the
        // clone rather than the view's live bean.
        final Object snapshot = getDafaultBean().clone();
        mDisposable.add(
                Observable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                // A null clone ends the request with -999. The subscriber then
                                // closes the dialog and shows ErrorMsgManager's text for -999.
                                if(snapshot==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceBasicBean=(DefenceBasicBean)snapshot;
                                Object object=defenceBasicBean.clone();
                                if(object==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceDefBean=(DefenceBasicBean)object;
                                // Only the second clone is changed. The snapshot keeps the old
                                // value, which chooses the statistic code on the next line.
                                defenceDefBean.setInvasion_enabled(defenceBasicBean.getInvasion_enabled()==1?0:1);
                                DataStatisticsUtil.writeFunctionToDB(15,defenceBasicBean.getInvasion_enabled()==1?3845:3844,mContext);
                                Gson gson=new Gson();
                                // Gson serialises every field of the bean, so this request carries
                                // the full status, not just the changed flag.
                                String json=gson.toJson(defenceDefBean);

                                Settings settings = new Settings();
                                settings.setParams(json);
                                settings.setUid(mProtectView.getDeviceInfo().getUid());
                                settings.setType(TYPE_SWITCH_RUQIN_STATUS);
                                // Here the key is stored on the io thread just before the send,
                                // unlike the single-field setters, which store it before
                                // subscribing. It is still in place before any reply to this seq
                                // can arrive.
                                SeqManager.getInstance().mSeqMap.put(SWITCH_RUQINSTATE+seq,defenceDefBean.getInvasion_enabled());
                                return NetApi.getInstance().onSendSettingCMD(settings, seq);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // A non-zero result, either a send failure or -999, closes the
                                // dialog and clears the entry stored above, if one was stored.
                                if (integer != 0) {
                                    mProtectView.dismissDialog();
                                    onResultFinish(SWITCH_RUQINSTATE, seq, false, integer);
                                }
                            }
                        })
        );
    }

    /**
     * 打开关闭越界保护开关
     */
    public void switchYueJieOpenState() {
        // Same flow as switchRuQinOpenState, flipping broder_enabled and sending with
        // TYPE_SWITCH_YUEJIE_STATUS under the SWITCH_YUEJIESTATE key.
        mProtectView.showDialog();
        final long seq = 900000 + AndroidUtil.getSEQ();
        final Object snapshot = getDafaultBean().clone();
        mDisposable.add(
                Observable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                if(snapshot==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceBasicBean=(DefenceBasicBean)snapshot;
                                Object object=defenceBasicBean.clone();
                                if(object==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceDefBean=(DefenceBasicBean)object;
                                defenceDefBean.setBroder_enabled(defenceBasicBean.getBroder_enabled()==1?0:1);
                                DataStatisticsUtil.writeFunctionToDB(15,defenceBasicBean.getBroder_enabled()==1?3851:3850,mContext);
                                Gson gson=new Gson();
                                String json=gson.toJson(defenceDefBean);

                                Settings settings = new Settings();
                                settings.setParams(json);
                                settings.setUid(mProtectView.getDeviceInfo().getUid());
                                settings.setType(TYPE_SWITCH_YUEJIE_STATUS);
                                SeqManager.getInstance().mSeqMap.put(SWITCH_YUEJIESTATE+seq,defenceDefBean.getBroder_enabled());
                                return NetApi.getInstance().onSendSettingCMD(settings, seq);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer != 0) {
                                    mProtectView.dismissDialog();
                                    onResultFinish(SWITCH_YUEJIESTATE, seq, false, integer);
                                }
                            }
                        })
        );
    }
    /**
     * 打开关闭遮挡保护开关
     */
    public void switchZheDangOpenState() {
        // Same flow as switchRuQinOpenState, flipping cover_enabled and sending with
        // TYPE_SWITCH_ZHEDANG_STATUS under the SWITCH_ZHEDANGSTATE key.
        mProtectView.showDialog();
        final long seq = 900000 + AndroidUtil.getSEQ();
        final Object snapshot = getDafaultBean().clone();
        mDisposable.add(
                Observable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                if(snapshot==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceBasicBean=(DefenceBasicBean)snapshot;
                                Object object=defenceBasicBean.clone();
                                if(object==null){
                                    return -999;
                                }
                                DefenceBasicBean defenceDefBean=(DefenceBasicBean)object;
                                defenceDefBean.setCover_enabled(defenceBasicBean.getCover_enabled()==1?0:1);
                                DataStatisticsUtil.writeFunctionToDB(15,defenceBasicBean.getCover_enabled()==1?3853:3852,mContext);
                                Gson gson=new Gson();
                                String json=gson.toJson(defenceDefBean);

                                Settings settings = new Settings();
                                settings.setParams(json);
                                settings.setUid(mProtectView.getDeviceInfo().getUid());
                                settings.setType(TYPE_SWITCH_ZHEDANG_STATUS);
                                SeqManager.getInstance().mSeqMap.put(SWITCH_ZHEDANGSTATE+seq,defenceDefBean.getCover_enabled());
                                return NetApi.getInstance().onSendSettingCMD(settings, seq);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer != 0) {
                                    mProtectView.dismissDialog();
                                    onResultFinish(SWITCH_ZHEDANGSTATE, seq, false, integer);
                                }
                            }
                        })
        );
    }

    /**
     * Reads the "memberlist" extra. The view text is updated first, then the cached bean's
     * family_member, so the next gotoAddMember passes the new list. A result without extras
     * changes nothing.
     */
    public void onAddedMemberChange(Intent data) {
        Bundle mBundle=data.getExtras();
        if(mBundle==null){
            return;
        }
        ArrayList newMemberList=mBundle.getParcelableArrayList("memberlist");
        mProtectView.setMembersText(newMemberList);
        mProtectView.getProtectStatus().setFamily_member(newMemberList);
    }

    /**
     * Only "type_ruqin" and "type_yuejie" are handled, and each sets its flag to 1 in both the
     * cached bean and the view. Any other type string is ignored.
     */
    public void onEditStrategySuccess(Intent data) {
        String type=data.getStringExtra("type");
        if("type_ruqin".equals(type)){
            mProtectView.getProtectStatus().setInvasion_enabled(1);
            mProtectView.setQuQinStateInfo(1);
        } else if("type_yuejie".equals(type)){
            mProtectView.getProtectStatus().setBroder_enabled(1);
            mProtectView.setYueJieStateInfo(1);
        }
    }

    /**
     * Passes the device info and the strategy type string to the editor. The mContext casts below
     * need mContext to be an Activity.
     */
    public void gotoEditStrategy(String type) {
        Intent mIntent=new Intent(mContext, StrategyEditActivity.class);
        Bundle mBundle=new Bundle();
        mBundle.putParcelable("deviceinfo",mProtectView.getDeviceInfo());
        mBundle.putString("strategytype",type);
        // The request code 600 is the same value as REQUEST_CODE_EDIT_STRATEGY. The fade
        // transition is applied right after the start call.
        mIntent.putExtras(mBundle);
        ((Activity)mContext).startActivityForResult(mIntent,600);
        ((Activity)mContext).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
