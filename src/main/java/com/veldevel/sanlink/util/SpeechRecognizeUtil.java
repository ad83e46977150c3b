/*
 * Wraps the Baidu speech SDK's ASR event manager and forwards its events to one SpeechListener.
 * getInstance lazily builds a single static instance on the application context. Construction
 * creates the manager and registers the inner listener. startRecord and stopRecord send start and
 * stop commands, and close unregisters the listener. onEvent parses each event's JSON params by
 * event name and calls the matching SpeechListener method when one is set.
 */
package com.veldevel.sanlink.util;

import android.content.Context;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别
 *
 */
public class SpeechRecognizeUtil {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile SpeechRecognizeUtil mInstance;
    private Context mContext;
    private EventManager baiduManager;
    private SpeechListener mSpeechListener;

    /**
     * listener is a field initializer, so it is already assigned when initIfly registers it.
     * mContext must be set first, because the manager is created with it.
     */
    public SpeechRecognizeUtil(Context context) {
        super();
        mContext = context;
        initIfly();
    }

    public static SpeechRecognizeUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SpeechRecognizeUtil.class) {
                if (mInstance == null) {
                    // The application context is kept so the singleton does not hold an Activity;
                    // a null context is passed on as null.
                    Context appContext;
                    if (context == null) {
                        appContext = null;
                    } else {
                        appContext = context.getApplicationContext();
                    }
                    mInstance = new SpeechRecognizeUtil(appContext);
                }
            }
        }
        return mInstance;
    }

    public void setSpeechListener(SpeechListener l) {
        mSpeechListener = l;
    }

    public interface SpeechListener {

        void onInit(int code);

        void onBegin();

        void onResult(String text, boolean isLast);

        void onEnd();

        void onError(int errorCode, String errorDesc);

        void onVolumnChange(int volumeValue);

        void getEventType(int eventType);
    }

    EventListener listener = new EventListener() {
        String result = "";

        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if (name.equals("asr.ready")) {
                if (mSpeechListener!=null){
                    mSpeechListener.onBegin();
                }
                // Clears the accumulated partial text at the start of each recognition.
                result = "";
                //语音识别开始
            }
            if (name.equals("asr.finish")) {
                //语音识别结束
                if (mSpeechListener != null) {
                    mSpeechListener.onEnd();
                }
                // onEnd always fires first. A non-zero code then reaches onError unless it is 3 or
                // 7, always with the same message string whatever the code.
                int errorCode = getErrorCode(params);
                if (errorCode != 0) {
                    if (mSpeechListener != null && errorCode != 3 && errorCode != 7) {
                        mSpeechListener.onError(errorCode, mContext.getString(R.string.error_msg_410010));
                    }
                }
            }
            if (name.equals("asr.partial")) {
                //临时识别结果
                String content = onProcess(params);
                if (mSpeechListener != null) {
                    mSpeechListener.onResult(content, false);
                }
                result = result + content;
            }
            Log.i("BAIDU", name + " " + params);
        }
    };

    /**
     * 解析错误码
     */
    private int getErrorCode(String json) {
        int errno = 0;
        try {
            JSONObject result = new JSONObject(json);
            // optInt gives 0 when there is no error key, and malformed JSON also falls through to
            // 0, so both count as success.
            errno = result.optInt("error");
            Log.i("BAIDU1", "err_no:" + errno);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return errno;
    }

    /**
     * json格式的解析语音识别临时结果
     */
    private String onProcess(String json) {
        String results_recognition = "";
        try {
            JSONObject result = new JSONObject(json);
            // Empty when best_result is absent or the JSON could not be parsed.
            results_recognition = result.optString("best_result");
            Log.i("BAIDU1", results_recognition);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return results_recognition;
    }

    public void startRecord() {
        // JSON request options: audio data callbacks off, volume callbacks and punctuation on,
        // language zh, and the pid as given.
        String s = "{\"accept-audio-data\":false,\"disable-punctuation\":false,\"accept-audio-volume\":true,\"lan\":\"zh\",\"pid\":1536}";
        baiduManager.send("asr.start", s, null, 0, 0);
    }

    public void close() {
        // Only detaches the listener, so later events are no longer delivered; the manager itself
        // is kept.
        baiduManager.unregisterListener(listener);
    }

    private void initIfly() {
        baiduManager = EventManagerFactory.create(mContext, "asr");
        baiduManager.registerListener(listener);

    }

    public void stopRecord() {
        baiduManager.send("asr.stop", null, null, 0, 0);
    }

}
