package com.veldevel.sanlink.app.main;

import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.schedulers.Schedulers;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.OperationLog;
import com.veldevel.sanlink.BaseApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.common.account.auth.AuthLoginActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.message.session.SessionPresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.service.baidu.LocationService;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.model.SessionImp;
import com.veldevel.sanlink.manager.model.biz.ISession;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.view.RemindDialog;

import java.util.Collections;
import java.util.List;

/**
 * Description : Main业务类
 */

public class MainPresenter extends BasePresenter implements PermissionRequestUtil.PermissionRequestListener {

    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

    public static final String ACCOUNT_TYPE = "com.veldevel.sanlink.account";

    private RemindDialog mExitDialog;
    private static final String TAG = "MainPresenter";
    private IMainActivityView mMainView;
    private AccountManager mAccountManager;
    private ISession mISession;

    private int mCount;

    private boolean isShowOldTip = false;
    public MainPresenter(Context context, IBaseView baseView, IMainActivityView mainActivityView) {
        super(context);
        this.mIBaseView = baseView;
        this.mMainView = mainActivityView;
        mFriendManager = FriendDBManager.getInstance(context);
        mISession = new SessionImp(context);
        sessionListRequest();
        Log.i(TAG, "");
        if (isApkInDebug(context)) {
            Constant.openLog = true;
            Constant.isTest = true;
        }
    }

    private String donwloadLink = null;


    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /***
     * 版本更新检测回调
     *
     * @param versionName    版本名
     * @param updateContent  更新内容
     * @param downloadLink   下载地址
     */
    public synchronized void checkVersionBack(Context context, String versionName, String updateContent, String downloadLink) {
        if (donwloadLink != null && donwloadLink.equals(downloadLink)) {
            return;
        }
        donwloadLink = downloadLink;
        CommonUtil.showUpdateDialog(context, downloadLink, versionName, updateContent);

    }


    /**
     * 权限申请结果处理
     *
     * @param requestCode
     * @param grantResults
     */
    public void solvePermissionRequest(int requestCode, int[] grantResults) {
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean status) {
        switch (requestCode) {
            case 1002:
                if (status) {
                    LogUtils.e(null, "开始下载");
                    CommonUtil.startDownLoadApk(donwloadLink);
                    sysncAccount();
                } else {
                    mIBaseView.onFailed(mContext.getString(R.string.permission_is_deny));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 版本更新，下载最新的release包
     */
    public void downloadNewVersion(Context context, String downloadLink) {
        if (PermissionRequestUtil.judgePermissionOver23(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1002)) {
            CommonUtil.startDownLoadApk(downloadLink);
        }

    }

    public interface OnUnreadCountCallback {
        /***
         * 未读数量回调
         *
         * @param count 未读数量
         */
        void callback(int count);
    }

    /***
     * 向服务器去同步APNS token
     *
     * @param result 底层返回结果
     */
    public void updateApnsResponse(Context context, int result) {
        if (result != 0) {
            SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();
            preferencesUtil.readSharedPreferences(context);
            String token = preferencesUtil.getValue("push_token", "");
            if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
                int ret = NetApi.getInstance().setAPNS(token, AndroidUtil.getSEQ());
                if (ret != 0) {
                    BroadcastManager.setAPNSResponse(mContext, ret);
                }
            }

        }
    }

    /***
     * 读取会话列表
     */
    public void sessionListRequest() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, List<Session>>() {
                    @Override
                    public List<Session> apply(Integer integer) throws Exception {
                        List<Session> sessions = mISession.query();
                        mCount = 0;
                        if (sessions != null && !sessions.isEmpty()) {
                            for (Session session : sessions) {
                                if (session.isMuteNotification()) {
                                    continue;
                                }
                                mCount += session.getUnReadCount();
                            }
                            Collections.sort(sessions, new SessionPresenter.ComparatorSession());
                        }
                        return sessions;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Session>>() {
                    @Override
                    public void accept(List<Session> sessions) throws Exception {
                        mMainView.callback(mCount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
        );
    }

    private IBaseView mIBaseView;

    private void showAuthLogin() {
        Log.i(TAG, "showAuthLogin");
        FragmentManager fragmentManager = getSupperFragmentManager();

        if (null == fragmentManager) {
            return;
        }

        Constant.UID = 0;
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;

        NetApi.getInstance().onLogout();
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("uid", 0);
        mPreference.commit();

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.close"));

        CustomDialogFragment.Builder(mContext.getString(R.string.qh_login_by_auth_code), new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.logout");
                AuthLoginActivity.startActivity(mContext);
            }

            @Override
            public void onCancel(View view) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.finish");
            }
        }).showDialog(fragmentManager);
    }

    public void showAllowPCLoginPage(int result, long seq) {
        if (result == 0) {
            PCLoginActivity.startActivity(mContext);
        }
    }

    /***
     * 自动登陆失败展示登陆对话框
     *
     * @param msg 错误信息
     */
    public void showErrorLogin(String msg) {
        FragmentManager fragmentManager = getSupperFragmentManager();

        if (null == fragmentManager) {
            return;
        }

        Constant.UID = 0;
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;

        NetApi.getInstance().onLogout();
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("password", "");
        mPreference.putValue("uid", 0);
        mPreference.commit();

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.close"));

        CustomDialogFragment.Builder(msg, new CustomDialogFragment.DialogListener() {
            @Override
            public void onConfirm(View view) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.logout");
                LoginActivity.startActivity(mContext);
            }

            @Override
            public void onCancel(View view) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.finish");
            }
        }).showDialog(fragmentManager);
    }

    private FragmentManager getSupperFragmentManager() {
        Activity topActivity = ((BaseApplication) ((Activity) mContext).getApplication()).getCurrentActivity();
        if (null == topActivity) {
            return null;
        }

        FragmentManager fragmentManager = null;
        if (topActivity instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) topActivity).getSupportFragmentManager();
        }

        return fragmentManager;
    }

    /***
     * 自动登陆请求
     *
     * @param needFinish 是否需要结束当前的activity
     */
    public void autoLoginRequest(boolean needFinish) {
        Log.i(TAG, "autoLoginRequest,isFirst=" + needFinish + ",isLogin=" + (Constant.LOGIN_STATE == 2));
        if (Constant.LOGIN_STATE == 2) {
            if (needFinish)
                autoLoginResponse(0);
        } else {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.auto.login.request");
        }
    }

    public void gotoRobotMain() {
        mMainView.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        List<UserInfo> friends = mFriendManager.queryAllRobot(mContext);
                        if (friends == null || friends.size() == 0) {
                            return 1;
                        } else {
                            return 0;
                        }

                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mMainView.dismissDialog();
                        if (integer == 1) {
                            mIBaseView.showMsg(mContext.getString(R.string.add_robot_first));
                        } else {
                            Intent robotIntent = new Intent(mContext, RobotMainActivity.class);
                            mContext.startActivity(robotIntent);
                        }
                    }
                }));
    }

    /***
     * 自动登陆回调
     *
     * @param result 底层返回结果
     */
    public void autoLoginResponse(int result) {
        Log.i(TAG, "autoLoginResponse,result=" + result);
        if (isFinishing()) {
            return;
        }

        if (result == 0) {
            initDataRequest();
        } else if (result == 201016) {
            showAuthLogin();
        } else if (result == 201006 ||
                result == 201001 ||
                result == 201076 ||
                result == -1) {
            showErrorLogin(mContext.getString(R.string.qh_password_invalid));
        } else {
            mIBaseView.onFailed("");
        }
    }

    private BDAbstractLocationListener mBaiduLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null ||
                    location.getLocType() == 167) {
                return;
            }

            //Receive Location
            Log.i(TAG, location.getLongitude() + "..." + location.getLatitude());
            updateAppStatus(location);
            onStop();
        }
    };

    /**
     * 上报应用版本、位置和机型信息，同一版本只上报一次
     */
    private void updateAppStatus(BDLocation location) {
        PackageManager pm = mContext.getPackageManager();
        try {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            if (lat == Double.MIN_VALUE || lng == Double.MIN_VALUE) {
                lat = 0;
                lng = 0;
            }

            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            OperationLog operationLog = new OperationLog();
            operationLog.setAppName("SanLink");
            operationLog.setAppVersion(String.valueOf(packageInfo.versionName));
            operationLog.setLatitude(lat);
            operationLog.setLongitude(lng);
            operationLog.setPhoneType(String.valueOf(Build.BRAND));
            operationLog.setPhoneSystem("Android " + Build.VERSION.RELEASE);
            operationLog.setTime((int) (System.currentTimeMillis() / 1000));
            operationLog.setType(1);

            SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
            String currentVersion = SharedPreferencesUtil.getInstance().getValue("currentVersion", "");
            if (currentVersion.isEmpty() || !currentVersion.equals(operationLog.getAppVersion())) {
                NetApi.getInstance().updateOperationLog(operationLog, getSeq(operationLog));
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void updateAppStatusResponse(JniResponse response) {
        if (response.getResult() == 0) {
            Object object = getObject(response.getSeq());
            if (object instanceof OperationLog) {
                OperationLog operationLog = (OperationLog) object;
                SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
                SharedPreferencesUtil.getInstance().putValue("currentVersion", operationLog.getAppVersion());
                SharedPreferencesUtil.getInstance().commit();
            }
        }
    }

    public double GetDistance(double fromLatitude, double fromLontitude, double toLatitude, double toLontitude) {
        double dDistance = 0.00;
        float[] results = new float[1];
        Location.distanceBetween(fromLatitude, fromLontitude, toLatitude, toLontitude,
                results);
        dDistance = results[0] * 1.609344 * 1000;
        return dDistance;
    }


    /**
     * 监听GPS
     */
    public void onStart() {
        LocationService locationService = LocationService.getInstance(mContext);
        if (locationService != null) {
            locationService.registerListener(mBaiduLocationListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start();
        }
    }

    public void onStop() {
        LocationService locationService = LocationService.getInstance(mContext);
        if (locationService != null) {
            locationService.unregisterListener(mBaiduLocationListener);
            locationService.stop();
        }
    }

    /*****
     * 初始化通知
     *
     *
     */
    public void initDataRequest() {
        Log.i(TAG, "initDataRequest");
        long seq = getSeq();

        AndroidRomUtil.onInitPush(mContext);

        BroadcastManager.getFriendsRequest(mContext, seq);
        if (!Constant.isNanoVersion && !Constant.isKO) {
            CommonUtil.fetchUpdateInfo(mContext);
        }

        NetApi.getInstance().getOfflineMsg();

        DataManager.getInstance(mContext).queryCompany(seq);
        DataStatisticsUtil.uploadEvent(mContext);
        showBindDialog();
        onStart();
        Log.i(TAG, Build.BRAND +
                "  MODEL:" + Build.MODEL +
                "  VERSION:Android " + Build.VERSION.RELEASE);

    }

    public boolean initDateResponse(int result, long seq) {
        Log.i(TAG, "initDateResponse,result=" + result + ",seq=" + seq);
        if (isFinishing()) {
            return false;
        }
        if (containKey(seq)) {
            Log.i(TAG, "initDateResponse, result=" + result + ",seq=" + seq);
            removeKey(seq);
        }
        return true;
    }

    private boolean isShowBindDialog = false;

    /**
     * 检测账号是否未绑定手机号
     */
    public synchronized void showBindDialog() {
        if (isShowBindDialog) return;
        UserInfo info = mFriendManager.queryByUid(Constant.UID);
        if (info != null && TextUtils.isEmpty(info.getTel())) {
            CommonUtil.createBindDialog(mContext);
            isShowBindDialog = true;
        }
    }


    //初始化同步账户
    public void sysncAccount() {
        if (Constant.isNanoVersion) return;
    }

    public void showProtocolDialog() {
        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
        boolean flag = SharedPreferencesUtil.getInstance().getValue("protocol", false);
        if (flag) return;
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogTitle(mContext.getString(R.string.qh__protocol));
            mExitDialog.setDialogMessage(mContext.getString(R.string.qh__protocol_tip));
            mExitDialog.setRightBtnText(mContext.getString(R.string.qh__protocol_agree));
            mExitDialog.setLeftBtnText(mContext.getString(R.string.qh__protocol_read));
            mExitDialog.setCancelable(false);
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                    SharedPreferencesUtil.getInstance().putValue("protocol", true);
                    SharedPreferencesUtil.getInstance().commit();
                }
            });
            mExitDialog.setCancelClickListenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProtocol();
                }
            });
        }
        mExitDialog.show();
    }

    public void openProtocol() {
        String url;
        if (AppUtil.isChinese(mContext)) {
            url = "file:///android_asset/protocol_zh.html";
        } else {
            url = "file:///android_asset/protocol_en.html";
        }
        String title = mContext.getString(R.string.qh_qlink_user_protocol);
        WebViewActivity.startActivity(mContext, title, url);
    }

    private FriendDBManager mFriendManager;
}
