package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Huawei push SDK's receiver (the SDK is not served). The push service's
 * broadcasts are turned into the callbacks: a token, a pass-through message, a notification event
 * or the connection state.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            onToken(context, intent.getStringExtra("device_token"), extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            byte[] msg = intent.getByteArrayExtra("msg_data");
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if ("com.huawei.intent.action.PUSH_STATE".equals(action)) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }
}
