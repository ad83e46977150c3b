/*
 * Presenter for a voice and text command screen that turns speech or typed text into a command for
 * the robot. SpeechRecognizeUtil reports back through the listener methods here: each partial
 * result replaces the text held in a buffer, and when recognition ends, fails or the button is
 * released, resetRecordBtn moves that text into the view's edit field. sendToRobot takes the typed
 * or given text and sends it on an IO thread, using LifeUtil for the education voice type and
 * NetApi otherwise. It then clears the input or shows the error on the main thread. Quick phrases
 * are loaded from the local database, and updateSms rewrites a phrase's hand, color and face
 * values.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.app.main.robot.newrobot.robotsms.RobotSmsActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.util.SpeechRecognizeUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VoiceCmdPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener, SpeechRecognizeUtil.SpeechListener {

    private IVoiceCmdView mVoiceView;
    private SpeechRecognizeUtil mSpeech;
    /**
     * Holds only the latest recognized text until setResult copies it into the edit field and
     * empties it.
     */
    private StringBuilder mResultBuilder = new StringBuilder("");
    /**
     * True from button press to release; onResult reads it to decide whether a partial result must
     * be shown at once.
     */
    private boolean mIsRecording = false;
    private DevFriendDbManger mDevManager;

    public static final int CODE_VOICERECORD_PERMISSION_REQUEST = 1007;

    public static final int CLASS_MOTION_CMD = 2099337;
    public static final int MOTION_CMD = 7340289;

    public VoiceCmdPresenter(IVoiceCmdView view, Context context) {
        super(context);
        mVoiceView = view;
        mSpeech = new SpeechRecognizeUtil(mContext);
        mSpeech.setSpeechListener(this);

        mDevManager = DevFriendDbManger.getInstance(mContext);
    }

    public void doInit() {

    }

    public void initQuickList() {
        // The database query runs on an IO thread and the list reaches the view on the main
        // thread; the subscription is added to mDisposable so it can be disposed with the
        // presenter.
        mDisposable.add(Observable.just(1).map(new Function<Integer, ArrayList<RobotSmsBean>>() {
            @Override
            public ArrayList<RobotSmsBean> apply(Integer integer) throws Exception {
                return mDevManager.queryRobotSms(mVoiceView.getVoiceType());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<RobotSmsBean>>() {
                    @Override
                    public void accept(ArrayList<RobotSmsBean> robotSmsBeans) throws Exception {
                        mVoiceView.setQuickList(robotSmsBeans);
                    }
                }));
    }

    /**
     * 切换软键盘开关
     */
    public void toggleSoftKeyBoard() {
        LogUtils.e(null, "is not InputMode");
        // The edit field is made visible and focused before the keyboard is toggled, so typed
        // input goes into it, and the view is switched into input mode.
        mVoiceView.getContentEt().setVisibility(View.VISIBLE);
        mVoiceView.getContentEt().requestFocus();
        KeyboardUtil.toggleSoftInput(mContext);
        mVoiceView.setIsInputMode(true);
    }

    public void onVoiceRecord() {
        mIsRecording = true;
        // Clearing the buffer keeps text from an earlier session from showing up when this session
        // ends.
        mResultBuilder.setLength(0);
        mVoiceView.getVoiceBtn().setImageResource(R.drawable.voice_btn_recoding);
        // Stopping first ends any session still running, so the new recording starts fresh.
        mSpeech.stopRecord();
        mSpeech.startRecord();
        ((AnimationDrawable) mVoiceView.getVoiceBtn().getDrawable()).start();
    }

    public void onVoiceBtnUp() {
        mIsRecording=false;
        mSpeech.stopRecord();
        mVoiceView.getVoiceBtn().setImageResource(R.mipmap.eye_mic_white_off);
        mVoiceView.getVoiceBtn().clearAnimation();
    }

    /**
     * 重置按键状态
     */
    private void resetRecordBtn() {
        mIsRecording = false;
        if (mSpeech != null) {
            mSpeech.stopRecord();
        }
        mVoiceView.getVoiceBtn().setImageResource(R.mipmap.eye_mic_white_off);
        mVoiceView.getVoiceBtn().clearAnimation();
        setResult();
    }

    @Override
    public void onInit(int i) {
        LogUtils.e(null, "init result=" + i);
    }

    @Override
    public void getEventType(int i) {

    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        LogUtils.e(null, "onerror errorCode=" + errorCode + ",errorDescription=" + errorDescription);
        // The listed code gets an English message when the device language is not Chinese; every
        // other error shows the engine's own description.
        if (errorCode == 10118 && !AndroidUtil.isChinese(mContext)) {
            errorDescription = "You don't seem to be speaking";
        }
        mVoiceView.show(errorDescription);
        resetRecordBtn();
    }

    /**
     * 识别音量
     */
    @Override
    public void onVolumnChange(int i) {

    }

    @Override
    public void onEnd() {
        LogUtils.e(null, "onEnd");
        resetRecordBtn();
    }

    @Override
    public void onBegin() {
        LogUtils.e(null, "onBegin");
    }

    @Override
    public void onResult(String resultText, boolean isLast) {
        LogUtils.e(null, "onResult resultText=" + resultText + "，isLast=" + isLast);
        // The final callback only ends the session, so the text shown is the one kept from the
        // previous partial result.
        if (isLast) {
            resetRecordBtn();
            return;
        }

        solveResult(resultText);
        // If the button was already released, the partial result is shown right away, because no
        // further button event will do it.
        if (!mIsRecording) {
            resetRecordBtn();
        }
    }

    private synchronized void setResult() {
        // An empty buffer leaves the field unchanged, so a session with no speech does not wipe
        // text the user typed.
        if (mResultBuilder.length() == 0) {
            return;
        }
        mVoiceView.getContentEt().setText(mResultBuilder.toString());
        // The cursor is placed at the end of the inserted text.
        mVoiceView.getContentEt().setSelection(mResultBuilder.length());
        mVoiceView.getContentEt().setVisibility(View.VISIBLE);
        mResultBuilder.setLength(0);
    }

    private void solveResult(String s) {
        // Each result replaces the buffer instead of adding to it, because each partial result is
        // taken as the whole text so far.
        mResultBuilder.setLength(0);
        mResultBuilder.append(s.toString());
    }

    /**
     * 发送到机器人
     */
    public void sendToRobot(final boolean reqList, final String content) {
        // When the callback reports it is not enabled, nothing is sent; only the education type
        // tells the user why, through a dialog.
        if (!mVoiceView.getCallBack().isEnabled()) {
            if (mVoiceView.getVoiceType() == VoiceCmdFragment.VOICE_TYPE_EDU) {
                showMsgDialog(mContext.getString(R.string.baby_teacher_course_empty_tip));
            }
            return;
        }
        // With no content passed in, the text comes from the edit field, which must be non-empty
        // and must belong to a known device.
        if (content == null) {
            if (mVoiceView == null) {
                return;
            }
            // A request from the list only sends when the edit field is visible.
            if (reqList) {
                if (mVoiceView.getContentEt().getVisibility() != View.VISIBLE) {
                    return;
                }
            }
            if (mVoiceView.getContentEt().getText() == null
                    || TextUtils.isEmpty(mVoiceView.getContentEt().getText().toString())) {
                mVoiceView.show(mContext.getString(R.string.data_is_null));
                return;
            }
            if (mVoiceView.getCallBack() == null
                    || mVoiceView.getCallBack().getDeviceInfo() == null) {
                LogUtils.e(null, "未获取到当前设备!! device="
                        + (mVoiceView.getCallBack() == null ? "callback null" : "device null"));
                return;
            }
        }
        final String sayWord = content == null ? mVoiceView.getContentEt().getText().toString() : content;
        // The send runs through the scheduler given to subscribeOn(), and the result code is handled
        // on the Android main thread.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // the text is quoted and escaped so it stays a valid JSON string
                String sts = String.format(Locale.US, "{\"text\":%s, \"emotion\":%d}", JSONObject.quote(sayWord), 0);
                DataStatisticsUtil.writeFunctionToDB(7, 1798, mContext);
                int resultcode = 0;
                // The education type sends a class-motion task through LifeUtil with the text in
                // the map; the other types send a motion setting through NetApi with the JSON text
                // as its params.
                if (mVoiceView.getVoiceType() == VoiceCmdFragment.VOICE_TYPE_EDU) {
                    Map<String, Object> map = new HashMap<>();
                    TaskParams p = new TaskParams();
                    p.setCmd(CLASS_MOTION_CMD);
                    p.setObject(map);
                    long seq = getSeq(p);
                    map.put("action_type", -1);
                    map.put("action_text", sayWord);

                    resultcode = LifeUtil.sendCmd(p, LifeConstant.CURRENT_UID, seq, map, LifeConstant.CURRENT_COMPANY);
                } else {
                    Settings sets = new Settings();
                    sets.setUid(mVoiceView.getCallBack().getDeviceInfo().getUid());
                    sets.setType(MOTION_CMD);
                    sets.setParams(sts);
                    sets.setCompanyId(mVoiceView.getCallBack().getCompanyId());
                    sets.setCompanyMode(1);
                    // The sequence id is also stored in SeqManager as mFaceCmdSeq, so other code
                    // can match a reply to this command.
                    long seqId = AndroidUtil.getSEQ();
                    SeqManager.getInstance().mFaceCmdSeq = seqId;
                    resultcode = NetApi.getInstance().onSendSettingCMD(sets, seqId);
                }
                return resultcode;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A result of 0 means success and clears both inputs; any other code is
                        // turned into a message by ErrorMsgManager.
                        if (integer == 0) {
                            mVoiceView.getContentEt().setText("");
                            mVoiceView.clearMainInputEditText();
                        } else {
                            mVoiceView.show(ErrorMsgManager.getString(mContext, integer.intValue()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions from the send are only logged, and the input is kept.
                        LogUtils.e(null, "sendToRobot failed: " + throwable);
                    }
                }));
    }

    /**
     * 权限请求结果处理
     *
     * @param grantResults 授权结果
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    /**
     * 权限请求结果
     *
     * @param isPermission 是否授权成功
     */
    @Override
    public void onPermissionReqResult(int requestCode, boolean isPermission) {
        // Only the voice record request is handled here; a grant needs no action, and a denial
        // shows a message.
        switch (requestCode) {
            case CODE_VOICERECORD_PERMISSION_REQUEST:

                if (!isPermission) {
                    mVoiceView.show(mContext.getString(R.string.permission_is_deny));
                }

                break;
        }
    }


    /**
     * 判断按下的点是否移出了按钮范围（超过70像素）
     */
    public boolean isVoiceBtnMoveOut(float downX, float downY, float moveX, float moveY) {
        // The test uses the straight-line distance, not the separate axes: moving 60 px across and
        // 40 px down gives sqrt(3600+1600) ≈ 72.1, which is more than 70, so it counts as out.
        float left = Math.abs(moveX - downX);
        float right = Math.abs(moveY - downY);
        double dis = Math.sqrt(left * left + right
                * right);
        if (dis > 70)
            return true;
        return false;
    }
    /**
     * 跳转编辑快捷短语页面
     */
    public void gotoEditQuickPhrases() {
        Intent intent = new Intent(mContext, RobotSmsActivity.class);
        intent.putExtra("type", mVoiceView.getVoiceType());
        mContext.startActivity(intent);
    }
    /**
     * 修改robotsmsbean
     */
    public void updateSms(RobotSmsBean data, int count) {
        // For count above 6 this reduces count modulo 7, e.g. 9 gives floor(9/7)=1 and 9-7=2. An
        // index past the end of colors_data falls back to 0, and the same index then picks the
        // hand, color and face entries.
        double devValue = 1.0 * count / 7;
        int sensesNum = (int) Math.floor(devValue);
        if (count > 6) {
            count = count - sensesNum * 7;
        }

        if (count >= Constant.colors_data.length) {
            count = 0;
        }

        String hand = Constant.CMD_HAND_OPTIONS_DESCRIBE_DATA[count];
        String motion = Constant.colors_data[count];
        String action = Constant.IMOJI_FACE_IMAGE_DATA[count];
        data.setMotionValue(action);
        data.setActionValue(hand);
        data.setColorValue(motion);
        mDevManager.updateRobotSms(data);
    }
}
