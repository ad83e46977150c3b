/*
 * Hosts a sync adapter that the system binds to; one static SyncAdapter, built under a lock on the
 * first onCreate or onBind, supplies the binder. Each sync run notifies observers of
 * AccountProvider's content URI. Then, when the SDK reports login status 0 and a stored uid is
 * non-zero, it broadcasts an auto-login request twice, at once and again 2000 ms later.
 * isServiceRunning is a static helper that looks a service up by class name among running
 * services.
 */
package com.veldevel.sanlink.app.service;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.manager.BroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 同步服务
 *
 */
public class SyncService extends Service {
    private String TAG = "SyncService";
    //自定义同步类
    private static SyncAdapter sSyncAdapter = null;
    /**
     * Guards the lazy creation of sSyncAdapter; the adapter is static, so every instance of this
     * service shares one.
     */
    private static final Object sSyncAdapterLock = new Object();
    /**
     * Created when the service is constructed on the main thread, so the delayed retry in
     * onPerformSync runs on the main looper.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate() {
        Log.d(TAG, "SyncAdapter->onCreate ");
        createAdapter();

    }

    private void createAdapter() {
        try {
            synchronized (sSyncAdapterLock) {
                // Null check inside the lock: onCreate and onBind both call this, and only the
                // first call builds the adapter. The application context keeps the static adapter
                // from holding a service instance.
                if (sSyncAdapter == null) {
                    Log.d(TAG, "SyncAdapter->createAdapter ");
                    boolean autoInitialize = true;
                    sSyncAdapter = new SyncAdapter(getApplicationContext(), autoInitialize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "SyncAdapter->onBind ");
        createAdapter();
        return sSyncAdapter.getSyncAdapterBinder();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        // Empty or null names return false without querying; putting "" first keeps a null name
        // from throwing in equals.
        if ("".equals(serviceName) || serviceName == null) return false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 running services are returned, so a match beyond them yields false.
        // serviceName must be the fully qualified class name, e.g.
        // com.veldevel.sanlink.app.service.QHService.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


    //自定义数据同步类
    class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account,
                                  Bundle extras,
                                  String authority,
                                  ContentProviderClient provider,
                                  SyncResult syncResult) {
            try {
                Log.i(TAG, "SyncAdapter->onPerformSync 数据同步");
                // Observers of AccountProvider.CONTENT_URI are notified on every run, with
                // syncToNetwork false so no further sync is requested.
                getContext().getContentResolver().notifyChange(AccountProvider.CONTENT_URI, null, false);
                Date nowDate = new Date();
                // Formats the local hour and minute as two digits each, e.g. 9:05 gives "09-05".
                String nowTime = String.format(Locale.CANADA, "%02d-%02d", nowDate.getHours(), nowDate.getMinutes());
                int status = NetApi.getInstance().getLoginStatus();
                Log.i(TAG, "SyncAdapter->login->status:" + status);
                SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
                if (sharedPreferencesUtil != null) {
                    // Preferences are reloaded before reading, and uid defaults to 0, which counts
                    // as no stored user below.
                    sharedPreferencesUtil.readSharedPreferences(getApplicationContext());
                    sharedPreferencesUtil.getValue("user", "");
                    int user_id = sharedPreferencesUtil.getValue("uid", 0);
                    Log.i(TAG, "SyncAdapter->login->status:" + status + " uid:" + user_id);
                    // Login is requested only when the SDK reports status 0 and a uid is stored; a
                    // uid of 0 or any other status skips it.
                    if (status == 0 && user_id != 0) {//未登录成功就进行登录操作
                        if (status == 0) {
                            Log.i("LoginNetManager", "SyncAdapter->isServiceRunning->status:starting");
                            Constant.AUTO_LOGIN = true;
                            BroadcastManager.sendAction(getApplicationContext(), "com.qhcloud.qlink.auto.login.request");
                            // A second identical request follows 2000 ms later on the main-thread
                            // handler, setting Constant.AUTO_LOGIN again before sending.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("LoginNetManager", "SyncAdapter->isServiceRunning->status:starting");
                                    Constant.AUTO_LOGIN = true;
                                    BroadcastManager.sendAction(getApplicationContext(), "com.qhcloud.qlink.auto.login.request");
                                }
                            }, 2000);
                            Log.i(TAG, "SyncAdapter->isServiceRunning->status:starting");
                        }
                    }
                }

            } catch (IllegalArgumentException ex) {
                // Only IllegalArgumentException is caught; it is printed and the run ends without
                // anything written to syncResult.
                ex.printStackTrace();
            }
        }
    }

}
