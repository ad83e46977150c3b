/*
 * Runs the close-account screen: onInit shows a masked phone number or email, getCodeIdentify asks
 * the server for a verification code, checkInput gates the logout button, and onLogout submits the
 * account, code and password. Each network call runs in a map step on the io scheduler and reports
 * back on the main thread, and each subscription is added to the inherited mDisposable. On a
 * successful close, local credentials, database rows and per-user capture and video folders are
 * wiped. The params string is then posted to the MPS server and a blocking dialog broadcasts a
 * finish action. onInit must run first so that params holds the intent extra that tellServerReason
 * sends.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.CloseAccount;
import com.veldevel.net.CloseAccountIdentify;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.util.Util;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Presenter behind ISecurityView; it reads input from the view and pushes loading, timer, button
 * and message changes back to it.
 */
public class SecurityPresenter extends BasePresenter {
    private Context mContext;
    private ISecurityView securityView;
    private FriendDBManager mFriendManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    /**
     * Cleared only in onInit, when the account shown falls back to email because the phone number
     * is empty.
     */
    private boolean isPhone = true;
    /**
     * Filled from the starting intent's "params" extra and posted unchanged by tellServerReason;
     * it stays empty when the intent has no extras.
     */
    private String params = "";

    /**
     * Caches the singleton friend, chat and session database managers; lookups in onInit and
     * getTel and the wipe in clearData depend on them.
     */
    public SecurityPresenter(Context context, ISecurityView view) {
        super(context);
        this.mContext = context;
        this.securityView = view;
        mFriendManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
    }

    /**
     * Masks three characters of the phone number, or of the email when there is no phone. For
     * "13812345678", index is 11 - 4 = 7, so "234" (chars 4–6) becomes "***", giving
     * "1381***5678".
     */
    public void onInit(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            params = bundle.getString("params");
        }

        UserInfo user = mFriendManager.queryAllByUid(Constant.UID);
        if (user != null) {
            String email = user.getEmail();
            String tel = user.getTel();
            TextView telView = securityView.getTelView();
            if (telView != null) {
                int index;
                if (TextUtils.isEmpty(tel)) {
                    tel = email;
                    isPhone = false;
                    index = TextUtils.isEmpty(tel) ? 0 : tel.indexOf("@") - 1;
                } else {
                    index = tel.length();
                }
                // With neither phone nor email the view is left untouched.
                if (TextUtils.isEmpty(tel)) {
                    return;
                }

                index = index - 4;
                // Too short to mask three characters: show the account as it is
                if (index < 3) {
                    telView.setText(tel);
                    return;
                }
                // Every occurrence of these three characters is replaced, since replace matches
                // by content and not by position.
                telView.setText(tel.replace(tel.substring(index - 3, index), "***"));
            }
        }
    }

    /**
     * Returns the phone number stored locally for Constant.UID, or null when there is no record.
     * Both code and close requests use it to prefer an international number.
     */
    public String getTel() {
        UserInfo user = mFriendManager.queryAllByUid(Constant.UID);
        if (user != null) {
            String email = user.getEmail();
            return user.getTel();
        }
        return null;
    }

    /**
     * Disables the send button and shows loading before the request is made. Server codes 0, 1 and
     * 2 count as sent and start the view's countdown. Any other code shows its mapped message and
     * re-enables the button. A thrown error only hides loading and re-enables the button, with no
     * message.
     */
    public void getCodeIdentify() {
        securityView.setButtonEnable(false);
        securityView.showLoadding();
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mPreference.readSharedPreferences(mContext);
                String value = mPreference.getValue("user", "");
                String type;
                String psd = mPreference.getValue("password", "");
                // The account type is taken from the stored login value: an email maps to "mail",
                // digits maps to "tel", and anything else maps to "qlink_id".
                if (StringUtil.checkEmail(value)) {
                    type = "mail";
                } else if (StringUtil.checkNumber(value.replaceAll("\\+", ""))) {
                    type = "tel";
                    String tel = getTel();
                    //若从服务器获取的手机号为国际区号
                    if (tel != null && tel.startsWith("+")) {
                        value = tel;
                    }
                } else {
                    type = "qlink_id";
                }
                CloseAccountIdentify bean = new CloseAccountIdentify();
                bean.setAccount(value);
                bean.setAccountType(type);
                // Blocking call on the io thread; it returns an integer status that is interpreted
                // on the main thread below.
                return NetApi.getInstance().getCloseAccountIdentify(bean);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        securityView.dismissLoadding();
                        if (integer == 0 || integer == 1 || integer == 2) {
                            securityView.startTimer();
                        } else {
                            securityView.showMsg(ErrorMsgManager.getString(mContext, integer));
                            securityView.closeTimer();
                            securityView.setButtonEnable(true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        securityView.dismissLoadding();
                        securityView.setButtonEnable(true);
                    }
                }));
    }


    /**
     * Posts params to the MPS account-deletion history endpoint. Only a non-200 status is
     * reported, with a fixed error string. It is called only from the success branch of onLogout.
     */
    public void tellServerReason() {
        mDisposable.add(Observable.just(params)
                .map(new Function<String, Util.HttpResult>() {
                    @Override
                    public Util.HttpResult apply(String params1) throws Exception {
                        mPreference.readSharedPreferences(mContext);
                        // getMPSServerIP is evaluated here on the io thread, so its server-info
                        // lookup does not block the UI.
                        return Util.httpPost2(getMPSServerIP() + "/api/v1/ct/upload/addAccountDelHistory", params1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Util.HttpResult>() {
                    @Override
                    public void accept(Util.HttpResult httpResult) throws Exception {
                        Log.i("BasePresenter", "HttpResult  code:" + httpResult.getStatusCode() + " result:" + httpResult.getResult());
                        if (httpResult.getStatusCode() != HttpURLConnection.HTTP_OK) {
                            securityView.showMsg(R.string.error_msg_410010);
                        }
                    }
                }));
    }

    /**
     * Starts from a default host chosen by the app store value through ServerHost.of. If the
     * server info has a non-empty MPS host and a non-zero port, those replace it, joined as http
     * scheme, host, colon and port. Locale.US keeps the port digits ASCII. If getAppStore throws
     * NameNotFoundException, the server-info override is skipped and the initial default is
     * returned.
     */
    public String getMPSServerIP() {
        String address = ServerHost.of("http://10.10.19.201:85");
        try {
            int appStore = AndroidUtil.getAppStore(mContext);
            if (appStore == 102105344) {
                address = ServerHost.of("http://203.0.113.10:29285");
            } else if (appStore == 102170880) {
                address = ServerHost.of("http://10.10.19.201:85");
            } else {
                address = ServerHost.of("http://10.10.19.201:85");
            }
            ServerInfo serverInfo = NetApi.getInstance().getServerInfo();
            if (serverInfo != null) {
                String ip = serverInfo.getMpsServer();
                int port = serverInfo.getMpsServerPort();
                if (!TextUtils.isEmpty(ip) && port != 0) {
                    address = String.format(Locale.US, "http://%s:%d", ip, port);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("BasePresenter", "getMPSServerIP: NameNotFoundException");
            e.printStackTrace();
        }
        Log.i("BasePresenter", "getMPSServerIP: " + address);
        return address;
    }

    /**
     * Shows a non-cancelable message dialog with only an OK label. Its confirm callback is empty,
     * so all follow-up happens in cancel. With close true, cancel broadcasts the app finish
     * action; otherwise it re-enables the logout button for a retry.
     */
    public void showDialog(String msg, final boolean close) {
        CustomDialogUtil.showAlertView(
                mContext,
                0,
                "",
                msg,
                mContext.getString(R.string.OK),
                null,
                new CustomDialogUtil.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String msg) {
                    }

                    @Override
                    public void cancel() {
                        if (close) {
                            BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.finish");
                        } else {
                            securityView.setLogoutEnable(true);
                        }
                    }
                }).setCancelable(false);
    }

    /**
     * Logout is allowed only when the password has at least 6 characters and the code is
     * non-empty. onLogout repeats this rule, so the two checks must change together.
     */
    public void checkInput() {
        String password = securityView.getPassword();
        String privilege = securityView.getCode();
        boolean enable = false;
        if (!TextUtils.isEmpty(password) && password.length() >= 6
                && !TextUtils.isEmpty(privilege)) {
            enable = true;
        }
        securityView.setLogoutEnable(enable);
    }

    /**
     * 注销账号
     */
    public void onLogout() {
        String password = securityView.getPassword();
        String privilege = securityView.getCode();
        // Repeats the checkInput rule, so a press on a stale enabled button cannot submit
        // incomplete input.
        if (TextUtils.isEmpty(password) || password.length() < 6
                || TextUtils.isEmpty(privilege)) {
            return;
        }

        securityView.setLogoutEnable(false);
        securityView.showLoadding();
        // Detects the account type the same way as getCodeIdentify. A '+' number from the local
        // record is passed through MatchUtil.replaceFirstZero here, while the code request sends
        // it as stored. The code and password are read from the view again inside this step.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                String account = mPreference.getValue("user", "");
                String type;
                if (StringUtil.checkEmail(account)) {
                    type = "mail";
                } else if (StringUtil.checkNumber(account.replaceAll("\\+", ""))) {
                    type = "tel";
                    String tel = getTel();
                    //若从服务器获取的手机号为国际区号
                    if (tel != null && tel.startsWith("+")) {
                        account = MatchUtil.replaceFirstZero(tel);
                    }
                } else {
                    type = "qlink_id";
                }


                CloseAccount param = new CloseAccount();
                param.setAccount(account);
                param.setAccountType(type);
                param.setIdentify(securityView.getCode());
                param.setPassword(securityView.getPassword());
                int result = NetApi.getInstance().closeAccount(param);
                // Local data is wiped only for code 0. Codes 1 and 2 still reach the success
                // branch below without this wipe.
                if (result == 0) {
                    clearData();
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        securityView.dismissLoadding();
                        if (integer == 0
                                || integer == 1
                                || integer == 2) {
                            // The reason is reported only after the server accepts the close. The
                            // dialog gets close=true so that dismissing it finishes the app.
                            tellServerReason();
                            String message = "Your account is already closed.";

                            showDialog(message, true);
                        } else {
                            // On failure the mapped error is shown and dismissal re-enables logout
                            // instead of finishing.
                            showDialog(ErrorMsgManager.getString(mContext, integer), false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error hides loading and allows a retry, with no message.
                        securityView.dismissLoadding();
                        securityView.setLogoutEnable(true);
                    }
                }));

    }

    /**
     * Blanks the stored account and password, sets uid to 0, and commits before clearing rows tied
     * to the user in the three databases. It then deletes the capture and video folders. A failure
     * while deleting files is logged and does not undo the preference and database changes.
     */
    private void clearData() {
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("account", "");
        mPreference.putValue("password", "");
        mPreference.putValue("uid", 0);
        mPreference.commit();

        mFriendManager.clearAboutMe();
        mChatDBManager.clearAboutMe();
        mSessionDBManager.clearAboutMe();

        try {
            // getScreenShotPath creates each folder if it is missing, so both paths exist when
            // DeleteFolder runs.
            String screenshotPath = getScreenShotPath("capture");
            String videoPath = getScreenShotPath("video");
            String fileFolders[] = new String[]{screenshotPath, videoPath};
            for (String fileFolder : fileFolders) {
                DeleteFolder(fileFolder);
            }
        } catch (Exception e) {
            com.veldevel.lib.util.Log.i("BasePresenter", e.getMessage());
        }
    }

    /**
     * Returns false for a missing path; otherwise it chooses the single-file or recursive delete
     * and returns that result.
     */
    public boolean DeleteFolder(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists()) {
            return false;
        } else {
            //判断是否为文件夹
            if (file.isFile()) {
                return deleteFile(folderPath);
            } else {
                return deleteDirectory(folderPath);
            }
        }
    }

    /**
     * 删除单个文件
     */
    public boolean deleteFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    /**
     * 删除整个文件夹
     */
    public boolean deleteDirectory(String filePath) {
        boolean flag = true;
        //如果filePath不以文件分隔符结尾，
        // 自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        if (null == files) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取截图路径
     */
    private String getScreenShotPath(String type) {
        StringBuilder pathString = new StringBuilder("");
        pathString.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/");
        pathString.append(CommonUtil.getUid(mContext));
        pathString.append("/" + type);
        File file = new File(pathString.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return pathString.toString();
    }

    /**
     * Countdown for the code button. Each tick disables it and shows whole seconds left, so 59500
     * ms shows "(59s)". On finish the re-obtain label is restored and the button is enabled. A
     * null button makes both callbacks do nothing.
     */
    public static class SmsCodeTimer extends CountDownTimer {
        Button button;

        public SmsCodeTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }
}
