/*
 * Runs the startup work behind the splash screen: it seeds the built-in robot message table,
 * refreshes the cached welcome image and then opens the next screen. init starts the table seeding
 * on a single background thread and a one-second timer. Subscribing to the timer launches
 * downloadWelcome on its own thread. When the timer completes on the main thread, the user is sent
 * to the login screen or the main screen. Then mIBaseView.onSuccess closes the splash. The welcome
 * download and SplashActivity share the welcome_start, welcome_end, welcome_enabled and
 * welcome_check_date preferences, and the file path both build from welcome_start. The activity
 * gets here either directly or through the permission callback with request code 1002.
 */
package com.veldevel.sanlink.app.splash;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.iflytek.cloud.SpeechUtility;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.manager.db.DevFriendDbManger;
import com.veldevel.sanlink.manager.model.SplashImp;
import com.veldevel.sanlink.manager.model.biz.ISplash;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscription;
import org.json.JSONObject;

public class SplashPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {


    private DevFriendDbManger mDbManager;
    private ISplash mISplash;
    private static final String TAG = "SplashPresenter";
    private IBaseView mIBaseView;
    private SharedPreferencesUtil sharedPreferencesUtil;
    public SplashPresenter(Context context) {
        super(context);
    }
    /**
     * Both the ISplash model and the database manager are built here, so the one-argument
     * constructor leaves them null. The two-argument form is the one init needs.
     */
    public SplashPresenter(Context context, IBaseView iBaseView) {
        this(context);
        mIBaseView = iBaseView;
        mISplash = new SplashImp(context);
        mDbManager = DevFriendDbManger.getInstance(mContext);
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance();

    }
    /**
     * Returns false right away. The check, the download and the preference updates all run on a
     * new thread, and nothing waits for them.
     */
    private boolean downloadWelcome(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                sharedPreferencesUtil.readSharedPreferences(mContext);
                long lastCheckDate = sharedPreferencesUtil.getValue("welcome_check_date", 0L);
                // Skips the server if the last successful enabled check was less than one day ago.
                // welcome_check_date is written only when enabled is 1, so while the image is
                // disabled the server is asked on every launch.
                if (System.currentTimeMillis() - lastCheckDate < 24 * 60 * 60 * 1000l){
                    LogUtils.i(TAG,"欢迎页检测时间不足一天");
                    return;
                }
                String url = ServerHost.of("http://welcome.example/welcome/app_welcome.php?type=app&size=1242X2208");
                String jsonObj = HttpUtil.getStringByHttp(url);

                // Any reply that is null or does not start with "{" is ignored, and the stored
                // preferences stay as they were.
                if (jsonObj != null && jsonObj.startsWith("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObj);
                        int enabled = jsonObject.optInt("enabled");
                        String urlStr = jsonObject.optString("url");
                        String start = jsonObject.optString("start");
                        String end = jsonObject.optString("end");
                        // A start value with a slash, a backslash or ".." is dropped before it
                        // reaches FileUtil.getWelcomPage, whose result is used as a file path.
                        if (start.contains("/") || start.contains("\\") || start.contains("..")) {
                            LogUtils.i(TAG, jsonObj);
                            return;
                        }
                        // Opens the preferences for writing. The putValue calls below take effect
                        // together at commit. If an exception occurs before that, nothing is
                        // written.
                        sharedPreferencesUtil.writeSharedPreferences(mContext);
                        LogUtils.i(TAG,jsonObj);
                        String fileName = FileUtil.getWelcomPage(mContext,start);
                        File file = new File(fileName);
                        if (enabled == 1){
                            // An existing file means this start date has already been downloaded.
                            // Otherwise the whole parent directory is cleared first, so only the
                            // current welcome image is kept.
                            if (!file.exists()){
                                LogUtils.i(TAG,"文件不存在->开始下载");
                                deleteFile(file.getParentFile());
                                HttpUtil.downLoadFileByHttp(urlStr,fileName,0L);
                                sharedPreferencesUtil.putValue("welcome_url",urlStr);
                            }
                            sharedPreferencesUtil.putValue("welcome_check_date",System.currentTimeMillis());
                        }else{
                            file.delete();
                        }
                        // The window and flag are saved even when enabled is not 1. getWelcomImage
                        // then returns null because enabled is not 1, and the file has also been
                        // deleted.
                        sharedPreferencesUtil.putValue("welcome_start",start);
                        sharedPreferencesUtil.putValue("welcome_end",end);
                        sharedPreferencesUtil.putValue("welcome_enabled",enabled);
                        sharedPreferencesUtil.commit();
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }

            }
        }).start();
        return false;
    }

    /**
     * Deletes depth-first. A directory's children go before the directory itself, because
     * File.delete does not remove a directory that still has entries.
     */
    private void deleteFile(File file){
        LogUtils.i(TAG,"删除文件");
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for(int i=0; i < files.length; i++){
                deleteFile(files[i]);
            }
            file.delete();
        }else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 更新数据库数据
     */
    private void insertRobotSms() {
        // shutdown lets the one queued task finish and then ends the thread. No later work can be
        // added to this executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RobotSmsBean> robotSmsList = new ArrayList<>();
                for (int i = 0; i < Constant.ROBOT_SMS_INITTITLE.length; i++) {
                    // Each message's id is its array index, so the rows are numbered 0..n-1 within
                    // each voice type.
                    robotSmsList.add(new RobotSmsBean(i, VoiceCmdFragment.VOICE_TYPE_NORMAL,
                            mContext.getString(Constant.ROBOT_SMS_INITCONTENT[i])));
                }
                // The normal-type messages are written before the edu-type ones, one after the
                // other on this same thread.
                mDbManager.initRobotSms(robotSmsList, VoiceCmdFragment.VOICE_TYPE_NORMAL);
                mDbManager.queryRobotSms(VoiceCmdFragment.VOICE_TYPE_NORMAL);

                ArrayList<RobotSmsBean> robotEduSmsList = new ArrayList<>();
                for (int i = 0; i < Constant.ROBOT_EDU_SMS_INITTITLE.length; i++) {
                    robotEduSmsList.add(new RobotSmsBean(i, VoiceCmdFragment.VOICE_TYPE_EDU,
                            mContext.getString(Constant.ROBOT_EDU_SMS_INITTITLE[i])));
                }
                mDbManager.initRobotSms(robotEduSmsList, VoiceCmdFragment.VOICE_TYPE_EDU);
            }
        });
        executor.shutdown();
    }

    public void init(){
        //插入语音动作表体
        insertRobotSms();

        //进入MainActivity
        mDisposable.add(Flowable.timer(1000L, TimeUnit.MILLISECONDS).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                downloadWelcome();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mPreference.readSharedPreferences(mContext);
                        String user = mPreference.getValue("user", "");
                        String psw = mPreference.getValue("password", "");
                        boolean first_launch = mPreference.getValue("first_launch", true);
                        // first_launch is cleared only when oldToNewForChat returns true.
                        // Otherwise the migration is tried again on the next launch.
                        if (first_launch){
                            if (mISplash.oldToNewForChat()){
                                mPreference.writeSharedPreferences(mContext);
                                mPreference.putValue("first_launch",false);
                                mPreference.commit();
                            }
                        }

                        // Login is shown when the saved user or password is empty, or when
                        // Constant.UID is not positive. Only when all three are present does the
                        // main screen open.
                        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(psw) || Constant.UID <= 0) {
                            LoginActivity.startActivity(mContext);
                        } else {
                            MainActivity.startActivity(mContext);
                        }

                        // Called after the next activity has been started, so the splash finishes
                        // behind it.
                        mIBaseView.onSuccess();
                    }
                }).subscribe());
    }
    private void initIfly() {
        String param = "appid=" + "YOUR_IFLYTEK_APPID" + ","
                + "lib_name" + "=" + "msc_qihan_1063" + ","
                + "engine_mode" + "=" + "auto";
        SpeechUtility.createUtility(this.mContext, param);
    }

    @Override
    public void close() {
        // Push is unregistered before the base close runs.
        AndroidRomUtil.unPush(mContext);
        super.close();
    }

    /**
     * 获取权限结果
     * @param requestCode
     * @param grantResults
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults){
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean isAllGranted) {
        switch (requestCode) {
            case 1002:
                if (isAllGranted){
                    init();
                    Log.e(null,"开始下载");
                }else{
                    // On denial, the failure message is shown and then onSuccess closes the
                    // splash, without starting either the login screen or the main screen.
                    mIBaseView.onFailed(mContext.getString(R.string.permission_is_deny));
                    mIBaseView.onSuccess();
                }
                break;
        }
    }
}
