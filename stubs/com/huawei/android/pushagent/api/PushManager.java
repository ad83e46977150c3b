package com.huawei.android.pushagent.api;

import android.content.Context;

/**
 * Stand-in for the Huawei push SDK's PushManager (the SDK is not served): keeps the app's choice
 * of receiving pass-through and notification messages.
 */
public class PushManager {
    private static boolean sNormalMsg;
    private static boolean sNotifyMsg;

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        sNormalMsg = enable;
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        sNotifyMsg = enable;
    }
}
