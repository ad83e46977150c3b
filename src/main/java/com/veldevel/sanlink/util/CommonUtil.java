/*
 * Static helpers used across the app's screens: building a group title from its members, resolving
 * the current user id, showing the bind-phone, update, image and rename dialogs, reporting the
 * installed version, and checking the server once a day for a newer release. The update check runs
 * in two steps. fetchUpdateInfo requests the version list off the main thread, and solveUpdateInfo
 * handles the result on the main thread: it stores the check date and the server version in
 * SharedPreferences and calls BroadcastManager when the server version is newer. startDownLoadApk
 * keeps its DownloadManager id in downloadHandler so that a new APK download replaces the previous
 * one. Login state lives in Constant fields, and resetLoginState clears it together with the
 * persisted uid and account.
 */
package com.veldevel.sanlink.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import io.reactivex.observers.DisposableObserver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.QHApplication;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.common.account.bind.BindPhoneActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.ServerAPi;
import com.veldevel.sanlink.entity.UpdateInfoBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.view.RemindDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class CommonUtil {
    /**
     * Id returned by DownloadManager.enqueue for the last APK download, or 0 when none has been
     * queued. startDownLoadApk removes that download before queuing the next one.
     */
    public static long downloadHandler;

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private CommonUtil() {
    }

    /**
     * 通过用户列表获取群名称
     */
    public static String getGroupNameByUsers(List<UserInfo> list) {
        // A null or empty list yields the fixed default title instead of an empty string.
        if (list == null || list.isEmpty()) {
            return "群聊";
        }
        StringBuilder userNameBuffer = new StringBuilder();
        // Walks the list from the last element back, so names come out in reverse list order. For
        // example, members [A, B, self] give "B、A".
        for (int i = list.size() - 1; i >= 0; i--) {
            UserInfo userInfo = list.get(i);
            // The current user (Constant.UID) is left out of the title. If every member is the
            // current user, the result is an empty string.
            if (userInfo.getUid() != Constant.UID) {
                // The remark takes priority, and the nickname is used only when the remark is
                // empty.
                String name = userInfo.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = userInfo.getNickname();
                }
                // The separator is added only between names, never before the first one.
                if (!TextUtils.isEmpty(userNameBuffer.toString()))
                    userNameBuffer.append("、");
                userNameBuffer.append(name);
            }
        }
        return userNameBuffer.toString();
    }

    /**
     * 获取UID，Constant中没有时从SharedPreferences读取
     */
    public static int getUid(Context context) {
        int uid = Constant.UID;
        // Zero or negative means Constant has no uid, for example after resetLoginState sets it to
        // 0. In that case the persisted "uid" value is used, which itself defaults to 0.
        if (uid <= 0) {
            // readSharedPreferences is called before getValue, the same read-then-get order used
            // elsewhere in this class.
            SharedPreferencesUtil.getInstance().readSharedPreferences(context);
            uid = SharedPreferencesUtil.getInstance().getValue("uid", 0);
        }
        return uid;
    }


    /**
     * 显示绑定手机弹框
     */
    public static void createBindDialog(final Context context) {
        @SuppressWarnings("InflateParams")
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        Button ok = (Button) layout.findViewById(R.id.ok);

        TextView info1 = (TextView) layout.findViewById(R.id.info1);
        info1.setText(context.getString(R.string.safe_update));
        // Each info line is hidden when its string resource is empty, so a translation can drop
        // either line.
        info1.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_update)) ? View.GONE : View.VISIBLE);

        TextView info2 = (TextView) layout.findViewById(R.id.info2);
        info2.setText(context.getString(R.string.safe_detail));
        info2.setVisibility(TextUtils.isEmpty(context.getString(R.string.safe_detail)) ? View.GONE : View.VISIBLE);

        // The context is cast to Activity, so callers must pass an Activity context or the cast
        // throws ClassCastException.
        final Dialog finalDialog = AndroidUtil.createDialog((Activity) context, layout);
        // The dialog is not cancelable, so the back key cannot close it and only the two buttons
        // do.
        finalDialog.setCancelable(false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalDialog != null && finalDialog.isShowing()) {
                    finalDialog.dismiss();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the bind screen opens with the caller's
                // context.
                if (finalDialog != null && finalDialog.isShowing()) {
                    finalDialog.dismiss();
                }
                BindPhoneActivity.startActivity(context);
            }
        });

        finalDialog.show();
    }

    /**
     * 获取服务器版本号
     */
    public static void fetchUpdateInfo(final Context context) {
        try {
            // Returns early for one particular value from AndroidUtil.getAppStore. If that lookup
            // throws NameNotFoundException, the check still goes ahead.
            if (AndroidUtil.getAppStore(context) == 101122304) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Today's date as a localized numeric string that includes the year. It is the
        // once-per-day key compared with update_check_time.
        final String todayStr = DateUtils.formatDateTime(context,
                new Date().getTime(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE);
        LogUtils.e(null, "todayStr=" + todayStr);

        SharedPreferencesUtil.getInstance().readSharedPreferences(context);
        String lastCheckTime = SharedPreferencesUtil.getInstance().getValue("update_check_time", "");
        // If the check already ran today, no request is made. The key is written only in
        // solveUpdateInfo, so a request that never delivers a result leaves it unchanged, and the
        // next call tries again.
        if (todayStr.equals(lastCheckTime)) {
            return;
        }

        // A new Retrofit instance with the RxJava2 call adapter and the Gson converter is built on
        // each call, pointed at the host returned by ServerHost.of.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ServerHost.of("http://update.example:22280/"));
        //创建网络请求接口实例
        ServerAPi serverAPi = builder.build().create(ServerAPi.class);
        // The language parameter is "zh" when AndroidUtil.isChinese reports a Chinese locale,
        // otherwise "en".
        String lan = "en";
        if (AndroidUtil.isChinese(context)) {
            lan = "zh";
        }
        // The application context is captured for the callback, so the response handling does not
        // keep the caller's Activity.
        final Context appContext = context.getApplicationContext();
        // The request runs on a new thread, and results are delivered on the main thread, where
        // solveUpdateInfo writes preferences and calls BroadcastManager.
        new CompositeDisposable().add(serverAPi.getRxUpdateInfo("Android", lan, "sanlink")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UpdateInfoBean>() {

                    @Override
                    public void onNext(UpdateInfoBean result) {
                        // Each emitted result is passed on with the date string computed before
                        // the request, so the stored check date is the day the request started.
                        solveUpdateInfo(appContext, todayStr, result);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }

    private static void solveUpdateInfo(Context context, String todayStr, UpdateInfoBean updateInfo) {
        // Today's date is recorded before any validation, so even a response with no version
        // counts as today's check.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(context);
        SharedPreferencesUtil.getInstance().putValue("update_check_time", todayStr);
        SharedPreferencesUtil.getInstance().commit();

        String serverVersion = "";
        List<UpdateInfoBean.RecordListBean> beanList  = updateInfo.getRecordList();

        // Only the first record is read, and its version is treated as the latest.
        if (beanList != null && beanList.size() > 0) {
            serverVersion = beanList.get(0).getVersion();
            LogUtils.e(null, "serverVersion=" + serverVersion);
        }
        // An empty record list or a blank version stops here, leaving server_version_code
        // untouched.
        if (TextUtils.isEmpty(serverVersion)) {
            return;
        }

        // AndroidUtil.shouldUpdate compares the server version with the installed versionName.
        // When it returns true, the version, description and APK link of the first record are
        // passed to BroadcastManager.checkNewVersionBack.
        boolean newVer = AndroidUtil.shouldUpdate(serverVersion, AndroidUtil.getAppVersionName(context));
        if (newVer) {
            BroadcastManager.checkNewVersionBack(context, serverVersion, beanList.get(0).getDescrib(), beanList.get(0).getApk());
        }
        // The server version is stored whether or not it is newer than the installed one.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(context);
        SharedPreferencesUtil.getInstance().putValue("server_version_code", serverVersion);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 显示更新Dialog
     */
    public static void showUpdateDialog(Context context, final String downLink, String versionName, String updateLog) {
        final Dialog mUpdateDialog = new Dialog(context, R.style.alertView);
        mUpdateDialog.setContentView(R.layout.activity_updatedialog);


        // Only the update log text is filled into the layout.
        TextView otherInfo = (TextView) mUpdateDialog.findViewById(R.id.update_log);
        otherInfo.setText(updateLog);

        mUpdateDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });

        mUpdateDialog.findViewById(R.id.update_now_id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUpdateDialog.dismiss();

                // The link goes to BroadcastManager.downloadNewVersion with the application
                // context, so it does not depend on the dismissed dialog's context.
                BroadcastManager.downloadNewVersion(QHApplication.getApplication(), downLink);
            }
        });

        // A touch outside the dialog does not close it, so only the two buttons do.
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.show();

        // Showing the dialog also sends a version report through uploadAppVersionInfo.
        uploadAppVersionInfo(context);
    }

    /**
     * 显示图片弹框
     */
    public static void showImageDialog(Context context, int imgId) {
        final Dialog imageDialog = new Dialog(context, R.style.alertView);
        imageDialog.setContentView(R.layout.dialog_image_view);


        ImageView imageView = (ImageView) imageDialog.findViewById(R.id.imageview_id);
        // An imgId of 0 or less, or a missing ImageView, leaves the layout's own image in place.
        if (imageView != null && imgId > 0) {
            imageView.setImageResource(imgId);
        }

        imageDialog.findViewById(R.id.cancel_id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });

        // Unlike the update dialog, a touch outside closes this one.
        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.show();

        // Showing the image dialog also sends a version report.
        uploadAppVersionInfo(context);
    }

    public static void uploadAppVersionInfo(final Context context) {
        // Without a network connection, no report is built or sent.
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        JSONArray dataBeans = new JSONArray();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // The payload is one JSON object at index 0 of "data", for example {qlinkv:
            // versionName, system: "Android <release>", time: current ms}. The outer params add
            // uid from Constant.UID and type 2.
            Map<String, Object> dataBean = new HashMap<String, Object>();
            dataBean.put("qlinkv", String.valueOf(info.versionName));
            dataBean.put("system", "Android " + Build.VERSION.RELEASE);
            dataBean.put("time", System.currentTimeMillis());
            dataBeans.put(0, new JSONObject(dataBean));
            final Map<String, Object> mParams = new HashMap<String, Object>();
            mParams.put("uid", Constant.UID);
            mParams.put("data", dataBeans);
            mParams.put("type", 2);
            // The upload runs on a new thread rather than the calling thread, which is the main
            // thread when this is called from the dialogs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = DataStatisticsUtil.getUploadServerUrl(context);
                    DataStatisticsUtil.submitPostData(url, mParams, "utf-8");
                }
            }).start();
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void startDownLoadApk(String url) {
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String appName = QHApplication.getApplication().getString(R.string.app_name);
        try {
            // The target path is <public Downloads>/<app_name>.apk. An existing file at that path
            // is deleted so the new download can reuse the name. Any exception in this step is
            // ignored, and the download is still queued.
            String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + appName + ".apk";
            File file = new File(fileName);
            if (file != null && file.exists()) {
                LogUtils.e(null, "下载文件已存在，要执行删除");
                file.delete();
            }
        } catch (Exception e) {
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(true);

        // The MIME type is looked up from the URL's file extension. getMimeTypeFromExtension
        // returns null for an extension it does not know.
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        // The destination is the same file name that was deleted above.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        DownloadManager downloadManager = (DownloadManager) QHApplication.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // A download still tracked in downloadHandler is removed before the new one is queued.
            if (downloadHandler != 0) {
                downloadManager.remove(downloadHandler);
            }
            // The new id replaces the stored one. If remove or enqueue throws, the old id stays in
            // downloadHandler.
            downloadHandler = downloadManager.enqueue(request);
        } catch (Exception e) {
            LogUtils.e(null, "startDownLoadApk failed: " + e);
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void removeCache(String imgUrl) {
        // Goes through every view set in CacheUtil's view map and drops each ImageView whose
        // image_cache_key tag equals imgUrl.
        Map<Object, Set<ImageView>> imageViewSetMap = CacheUtil.getInstance().mViewMap;
        if (imageViewSetMap == null || imageViewSetMap.size() == 0) {
            return;
        }
        for (Map.Entry<Object, Set<ImageView>> imageViewSetEntry : imageViewSetMap.entrySet()) {
            Set<ImageView> imageViewSet = imageViewSetEntry.getValue();
            // Removal goes through the iterator, so the set can change during the walk without a
            // ConcurrentModificationException.
            Iterator<ImageView> iterator = imageViewSet.iterator();
            while (iterator.hasNext()) {
                ImageView view = iterator.next();
                if (view != null) {
                    Object url = view.getTag(R.id.image_cache_key);
                    // equals is called on imgUrl, so the argument must be non-null whenever the
                    // map has entries.
                    if (imgUrl.equals(url)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 重置登录状态
     */
    public static void resetLoginState() {
        // The in-memory login fields are cleared first, before NetApi is told to stop.
        Constant.UID = 0;
        Constant.ACCOUNT = "";
        Constant.AUTO_LOGIN = false;
        Constant.LOGIN_STATE = 8;
        // Any login in progress is stopped, then NetApi is notified of the logout.
        NetApi.getInstance().stopLogin();
        NetApi.getInstance().onLogout();
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
        // The persisted uid, account and access_server_time are reset, so getUid falls back to 0
        // afterwards.
        util.writeSharedPreferences(QHApplication.getApplication());
        util.putValue("uid", 0L);
        util.putValue("account", "");
        util.putValue("access_server_time", 0L);
        util.commit();
        NotificationManager.dismissAllNotification(QHApplication.getApplication());

        // A local broadcast with the action com.qhcloud.video.close is sent last, after all state
        // has been cleared.
        Intent logout_intent = new Intent("com.qhcloud.video.close");
        LocalBroadcastManager.getInstance(QHApplication.getApplication()).sendBroadcast(logout_intent);
    }

    public static void showAvatar(Object key, ImageView iv, UserInfo user) {
        // A null ImageView means nothing is loaded.
        if (iv == null) {
            return;
        }
        // With no user, the default avatar is shown.
        if (user == null) {
            NewBitmapManager.loadBitmap(key, R.mipmap.icon_default_avatar, iv);
            return;
        }
        //通过用户名长度来区分机器人是否绑定了账号
        if (!TextUtils.isEmpty(user.getAccount()) && user.getAccount().length() == 32) {
            // An account exactly 32 characters long selects the robot icon for the user's type
            // through MatchUtil.getRobotIcon.
            NewBitmapManager.loadBitmap(key, MatchUtil.getRobotIcon(user.getType()), iv);
        } else {
            // The ids -3, -4 and -2 get fixed built-in icons. Any other user loads their avatarId,
            // with the default avatar as the fallback.
            if (user.getId() == -3) {
                NewBitmapManager.loadBitmap(key, R.mipmap.icon_zhiyin, iv);
            } else if (user.getId() == -4) {
                NewBitmapManager.loadBitmap(key, R.mipmap.icon_near, iv);
            } else if (user.getId() == -2) {
                NewBitmapManager.loadBitmap(key, R.mipmap.icon_xiaodu, iv);
            } else {
                NewBitmapManager.loadBitmap(key, user.getAvatarId(), R.mipmap.icon_default_avatar, 1, iv);
            }
        }
    }

    /**
     * 处理用户名
     */
    public static String checkName(UserInfo user) {
        // Returns the remark only, with no nickname fallback, unlike getGroupNameByUsers.
        if (user == null) {
            return "";
        }
        return user.getRemark();
    }

    /**
     * 显示修改名字弹框
     */
    public static void showConfirmNameDialog(final Context context, final String name,
                                             final RemindDialogClickSureListener clickListener) {
        final RemindDialog mRemarkDialog = new RemindDialog(context);
        // Emoji in the name are replaced by AndroidUtil.replaceImojiString before the text
        // prefills the input box.
        final String showText = AndroidUtil.replaceImojiString(name);
        mRemarkDialog.getTitleTextView().setVisibility(View.VISIBLE);
        mRemarkDialog.getTitleTextView().setTextSize(14);
        mRemarkDialog.getTitleTextView().setText(context.getString(R.string.team_member_name));
        mRemarkDialog.getMessageTextView().setVisibility(View.GONE);
        mRemarkDialog.getInputBox().setVisibility(View.VISIBLE);
        mRemarkDialog.getInputBox().setHint(context.getString(R.string.please_input_name_limit_four_size));
        mRemarkDialog.getInputBox().setText(showText);
        // The cursor goes to the end of the prefilled text, or to 0 when it is empty.
        mRemarkDialog.getInputBox().setSelection(!TextUtils.isEmpty(showText) ? showText.length() : 0);
        mRemarkDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before every check.
                String nick_reg = mRemarkDialog.getInputBox().getText().toString().trim();
                // Validation and the callback run only when a listener is given. Without one, any
                // non-empty entry just closes the dialog.
                if (clickListener != null) {
                    if (TextUtils.isEmpty(nick_reg)) {
                        ToastUtil.show(context, context.getString(R.string.name_is_null));
                        return;
                    }
                    // Accepts 1 to 4 characters that StringUtil.isOnlyChinese accepts. For
                    // example, a five-character name, or one containing a Latin letter, shows the
                    // limit toast and keeps the dialog open.
                    if (!StringUtil.isOnlyChinese(nick_reg) || nick_reg.length() > 4) {
                        ToastUtil.show(context, context.getString(R.string.please_input_name_limit_four_size));
                        return;
                    }
                    // An unchanged name closes the dialog without calling the listener. The
                    // comparison is with the original name, not the emoji-replaced text.
                    if (nick_reg.equals(name)) {
                        mRemarkDialog.dismiss();
                        return;
                    }
                    clickListener.onClickSure(nick_reg);
                }
                // After the listener has been called, the dialog closes.
                if (!TextUtils.isEmpty(nick_reg)) {
                    mRemarkDialog.dismiss();
                }
            }
        });
        mRemarkDialog.show();
    }

    /**
     * 获取当天0点时间戳（秒）
     *
     * @return 当天0点时间戳
     */
    public static long getZeroTimeStamps() {
        // Uses the default time zone, so the result is local midnight in whole seconds. In UTC+8,
        // that is 8 hours of seconds before the same date's UTC midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss转换成时间戳
     *
     * @param s yyyy-MM-dd HH:mm:ss
     * @return 时间戳
     */
    public static String dateToStamp(String s) throws ParseException {

        // Parses in the default time zone and returns milliseconds, not seconds, as a decimal
        // string. For example, "1970-01-01 00:00:00" gives "0" in UTC. Unparseable input throws
        // ParseException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return String.valueOf(ts);
    }

    /**
     * 获取子设备图标
     */
    public static int getTypeImage(int child_type, int child_type_detail) {
        // The unknown icon is returned for any type/detail pair not matched below.
        int resId = R.mipmap.ic_smartdevice_unkown;
        switch (child_type) {
            case 2:
                // Type 2 is split further by detail, and details not listed keep the unknown icon.
                switch (child_type_detail) {
                    case 1:
                        resId = R.mipmap.ic_smartdevice_charge;
                        break;
                    case 2:
                        resId = R.mipmap.ic_smartdevice_remote;
                        break;
                    case 5:
                        resId = R.mipmap.ic_smartdevice_receptacle;
                        break;
                    case 6:
                        resId = R.mipmap.ic_smartdevice_bulb;
                        break;
                    case 7:
                        resId = R.mipmap.ic_smartdevice_curtain;
                        break;
                    case 8:
                        resId = R.mipmap.ic_smartdevice_doorsensor;
                        break;
                }
                break;
            case 0:
                resId = R.mipmap.ic_smartdevice_pad;
                break;
            // Type 9 shares the receptacle icon with type 2 detail 5, and type 1026 shares the
            // door sensor icon with type 2 detail 8.
            case 9:
                resId = R.mipmap.ic_smartdevice_receptacle;
                break;
            case 1026:
                resId = R.mipmap.ic_smartdevice_doorsensor;
                break;
        }
        return resId;
    }
}
