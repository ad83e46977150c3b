/*
 * Handles Huawei push agent callbacks. On a token it turns on normal and notification-bar message
 * delivery and saves the token through AndroidRomUtil under channel value 1. A pass-through
 * message is decoded as UTF-8 and triggers a launcher badge update through a content-provider
 * call. Notification open or button-click events cancel the notification by id and then clear all
 * the app's notifications. Plugin report events log a result with a prefix chosen by report type.
 * showPushMessage only logs the RECEIVE_* type code with the text.
 */
package com.veldevel.sanlink.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.veldevel.sanlink.util.AndroidRomUtil;

/**
 * 华为推送接收类
 */

public class HuaweiPushRevicer extends PushEventReceiver {
    public static final String TAG = "HuaweiPush";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // extras is read without a null check, so the agent must supply a bundle here.
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.d(TAG, content);
        showPushMessage(RECEIVE_TOKEN_MSG, content);
        //开启标准推送消息的接收
        PushManager.enableReceiveNormalMsg(context, true);
        //开启通知栏消息的接收
        PushManager.enableReceiveNotifyMsg(context, true);
        // Saved after delivery is enabled, with channel value 1, distinct from the Meizu
        // receiver's 2.
        AndroidRomUtil.onSaveAPNToken(context,1,token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Decoding errors and failures of the badge call below are caught and printed, so a
            // bad payload never escapes this method.
            String content = new String(msg, "UTF-8");
            showPushMessage(RECEIVE_PUSH_MSG, "收到一条Push消息： " + content);
            Bundle mBundle = new Bundle();
            // The badge call uses fixed package and activity strings and a fixed count of 10,
            // whatever the message holds. A launcher without this provider makes the call throw,
            // which the catch absorbs.
            mBundle.putString("package", "com.qhcloud.qlink");//角标所属应用的包名
            mBundle.putString("class", "com.qhcloud.qlink.app.splash.SplashActivity");//该应用带有Launcher的Activity
            mBundle.putInt("badgenumber", 10);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_launcher_badge", null, mBundle);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns false for every message, including ones that failed to decode.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Log.d(TAG, "event:" + event);
        String msg="";
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId;
            if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                // A missing pushNotifyId gives 0, and then no single notification is cancelled.
                notifyId = extras.getInt("pushNotifyId", 0);
                Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
                if (notifyId != 0) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notifyId);
                }
            }
            msg = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.d(TAG, msg);
            showPushMessage(RECEIVE_NOTIFY_CLICK_MSG, msg);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // After the single cancel, every notification from this app is cleared anyway.
            manager.cancelAll();
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TAG_PUSH = 2;
            final int LBS_PUSH = 1;
            // The report types are compared against the local constants 1 and 2. A missing value,
            // -1, or any other type leaves the prefix empty.
            int plugRspType = extras.getInt("reportType", -1);
            boolean isReportSuccess = extras.getBoolean("isReportSuccess", false);

            String tipPrefix = "";
            if (LBS_PUSH == plugRspType) {
                tipPrefix = "LBS report result :";
            } else if (TAG_PUSH == plugRspType) {
                tipPrefix = "TAG report result :";
            }
            Log.d(TAG, tipPrefix + isReportSuccess);
            showPushMessage(RECEIVE_TAG_LBS_MSG, tipPrefix + isReportSuccess);
        }
        // The parent handler runs after this method's own handling, for every event type.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i(TAG, "Push连接状态为:" + pushState);
    }

    /**
     * Only writes a debug log line with the type code and text.
     */
    public void showPushMessage(int type, String msg) {
        Log.d(TAG, "type:" + type + " msg:" + msg);
    }
    /**
     * Type codes passed to showPushMessage to label the log line.
     */
    public static final int RECEIVE_PUSH_MSG = 256;
    public static final int RECEIVE_TOKEN_MSG = 257;
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 258;
    public static final int RECEIVE_TAG_LBS_MSG = 259;
    public static final String ACTION_UPDATEUI = "action.updateUI";
}
