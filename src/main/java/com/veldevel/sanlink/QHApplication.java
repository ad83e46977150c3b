/*
 * Initializes app-wide tools when the process starts: Glide as Phoenix's image loader,
 * FileDownloader, push SDK logging to logcat and a location service, and then it starts QHService.
 * The instance is kept in a static field for static access. getProxy lazily builds one shared
 * video cache proxy. checkService restarts QHService on a new thread when it isn't running, then
 * broadcasts a relogin action.
 */
package com.veldevel.sanlink;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.liulishuo.filedownloader.FileDownloader;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.app.service.baidu.LocationService;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import java.util.List;

public class QHApplication extends BaseApplication {

    private static final String TAG = "QHApplication";
    public static QHApplication application;
    private LocationService mLocationService;
    private HttpProxyCacheServer proxy;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getApplication works during the rest of startup.
        application = this;
        // Phoenix shows images through Glide; maxWidth is not used.
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String imagePath, int maxWidth) {
                Glide.with(context).load(imagePath).into(imageView);
            }
        });
        FileDownloader.setup(this);

        // Routes push SDK log output to logcat under this class's tag; setTag does nothing.
        Logger.setLogger(this, new LoggerInterface() {
            public void setTag(String tag) {
            }

            @Override
            public void log(String message, Throwable t) {
                Log.d(TAG, message, t);
            }

            @Override
            public void log(String message) {
                Log.d(TAG, message);
            }
        });


        mLocationService = new LocationService(getApplicationContext());

        startSerivce();
        Log.i(TAG, "onCreate-end");
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        QHApplication application = (QHApplication) context.getApplicationContext();
        // The first call builds the proxy and stores it on the application, and later calls return
        // that same instance. The cast throws if the context's application is not a QHApplication.
        HttpProxyCacheServer proxy = application.proxy == null ? application.newProxy() : application.proxy;
        application.proxy = proxy;
        return proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cache is capped at 1073741824 bytes, that is 1 GiB.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1073741824L) // 设置缓存大小
                .build(); // 构造对象
    }

    private void startSerivce() {
        Intent intent = new Intent(QHApplication.this, QHService.class);
        // An IllegalStateException from startService is logged and dropped, so the app keeps
        // running without the service.
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getLocalizedMessage());
        }
    }


    public static QHApplication getApplication() {
        return application;
    }

    public LocationService getLocationService() {
        return mLocationService;
    }


    /**
     * 用来判断服务是否运行
     *
     * @param context
     * @param className 判断的服务名字
     * @return true 在运行 false 不在运行
     */
    public static Boolean isServiceRunning(Context context, String className) {

        Boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 100 running services are checked, and the match is an exact comparison
        // against the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);

        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 服务未运行时重新启动服务，并发送重新登录广播
     */
    public void checkService() {
        // Runs on its own thread because the wait below would otherwise block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Must stay equal to QHService's full class name, or the check always reports not
                // running and restarts it.
                String className = "com.veldevel.sanlink.app.service.QHService";
                boolean isRunning = QHApplication.isServiceRunning(QHApplication.getApplication(), className);
                if (!isRunning) {
                    QHApplication.this.startSerivce();
                    SystemClock.sleep(2000);
                    BroadcastManager.sendAction(QHApplication.getApplication(), "com.veldevel.relogin_update");
                }
            }
        }).start();
    }
}
