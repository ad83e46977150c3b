/*
 * Stand-in for the JPush SDK's logger (cn.jiguang.e.Logger), which no registry serves: the
 * tree's cn.jiguang files log through it. It hands each line to android.util.Log.
 */
package cn.jiguang.e;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
