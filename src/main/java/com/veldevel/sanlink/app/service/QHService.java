/*
 * Runs as the app's long-lived background service. On Android 8.0 and later it goes foreground
 * with a low-importance notification, then registers two receivers and has DataManager start SDK
 * initialisation. App requests arriving by local broadcast and SDK answers arriving through
 * showRecv are both wrapped in empty Flowables whose subscription calls into DataManager. Each
 * subscriber is kept in a shared CompositeDisposable until it finishes or is cleared. Video frames
 * from the SDK are fanned out to listeners that bound clients register through VideoBinder, and
 * onDestroy unregisters both receivers, closes DataManager and releases the shared MediaPlayer.
 */
package com.veldevel.sanlink.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务service
 *
 */
public class QHService extends Service implements MediaPlayer.OnPreparedListener, NetApi.ShowRecvListener, NetApi.ShowVideoListener {
    private static final String TAG = "QHService";

    /*自定SDK操作类*/
    private NetApi mNetApi = NetApi.getInstance();

    /**
     * The single binder returned from every onBind call; clients reach this service instance
     * through it.
     */
    private final VideoBinder mBinder = new VideoBinder();
    /**
     * Copy-on-write so showVideo can iterate while other threads add or remove listeners; each
     * change copies the array, which suits rare registration against frequent frames.
     */
    private List<VideoDataUpdateListener> mListenerList = new CopyOnWriteArrayList<>();
    /**
     * Holds every subscriber created by addUntilDone until it completes or errors, so a clear()
     * disposes whatever is still pending.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    //缺省提示音
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    /*sdk接收事件操作类*/
    private DataManager mDataManager;
    private Notification notification;

    private String CHANNEL_ONE_ID = "SanLink";

    /*广播监听*/
    private BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // clear() disposes every tracked subscriber but leaves the container usable, so later
            // broadcasts can still be added to it.
            if ("com.qhcloud.lib.app.logout".equals(action)) {
                Log.i(TAG, "数据重置");
                mDisposable.clear();    //释放所有的订阅信息
            } else {
                // receiverHandler runs when the empty Flowable is subscribed, on the scheduler
                // chosen here: the download response goes to the main thread, every other action
                // to the io pool.
                addUntilDone(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mDataManager.receiverHandler(context, intent);
                    }
                }).subscribeOn("com.qhcloud.qlink.file.download.response".equals(action) ? AndroidSchedulers.mainThread() : Schedulers.io()));
                //将所有的订阅全部保存unsubscribe
            }
        }
    };

    private BroadcastReceiver mSystemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//网络状态变化
                // Constant.IS_CONNECT is written first so it is current when the SDK is
                // re-initialised and the status broadcast goes out; that broadcast is sent whether
                // the network came up or went down.
                Constant.IS_CONNECT = NetworkUtil.isConnected(QHService.this);
                Log.i(TAG, "网络状态=" + Constant.IS_CONNECT);
                if (Constant.IS_CONNECT) {//网络正常
                    mDataManager.autoInitLib();
                    mDataManager.autoLogin();
                }
                BroadcastManager.sendNetWorkStatus(context);
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                mDataManager.changeLanguage();
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtils.d(TAG, action + "->ACTION_USER_PRESENT" + "  isInitLib:" + NetApi.getInstance().isInitLib() + "  isLogin:" + NetApi.getInstance().getLoginStatus());
                // Only fires when the SDK reports login status 0 and a user id other than -1 is
                // stored, so a screen-on with no known user sends nothing.
                if (NetApi.getInstance().getLoginStatus() == 0 && Constant.UID != -1) {
                    //如果被动退出登录,屏幕亮屏会自动登录一次
                    BroadcastManager.sendAction(QHService.this, "com.qhcloud.qlink.auto.login.request");
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "onCreate: 后台启动");
        showNotification();
        initReceiver();
        initData();
    }

    private void startNotification() {
        final String CHANNEL_ID = "com.veldevel.sanlink";
        Intent notificationIntent = new Intent("tasker.notification");
        notificationIntent.putExtra("type", "script_start");
        // Request codes 1, 2 and 3 keep the three broadcast PendingIntents distinct; with one
        // shared code, FLAG_UPDATE_CURRENT would merge them into one whose extra is overwritten.
        // Each getBroadcast call captures the "type" extra as it is set at that moment.
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(this, 1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationIntent.putExtra("type", "script_pause");
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 2,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationIntent.putExtra("type", "script_restart");
        PendingIntent restartPendingIntent = PendingIntent.getBroadcast(this, 3,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent showIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 3, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = null;
            // Channel id and name are both the CHANNEL_ID string; IMPORTANCE_LOW plus no lights,
            // vibration or sound keeps the persistent notification silent.
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getString(R.string.life_status_running))
                    .build();

        } else {
            notification = new Notification();

        }
        // Flags are set after build: FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user from
        // dismissing it, and startForeground with id 1 ties it to this service's foreground state.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.mipmap.ic_launcher;
        startForeground(1, notification);

    }

    private void showNotification() {
        // Below Android 8.0 nothing is shown and the service runs without foreground status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配8.0保持service常驻不被回收
            startNotification();
        }
    }

    private void initReceiver() {
        //app广播监听
        IntentFilter appFilter = new IntentFilter();
        // Only these actions reach mServiceReceiver, and only when sent as in-process broadcasts
        // through LocalBroadcastManager.
        appFilter.addAction("com.qhcloud.qlink.login.request");
        appFilter.addAction("com.qhcloud.qlink.auto.login.request");
        appFilter.addAction("com.qhcloud.qlink.file.download.request");
        appFilter.addAction("com.qhcloud.qlink.file.download.response");
        appFilter.addAction("com.qhcloud.qlink.file.upload.request");
        appFilter.addAction("com.qhcloud.qlink.file.upload.response");
        appFilter.addAction("com.qhcloud.qlink.send.message.request");
        appFilter.addAction("com.qhcloud.qlink.resend.message.request");
        appFilter.addAction("com.qhcloud.qlink.relay.send.message.request");
        appFilter.addAction("com.qhcloud.qlink.get.user.info.request");
        appFilter.addAction("com.qhcloud.qlink.get.user.info.response");
        appFilter.addAction("com.qhcloud.qlink.add.friend.request");
        appFilter.addAction("com.qhcloud.qlink.get.group.info.request");
        appFilter.addAction("com.qhcloud.qlink.get.group.info.response");
        appFilter.addAction("com.qhcloud.qlink.get.friend.request");
        appFilter.addAction("com.qhcloud.qlink.add.be.friend.request");
        appFilter.addAction("com.qhcloud.qlink.join.group.by.qrcode.request");
        appFilter.addAction("com.qhcloud.qlink.get.share.robot.request");
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceReceiver, appFilter);

        //系统广播监听
        IntentFilter systemFilter = new IntentFilter();
        // System actions are registered on the context directly, since they come from the platform
        // rather than the local broadcast bus.
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        systemFilter.addAction(Intent.ACTION_USER_PRESENT);
        systemFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mSystemReceiver, systemFilter);
    }

    private void initData() {
        // mDataManager is first assigned here; both receivers and showRecv dereference it.
        mDataManager = DataManager.getInstance(QHService.this);

        // This service implements NetApi's ShowVideoListener and ShowRecvListener and is passed to
        // both setters, so the SDK's callbacks land in showVideo and showRecv below.
        mNetApi.setVideoListener(this);
        mNetApi.setrListener(this);

        //初始化SDK
        mDataManager.autoInitLib();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder; getQhService hands back this object directly, so
        // callers must run in the same process.
        return mBinder;
    }

    // 视频播放准备好了
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the shared static mediaPlayer, not the mp argument passed in.
        mediaPlayer.start();
    }

    /**
     * sdk内部回调
     */

    @Override
    public void showRecv(final int cmd, final int result, final Object obj, final long seq) {
        // recvHandler runs only when this Flowable is subscribed below. The subscribeOn results
        // below are not used, so it runs on the SDK callback thread, one answer at a time, which
        // the net managers' request maps rely on.
        Flowable<Object> observable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                mDataManager.recvHandler(cmd, result, obj, seq);
            }
        });

        switch (cmd) {
            //sdk回调
            case 22:
            case 23:
            case 24:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 104:
            case 106:
            case 107:
            case 118:
            case 119:
            case 132:
                observable.subscribeOn(Schedulers.single());
                break;
            default:
                observable.subscribeOn(Schedulers.newThread());
                break;
        }
        addUntilDone(observable);

        // Failures are recorded after addUntilDone; for cmd 22 with result 5 the stored text is
        // "cmd:22 error:5", written under type 6.
        if (result != 0) {
            DataStatisticsUtil.writeErrorToDB(6, String.format(Locale.getDefault(), "cmd:%d error:%d", cmd, result));
        }
    }

    private void addUntilDone(Flowable<Object> flowable) {
        // The subscriber is added to mDisposable before subscribe: an unscheduled empty Flowable
        // completes inside subscribe(), and onComplete's delete must find it there, otherwise it
        // would stay in the set until the next clear().
        DisposableSubscriber<Object> subscriber = new DisposableSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable t) {
                // delete removes without disposing; the error then goes to RxJavaPlugins' global
                // handler wrapped as OnErrorNotImplementedException, the same path RxJava uses for
                // an unhandled error.
                mDisposable.delete(this);
                RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
            }

            @Override
            public void onComplete() {
                mDisposable.delete(this);
            }
        };
        mDisposable.add(subscriber);
        flowable.subscribe(subscriber);
    }

    /**
     * 视频数据
     */
    @Override
    public void showVideo(int msgType, byte[] data, int length, int width, int height, int playMode, int rotateDegree) {
        // Iterates a snapshot of the list, so a listener removing itself inside receiveVideoData
        // causes no ConcurrentModificationException; the same data array is handed to each
        // listener.
        for (VideoDataUpdateListener listener : mListenerList) {
            // The add method accepts null, so null entries are skipped here.
            if (listener != null) {
                listener.receiveVideoData(msgType, data, length, width, height, playMode, rotateDegree);
            }
        }

    }

    /**
     * 实现视频数据回传
     */
    public interface VideoDataUpdateListener {
        /**
         * @param msgType      消息类型
         * @param data         数据
         * @param length       数据长度
         * @param width        宽
         * @param height       高
         * @param playMode     画质
         * @param rotateDegree 度数
         */
        void receiveVideoData(int msgType, byte[] data, int length, int width, int height, int playMode, int rotateDegree);
    }

    public void setVideoDataUpdateListener(VideoDataUpdateListener videoDataUpdateListener) {
        LogUtils.e(null, "ListenercurrentSize=" + mListenerList.size());
        // Duplicates are kept: adding the same listener twice gives it two calls per frame, and
        // one removeVideoDataListener call removes only one of them.
        mListenerList.add(videoDataUpdateListener);
    }

    public void removeVideoDataListener(VideoDataUpdateListener videoDataUpdateListener) {
        mListenerList.remove(videoDataUpdateListener);
    }

    public class VideoBinder extends Binder {
        public QHService getQhService() {
            return QHService.this;
        }
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: 后台关闭");
        // Receivers are unregistered before DataManager is closed, so no receiver callback
        // dispatches into it after close().
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceReceiver);
        unregisterReceiver(mSystemReceiver);
        mDataManager.close();

        try {
            // stop() throws IllegalStateException if the player was never prepared. The catch then
            // releases the player and asks the application to check the service.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getLocalizedMessage());
            mediaPlayer.release();
            QHApplication.getApplication().checkService();
        }
        super.onDestroy();
    }

}
