/*
 * Receives Meizu push SDK callbacks, mostly by logging what arrives. A register-status callback
 * saves the returned push id through AndroidRomUtil under channel value 2, matching the Huawei
 * receiver's use of 1 for its token. The notification builder hook sets the large and status-bar
 * icons, and a notification click clears all of this app's notifications. Unregister,
 * subscription, arrival, deletion and push-switch callbacks only log or do nothing.
 */
package com.veldevel.sanlink.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.LogUtils;

public class FlyMeMessageReceiver extends MzPushMessageReceiver {
    /**
     * Shared tag for every log line in this receiver.
     */
    private static final String TAG = "FlyMeMessageReceiver";

    /**
     * @废弃方法
     * 该方法已经废弃，不推荐使用
     *
     * 通过注册来区别调用，如果注册成功，push id将以参数形式返回
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {

        // Only logs. Saving the push id happens in onRegisterStatus.
        LogUtils.i(TAG, "onRegister pushID " + pushId);
    }

    /**
     * 收到消息时回调，打印消息内容
     */
    @Override
    public void onMessage(Context context, String message) {
        LogUtils.i(TAG, "onMessage " + message);
    }

    /**
     * 透传消息回调，打印 intent 中的全部附加数据
     */

    @Override
    public void onMessage(Context context, Intent intentData) {

        // Prints the whole extras bundle through Bundle.toString, without reading any single key.
        LogUtils.i(TAG, "flyme3 onMessage content：" + intentData.getExtras().toString());
    }

    /**
     * 提供该接口来分享通知栏消息
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {

        LogUtils.i(TAG, "onMessage " + message + " platformExtra " + platformExtra);
    }

    /**
     * @废弃方法
     * 该方法已经废弃，不推荐使用
     *
     * 反注册回调，参数表示反注册是否成功
     */
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {
        // Only logs the outcome; no saved token is removed.
        LogUtils.i(TAG, "onUnRegister " + b);
    }

    /**
     * 提供该接口来分享注册反馈
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {

        LogUtils.i(TAG, "onRegisterStatus " + registerStatus + " " + context.getPackageName());
        // The push id is saved only when a status object arrives; a null status is logged and then
        // ignored.
        if (registerStatus != null) {
            // Channel value 2 keeps this id apart from the Huawei token, which is saved with 1.
            AndroidRomUtil.onSaveAPNToken(context,2,registerStatus.getPushId());
        }
    }

    /**
     * 提供该接口来分享取消注册反馈
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

        LogUtils.i(TAG, "onUnRegisterStatus " + unRegisterStatus+ " " + context.getPackageName());
    }

    /**
     * 标签订阅状态回调
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

        LogUtils.i(TAG, "onSubTagsStatus " + subTagsStatus+ " " + context.getPackageName());
    }

    /**
     * 别名订阅状态回调
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

        LogUtils.i(TAG, "onSubAliasStatus " + subAliasStatus+ " " + context.getPackageName());
    }

    /**
     * 提供该接口为可以自定义builder相关参数，进一步扩展
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // These resources apply to notifications the SDK builds with this builder.
        pushNotificationBuilder.setmLargIcon(R.mipmap.ic_launcher);//设置顶部显示的的大图标
        pushNotificationBuilder.setmStatusbarIcon(R.mipmap.icon_tab_message);//消息栏
    }

    /**
     * 提供通知栏消息到达接口
     */
    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {

        LogUtils.i(TAG, "onNotificationArrived title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    /**
     * 提供通知栏消息点击接口
     */
    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {

        LogUtils.i(TAG, "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not just the one clicked.
        manager.cancelAll();
    }

    /**
     * 提供通知栏消息删除接口
     */
    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {

        LogUtils.i(TAG, "onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    /**
     * 通知消息到达时的回调
     */
    @Override
    public void onNotifyMessageArrived(Context context, String message) {

        // Only logs; the message is not shown or stored.
        LogUtils.i(TAG, "onNotifyMessageArrived messsage " + message);

    }

    /**
     * @说明
     * 提供用户改变推送状态的回调
     */
    @Override
    public void onPushStatus(final Context context, final PushSwitchStatus status) {
    }
}
