package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Stand-in for the Meizu push SDK's receiver (the SDK is not served). The push service's
 * broadcasts are turned into the callbacks: registration and pass-through messages.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the registration and message broadcasts reach callbacks in this stub, so
        // onUnRegister, onUnRegisterStatus and the tag, alias, switch and notification callbacks
        // are never called from here, whereas the Meizu SDK reports those events through them.
        String action = intent.getAction();
        if ("com.meizu.flyme.push.intent.REGISTER.FEEDBACK".equals(action)) {
            String pushId = intent.getStringExtra("registration_id");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId == null ? "1" : "200", pushId));
        } else if ("com.meizu.flyme.push.intent.MESSAGE".equals(action)) {
            onMessage(context, intent);
            onMessage(context, intent.getStringExtra("message"));
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onMessage(Context context, String message, String platformExtra) {
    }

    public abstract void onUnRegister(Context context, boolean success);

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }

    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
    }

    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }

    public void onPushStatus(Context context, PushSwitchStatus status) {
    }
}
