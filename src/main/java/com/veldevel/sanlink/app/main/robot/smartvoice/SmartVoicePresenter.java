/*
 * Turns held-button speech into a text command sent to the robot device. startRecord clears the
 * text buffer, sets the recording flag and starts the recognizer. The SpeechListener callbacks
 * then keep the latest partial text in the buffer. resetRecordBtn stops the recognizer, restores
 * the button and sends the buffer; it runs on the last result, onEnd, onError, or a partial result
 * arriving after release. sendToRobot strips punctuation, wraps the text as JSON and sends a
 * setting command on an IO thread, then shows a mapped error message on the main thread when the
 * return code is nonzero.
 */
package com.veldevel.sanlink.app.main.robot.smartvoice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.util.SpeechRecognizeUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartVoicePresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener, SpeechRecognizeUtil.SpeechListener {

    /**
     * Must match the code the fragment passes to the permission check, or a denial is never
     * reported.
     */
    public static final int CODE_SMARTVOICE_PERMISSION_REQUEST = 1003;
    private ISmartVoiceView mSmartVoice;

    public SmartVoicePresenter(ISmartVoiceView smartVoice, Context context) {
        super(context);
        this.mSmartVoice = smartVoice;
        mSpeech = new SpeechRecognizeUtil(context);
        mSpeech.setSpeechListener(this);
    }

    /**
     * Tap timing state for clickWeather. mCount is not reset by a slow tap, so quick taps
     * separated by slow ones still add up.
     */
    private long mLastTime = 0;
    private int mCount = 0;

    /**
     * Starting from mLastTime 0, taps at t, t+500 and t+1000 ms raise mCount to 1 and then 2. On
     * the third tap the fixed string is sent and the count resets. The first tap never counts,
     * because its gap from 0 is huge.
     */
    public void clickWeather() {
        if (Math.abs(System.currentTimeMillis() - mLastTime) < 1500) {
            mCount++;
        }
        mLastTime = System.currentTimeMillis();
        if (mCount == 2) {
            sendToRobot(mContext.getString(R.string.voice_string_1));
            mCount = 0;
        }
    }

    private SpeechRecognizeUtil mSpeech;
    private StringBuilder mResultBuilder = new StringBuilder("");
    private boolean mIsRecording = false;//是否开始识别语音，用于区分用户是手指抬起或者开始思考时。

    /**
     * stopRecord runs before startRecord so any session still running ends first. The cast after
     * starting assumes the recording drawable is an AnimationDrawable; any other drawable type
     * throws ClassCastException.
     */
    public synchronized void startRecord() {
        mIsRecording = true;
        // Clearing here keeps text from an earlier session from being sent with the new one.
        mResultBuilder.setLength(0);
        mSmartVoice.getVoiceBtn().setImageResource(R.drawable.voice_btn_recoding);
        mSpeech.stopRecord();
        mSpeech.startRecord();
        ((AnimationDrawable) mSmartVoice.getVoiceBtn().getDrawable()).start();
    }

    /**
     * Several callbacks can call this in one session, for example a partial result after release
     * and then onEnd. Later calls send nothing, because sendResult empties the buffer and returns
     * early when it is empty.
     */
    public synchronized void resetRecordBtn() {
        mIsRecording = false;
        if (mSpeech != null) {
            mSpeech.stopRecord();
        }
        mSmartVoice.getVoiceBtn().setImageResource(R.drawable.bg_smartvoice_btn);
        mSmartVoice.getVoiceBtn().clearAnimation();
        sendResult();
    }

    /**
     * Only marks the hold as over and resets the image. The recognizer is stopped later by
     * resetRecordBtn, from onResult, onEnd or onError.
     */
    public void onVoiceBtnUp(){
        mIsRecording = false;
        mSmartVoice.getVoiceBtn().setImageResource(R.drawable.bg_smartvoice_btn);
        mSmartVoice.getVoiceBtn().clearAnimation();
    }
    @Override
    public void onInit(int result) {
        LogUtils.e(null, "init result=" + result);
    }

    @Override
    public void onBegin() {
        LogUtils.e(null, "onBegin");
    }

    @Override
    public void onResult(String resultText, boolean isLast) {

        LogUtils.e(null, "onResult resultText=" + resultText + "，isLast=" + isLast);
        // The final callback's resultText is not kept; only earlier chunks fill the buffer.
        if (isLast) {
            resetRecordBtn();
        } else {
            // After release the flag is false, so a late partial such as "turn on" is stored first
            // and then sent at once by resetRecordBtn.
            solveResult(resultText);
            if (!mIsRecording) {
                resetRecordBtn();
            }
        }
    }

    @Override
    public void onVolumnChange(int volumeInPercent) {
    }

    @Override
    public void onEnd() {
        LogUtils.e(null, "onEnd");
        resetRecordBtn();
    }

    @Override
    public void getEventType(int eventType) {
    }

    @Override
    public void onError(int errorCode, String errorDescription) {
        LogUtils.e(null, "onerror errorCode=" + errorCode + ",errorDescription=" + errorDescription);
        mSmartVoice.show(errorDescription);
        // The error is shown, but any partial text already buffered is still sent by
        // resetRecordBtn.
        resetRecordBtn();
    }

    /**
     * Keeps the recognizer's text so far (each partial result holds the whole text).
     */
    private void solveResult(String result) {
        mResultBuilder.setLength(0);
        mResultBuilder.append(result);
    }

    /**
     * Synchronized like startRecord and resetRecordBtn, so the buffer is not cleared by a new
     * session while being read.
     */
    private synchronized void sendResult() {
        if (mResultBuilder.length() == 0) {
            return;
        }
        String result = mResultBuilder.toString();
        sendToRobot(result);
        mResultBuilder.setLength(0);
    }

    private void sendToRobot(String result) {

        LogUtils.e(null, "将要发送 result=" + result);
        // Checked before going to the IO thread, but the device uid is read again inside map at
        // send time.
        if (mSmartVoice.getCallBack() == null || mSmartVoice.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mSmartVoice.getCallBack() == null ? "callback null" : "device null"));
            return;
        }

        // The subscription is kept in the presenter's disposable container.
        mDisposable.add(Observable.just(result).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String o) throws Exception {
                // For example "Hello, robot!" becomes "Hello robot" and then {"text":"Hello
                // robot"}. Removing double quotes keeps them from ending the JSON string early.
                Pattern pattern = Pattern.compile("[.,\"\\?!:',，。]");
                Matcher matcher = pattern.matcher(o);
                o = matcher.replaceAll("");
                // Locale.US keeps the formatting independent of the device locale.
                o = String.format(Locale.US, "{\"text\":\"%s\"}", o);

                Settings setting = new Settings();
                setting.setUid(mSmartVoice.getCallBack().getDeviceInfo().getUid());
                setting.setType(0x700102);
                setting.setParams(o);
                setting.setCompanyId(RobotMainActivity.mCompanyId);
                setting.setCompanyMode(1);
                LogUtils.e(null, "text=" + o);
                // The sequence number is written to the shared SeqManager singleton before
                // sending, replacing any earlier value.
                long seq = AndroidUtil.getSEQ();
                SeqManager.getInstance().mFaceCmdSeq = seq;
                return NetApi.getInstance().onSendSettingCMD(setting, seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Zero is treated as success. Any other code is turned into a message through
                // ErrorMsgManager.
                if (integer != 0) {
                    mSmartVoice.show(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    public void doInit() {

    }

    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        // The utility calls back onPermissionReqResult on this presenter with the granted flag.
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean isGranted) {
        // Only a denial is acted on. A grant does nothing, so recording waits for the next press.
        switch (requestCode) {
            case CODE_SMARTVOICE_PERMISSION_REQUEST:
                if (!isGranted) {
                    mSmartVoice.show(mContext.getString(R.string.permission_is_deny));
                }
                break;
        }
    }

    /**
     * Straight-line distance in MotionEvent pixels against a limit of 70. A move of (42, 56) gives
     * exactly 70 and stays in; a move of (50, 60) gives about 78.1 and counts as out.
     */
    public boolean isVoiceBtnMoveOut(float lastX, float lastY, float x, float y) {
        float diffX = Math.abs(x - lastX);
        float diffY = Math.abs(y - lastY);
        double diffSum = Math.sqrt(diffX * diffX + diffY * diffY);
        return diffSum > 70;
    }
}
