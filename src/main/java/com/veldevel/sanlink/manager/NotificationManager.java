/*
 * Posts, cancels and signals notifications for chat sessions and for the video screen. A chat
 * notification picks its target screen by session type and uses the session id as both the
 * notification id and the PendingIntent request code, so a new message for a session replaces that
 * session's previous notification. The video notification uses the fixed id NOTIFICATION_LIVE_ID
 * and is made non-clearable. On Android O and later, each id gets its own channel, named after the
 * title of the first notification that creates it. startAlarm separately plays the default
 * notification sound and a short vibration, at most once per second.
 */
package com.veldevel.sanlink.manager;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.chat.near.NearActivity;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;
import com.veldevel.sanlink.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.sanlink.app.main.message.session.notice.NoticeActivity;

public class NotificationManager {

    /**
     * showNotification treats this id as persistent: its notification is not set to auto-cancel
     * and cannot be cleared by the user.
     */
    public static  final int NOTIFICATION_LIVE_ID = -1;

    private static void showNotification(Context context, int id, String title, String message, Intent intent) {
        try {
            android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With FLAG_UPDATE_CURRENT, a PendingIntent already held for the same request code
            // keeps its identity but takes the extras of the new intent.
            PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification mNotification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the notification id as text, so session 42 uses channel "42".
                // Creating a channel that already exists does not add a second one.
                String notificationId = String.valueOf(id);
                NotificationChannel mChannel = new NotificationChannel(
                        notificationId, title, android.app.NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.setShowBadge(true);
                mChannel.enableVibration(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
                Builder builder = new Builder(context, notificationId).setContentIntent(pIntent).setSmallIcon(R.mipmap.ic_launcher).setContentText(message).setContentTitle(title);
                mNotification = builder.build();
            } else {
                Builder mBuilder = new Builder(context).setTicker(title).setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setContentText(message);
                mBuilder.setPriority(Notification.PRIORITY_MAX);
                mBuilder.setAutoCancel(true);
                mBuilder.setTicker(title);
                mBuilder.setContentTitle(title);
                mNotification = mBuilder.build();
            }
            // For non-live ids, assigning flags replaces whatever the builder set before lights
            // are added, and the defaults combine lights, sound and vibration.
            if (id != NOTIFICATION_LIVE_ID) {
                mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                mNotification.defaults = Notification.DEFAULT_LIGHTS;
                mNotification.defaults |= Notification.DEFAULT_SOUND;
                mNotification.defaults |= Notification.DEFAULT_VIBRATE;
                mNotification.defaults |= 0xFFFFFFFF; // 使用默认通知
                mNotification.ledARGB = Color.BLUE;
                mNotification.ledOnMS = 3000; // 3s
            } else {
                // The flag is OR'ed onto the builder flags, so the live notification survives
                // swipes and clear-all; only dismissNotification with this id removes it.
                mNotification.flags |= Notification.FLAG_NO_CLEAR;
            }
            mNotifyMgr.notify(id, mNotification); /* 发送通知 */
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Session types 1, 2 and 5 open the chat screen, 4 opens the notice list, and 6 and 7 open
     * their own screens; any other type posts nothing. NEW_TASK lets the activity start from the
     * notification outside an existing task.
     */
    public static void showChatNotification(Context context, int sessionId, int sessionType, int bizType, String title, String msg) {
        Intent intent = null;
        switch (sessionType) {
            case 1:
            case 2:
            case 5:
                intent = ChatActivity.getNewIntent(context, sessionId, sessionType, bizType);
                break;
            case 4:
                intent = new Intent(context, NoticeActivity.class);
                break;
            case 6:
                intent = ZhiyinActivity.getNewIntent(context, sessionId, sessionType);
                break;
            case 7:
                intent = NearActivity.getNewIntent(context, sessionId, sessionType);
                break;
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(context, sessionId, title, msg, intent);
        }
    }

    public static void showVideoNotification(Context context, String title, String message) {
        Intent intent = VideoActivity.getNewIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(context, NOTIFICATION_LIVE_ID, title, message, intent);
    }

    /**
     * The id is the session id for chat notifications, or NOTIFICATION_LIVE_ID for the video
     * notification.
     */
    public static void dismissNotification(Context context, int id) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void dismissAllNotification(Context context) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Holds the time of the last alert that was accepted; it is static and shared by every caller
     * without locking.
     */
    private static long mLastNotifyTime = 0;
    public static void startAlarm(Context context) {
        long time = System.currentTimeMillis();
        // Only accepted calls move the timer: with calls at 10000, 10600 and 11000 ms, the second
        // is ignored and the third plays.
        if (time - mLastNotifyTime < 1000) {
            return;
        }
        mLastNotifyTime = time;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // The null check skips sound when no ringtone could be created for the default URI.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates for 180 ms, pauses for 80 ms and vibrates for 120 ms; a
        // repeat index of -1 plays it once.
        long pattern[] = {0, 180, 80, 120};
        vibrator.vibrate(pattern, -1);
    }
}
