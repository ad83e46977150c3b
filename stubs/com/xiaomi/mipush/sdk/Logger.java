package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/**
 * Stand-in for the Xiaomi push SDK's Logger (the SDK is not served): keeps the app's logger, to
 * which the SDK's own log lines would go.
 */
public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.log("push logger set for " + (context == null ? "" : context.getPackageName()));
        }
    }
}
