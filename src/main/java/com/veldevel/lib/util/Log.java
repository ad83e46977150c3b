/*
 * Wraps android.util.Log and appends the caller's source file and line number to each message.
 * Info, debug and verbose output appear only after setEnable(true) has set the shared static flag,
 * while error output is always written. A null or empty tag or message is logged instead under
 * this class's own tag, showing both values.
 */
package com.veldevel.lib.util;

import android.text.TextUtils;

/**
 * 日志工具类
 */
public class Log {

    private final static String TAG = "Log";
    /**
     * Starts false, so until setEnable(true) only e() produces output.
     */
    public static boolean mEnable = false;

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }


    public static void i(String TAG, String message) {
        if (mEnable) {
            if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(message)) {
                // Resolved only on the normal path, because the frame lookup walks the whole
                // stack.
                StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
                android.util.Log.i(TAG, message + ",(" + targetStackTraceElement.getFileName() + ":" + targetStackTraceElement.getLineNumber() + ")");
            } else {
                android.util.Log.i(Log.TAG, "tag=" + TAG + ",msg=" + message);
            }
        }
    }

    public static void e(String TAG, String message) {
        if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(message)) {
            StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
            android.util.Log.e(TAG, message + ",(" + targetStackTraceElement.getFileName() + ":" + targetStackTraceElement.getLineNumber() + ")");
        } else {
            android.util.Log.e(Log.TAG, "tag=" + TAG + ",msg=" + message);
        }
    }


    public static void d(String TAG, String message) {
        if (mEnable) {
            if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(message)) {
                StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
                android.util.Log.d(TAG, message + ",(" + targetStackTraceElement.getFileName() + ":" + targetStackTraceElement.getLineNumber() + ")");
            } else {
                android.util.Log.d(Log.TAG, "tag=" + TAG + ",msg=" + message);
            }
        }
    }


    public static void v(String TAG, String message) {
        if (mEnable) {
            if (!TextUtils.isEmpty(TAG) && !TextUtils.isEmpty(message)) {
                StackTraceElement targetStackTraceElement = getTargetStackTraceElement();
                android.util.Log.v(TAG, message + ",(" + targetStackTraceElement.getFileName() + ":" + targetStackTraceElement.getLineNumber() + ")");
            } else {
                android.util.Log.v(Log.TAG, "tag=" + TAG + ",msg=" + message);
            }
        }
    }

    /**
     * Walks the current thread's frames from the top. The first frame not of this class that
     * directly follows a frame of this class is the caller of the public log method. Frames before
     * any Log frame are skipped because shouldTrace is still false; if no such frame exists the
     * result is null.
     */
    private static StackTraceElement getTargetStackTraceElement() {

        // find the target invoked method
        StackTraceElement targetStackTrace = null;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        boolean shouldTrace = false;
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            boolean isLogMethod = stackTraceElement.getClassName().equals(Log.class.getName());
            if (shouldTrace && !isLogMethod) {
                targetStackTrace = stackTraceElement;
                break;
            }
            // Records whether the frame just seen belonged to this class.
            shouldTrace = isLogMethod;
        }
        return targetStackTrace;
    }
}
