/*
 * Stand-in for Baidu speech's EventManagerFactory (com.baidu.speech), which no registry serves.
 * The "asr" manager it makes hands the work to Android's own android.speech.SpeechRecognizer and
 * reports in Baidu's events: "asr.ready" when it listens, "asr.partial" with
 * {"best_result": text} for each result, and "asr.finish" with {"error": code} at the end
 * (0 on success, else Android's SpeechRecognizer error code).
 */
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        // Only "asr" is made here; any other name throws, including Baidu's wake-up manager "wp".
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unknown event manager " + name);
        }
        return new AsrManager(context);
    }

    private static final class AsrManager implements EventManager, RecognitionListener {

        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
        private SpeechRecognizer mRecognizer;

        AsrManager(Context context) {
            mContext = context;
        }

        @Override
        public void registerListener(EventListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            mListeners.remove(listener);
        }

        @Override
        public void send(final String name, final String params, byte[] data, int offset, int length) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ("asr.start".equals(name)) {
                        start(params);
                    } else if ("asr.stop".equals(name) && mRecognizer != null) {
                        mRecognizer.stopListening();
                    } else if ("asr.cancel".equals(name) && mRecognizer != null) {
                        mRecognizer.cancel();
                    }
                }
            });
        }

        private void start(String params) {
            if (mContext == null || !SpeechRecognizer.isRecognitionAvailable(mContext)) {
                emit("asr.finish", error(SpeechRecognizer.ERROR_CLIENT));
                return;
            }
            if (mRecognizer == null) {
                mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
                mRecognizer.setRecognitionListener(this);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            try {
                // Only a "lan" of "zh" changes the language; any other value or no value leaves
                // the device's own.
                String lan = params == null ? null : new JSONObject(params).optString("lan", null);
                if ("zh".equals(lan)) {
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
                }
            } catch (JSONException ignored) {
                // Parameters that are not JSON leave the device's language.
            }
            mRecognizer.startListening(intent);
        }

        private void emit(String name, String params) {
            for (EventListener listener : mListeners) {
                listener.onEvent(name, params, null, 0, 0);
            }
        }

        private static String error(int code) {
            try {
                return new JSONObject().put("error", code).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }

        private void result(Bundle bundle) {
            ArrayList<String> texts = bundle == null ? null
                    : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty()) {
                try {
                    emit("asr.partial", new JSONObject().put("best_result", texts.get(0)).toString());
                } catch (JSONException ignored) {
                    // A put of a string does not fail.
                }
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            emit("asr.ready", "{}");
        }

        /**
         * Speech start, speech end and volume changes emit nothing here, where Baidu's recogniser
         * sends asr.begin, asr.end and asr.volume.
         */
        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            emit("asr.finish", error(error));
        }

        @Override
        public void onResults(Bundle results) {
            result(results);
            emit("asr.finish", error(0));
        }

        /**
         * Android's partial results are dropped, so asr.partial comes only once, just before
         * asr.finish, with the final best text, unlike Baidu's recogniser, which sends it while
         * speech is still heard.
         */
        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
