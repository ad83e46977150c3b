/*
 * Turns scanned QR text into an action: it either hands the text back as the activity result,
 * joins a group, fetches page info over HTTP, logs in to a robot, PC or web page, or opens a
 * friend search. setRequestCode and setSmartDevice must be called before parseText, because both
 * change how text is routed. Robot and group requests answer later through the public response
 * methods, which match the sequence number against the one recorded when the request was sent.
 * HTTP work runs on a new thread through RxJava and reports to the view on the main thread.
 */
package com.veldevel.sanlink.app.common.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.zxing.client.android.camera.BeepManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.LoginRobot;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.app.main.message.friend.search.SearchFriendActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.DumiChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.DecoderImp;
import com.veldevel.sanlink.manager.model.biz.IDecoder;
import com.veldevel.sanlink.util.HttpUtil;

import org.json.JSONObject;

/**
 * Decoder功能
 */
public class DecoderPresenter extends BasePresenter {
    private static final String TAG = "DecoderPresenter";
    private IBaseView mIBaseView;
    private IDecoder mIDecoder;
    /**
     * Command type written into the Settings object built for a robot scan-permission login.
     */
    private final int SCAN_PERMISSION_CMD = 1050713;
    /**
     * Sequence of the last robot login request; 0 means none was sent, and
     * robotLoginByQRCodeResponse then ignores every response.
     */
    private long mLastSEQ = 0;
    /**
     * While false, any scan containing "macaddr=" is rejected instead of being returned.
     */
    private boolean isSmartDevice = false;
    /**
     * Account kept between the robot login request and its response, so a 105008 result can open
     * the friend search for it.
     */
    private String devAccount = null;
    private BeepManager mBeepManager;
    /**
     * Stays -1 unless set; REQUEST_CALLBACK makes unrecognised text go back to the caller instead
     * of to friend search.
     */
    private int requestCode = -1;

    public DecoderPresenter(Context context, IBaseView iBaseView) {
        super(context);
        mIBaseView = iBaseView;
        mIDecoder = new DecoderImp(context);
        mBeepManager = new BeepManager(context);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void parseText(String text) {
        Log.i(TAG, "parseText,text=" + text);
        // Empty text fails before the beep, with an empty message.
        if (TextUtils.isEmpty(text)) {
            mIBaseView.onFailed("");
            return;
        }
        mBeepManager.playBeepSoundAndVibrate();
        // 1 marks a device MAC scan, -1 marks callback-mode text, and 2 is the default otherwise.
        int type = 2;
        // true: the scanned text is returned to the caller as the activity result
        boolean isResult = false;
        // Both splits use the original text, before any branch rewrites it.
        String[] strings = text.split(":");
        String[] types = text.split("#");
        if (text.contains("macaddr=")) {
            isResult = true;
            type = 1;
        } else if (text.startsWith("group_join:")) {
            Log.i(TAG, "text=" + text);
            // Keeps what follows the first colon, so "group_join:abc" sends "abc".
            text = text.substring(text.indexOf(":") + 1, text.length());
            long seq = getSeq();
            Log.i(TAG, "joinGroupByQRCodeRequest, text=" + text + ",seq=" + seq);
            BroadcastManager.joinGroupByQRCodeRequest(mContext, text, seq);
        } else if (text.startsWith("http://")) {
            getXiaoduInfoRequest(text);
        } else if (text.startsWith("scan_permission")) {
            getRobotPermissionLoginRequest(text);
        } else if (strings.length == 3 && types.length == 2) {
            getQRCodePCLoginRequest(text);
        } else if (text.startsWith("web_login")) {
            webLoginRequest(text);
        } else {
            if (requestCode == REQUEST_CALLBACK) {
                type = -1;
                isResult = true;
            } else if (strings.length == 2 && strings[0].startsWith("dabao")) {
                text = strings[1];
                SearchFriendActivity.startActivity(mContext, text);
                mIBaseView.onSuccess();
            } else {
                SearchFriendActivity.startActivity(mContext, text);
                mIBaseView.onSuccess();
            }
        }
        // Checked after routing, so a device scan on a presenter that is not set as a smart device
        // fails without setting a result.
        if (!isSmartDevice && type == 1) {
            mIBaseView.onFailed(R.string.smartcircle_add_device_in_robot_manager);
            return;
        }
        // mContext must be an Activity here, or the cast throws.
        if (isResult) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            intent.putExtra("type", type);
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            mIBaseView.onSuccess();
        }
    }

    /**
     * web扫登陆网址二维码请求
     *
     * @param text
     */
    private void webLoginRequest(String text) {
        if (text == null)
            return;
        // Text has the form "web_login:<url>"; only the part after the first colon is used as the
        // URL.
        int dvIdIndex = text.indexOf(":");
        if (dvIdIndex == -1) {
            return;
        }
        // Unix seconds; the sign is the MD5 of this number followed by the host string.
        long timestamp = System.currentTimeMillis() / 1000;
        String webHost = "www.sample-cloud.example";
        String signStr = timestamp + webHost;
        String url = text.substring(dvIdIndex + 1, text.length());
        String scannedHost = Uri.parse(url).getHost();
        // The token and uid are appended only when the scanned URL's host matches webHost,
        // ignoring case.
        if (scannedHost == null || !scannedHost.equalsIgnoreCase(webHost)) {
            mIBaseView.onFailed(R.string.scan_text_failed);
            return;
        }
        url += "?timestamp=";
        url += timestamp;
        url += "&token=";
        url += NetApi.getInstance().getToken();
        url += "&sign=";
        url += MPSUtils.getByteMD5_32(signStr.getBytes());
        url += "&uid=";
        url += NetApi.getInstance().onGetUID();
        final String finalUrl = url;
        // Runs the GET on a new thread and parses the reply on the main thread.
        Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        String json = HttpUtil.getStringByHttp(finalUrl);
                        Log.i(TAG, "text=" + json);
                        return json;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject != null) {
                            // A missing errcode counts as 0. The success text is also shown
                            // through onFailed, and onSuccess follows in both cases.
                            int errCode = jsonObject.optInt("errcode", 0);
                            String errMsg = jsonObject.optString("errmsg");
                            String errMsgEn = jsonObject.optString("errmsg_en");
                            if (errCode != 0) {
                                // The error text language follows AndroidUtil.isChinese.
                                mIBaseView.onFailed(AndroidUtil.isChinese(mContext) ? errMsg : errMsgEn);
                            } else {
                                mIBaseView.onFailed(mContext.getString(R.string.scan_permission_success));
                            }
                        }
                        mIBaseView.onSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIBaseView.onFailed(R.string.network_error);
                    }
                });
    }

    public void setSmartDevice(boolean smartDevice) {
        isSmartDevice = smartDevice;
    }

    /**
     * 扫描二维码登陆到机器人请求
     *
     * @param account
     */
    private void getRobotPermissionLoginRequest(String account) {
        // Expects "scan_permission:<account>"; any other number of parts does nothing at all.
        String[] strings = account.split(":");
        if (strings.length == 2) {
            devAccount = strings[1];
            // A known friend gets a robot login request; an unknown account opens the friend
            // search instead.
            UserInfo userInfo = mIDecoder.getFriendUserInfo(devAccount);
            if (userInfo != null) {
                Settings settings = new Settings();
                settings.setUid(userInfo.getUid());
                settings.setType(SCAN_PERMISSION_CMD);
                settings.setParams("{}");
                // Recorded before sending, so the response can be matched to this request.
                mLastSEQ = AndroidUtil.getSEQ();
                LoginRobot loginRobot = new LoginRobot();
                loginRobot.setUid(userInfo.getUid());
                loginRobot.setCompanyId(0);
                int result = NetApi.getInstance().robotScanToLogin(loginRobot, mLastSEQ);
                // A non-zero code means the request was not sent; the view gets the mapped error
                // and no onSuccess.
                if (result != 0) {
                    mIBaseView.onFailed(ErrorMsgManager.getString(mContext, result));
                }
            } else {
                SearchFriendActivity.startActivity(mContext, devAccount);
                mIBaseView.onSuccess();
            }
        }
    }

    /**
     * 扫描二维码登陆到机器人回调
     *
     * @param result
     */
    public void robotLoginByQRCodeResponse(int result, long seq) {
        if (isFinishing()) {
            return;
        }
        // Drops stale responses and any response that arrives when no request is outstanding.
        if (mLastSEQ != seq || mLastSEQ == 0) {
            return;
        }
        if (result == 0) {
            mIBaseView.onFailed(mContext.getString(R.string.scan_permission_success));
            mIBaseView.onSuccess();
        } else if (result == 105008) {
            SearchFriendActivity.startActivity(mContext, devAccount);
            mIBaseView.onSuccess();
        }
    }

    public static final int REQUEST_CALLBACK = 11111;

    /**
     * 通过二维码加入群组回调
     *
     * @param result
     * @param groupId
     * @param seq
     */
    public void joinGroupByQRCodeResponse(int result, int groupId, long seq) {
        Log.i(TAG, "joinGroupByQRCodeResponse,result=" + result + ",groupId=" + groupId + ",seq=" + seq);
        if (isFinishing()) {
            return;
        }
        // Only sequences still registered are handled. Removing the key makes a repeated response
        // for the same seq a no-op.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        if (result == 0) {
            mIDecoder.saveJoinGroupInfo(groupId);
            ChatActivity.startActivity(mContext, groupId, 2);
            mIBaseView.onSuccess();
        } else {
            mIBaseView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public static final int TYPE_OUTLINE_DEVICE = 1;
    public static final int TYPE_SCAN_PERMISSION = 2;

    /**
     * 通过http请求获取xiaoduInfo
     *
     * @param url
     */
    public void getXiaoduInfoRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            mIBaseView.onFailed(R.string.scan_text_failed);
            return;
        }
        final String finalUrl = url;
        Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, DumiChat>() {
                    @Override
                    public DumiChat apply(Integer integer) throws Exception {
                        String text = HttpUtil.getStringByHttp(finalUrl);
                        Log.i(TAG, "text=" + text);
                        // mIDecoder parses the body on the worker thread; a null result opens no
                        // page, but onSuccess is still called.
                        DumiChat dumiChat = mIDecoder.xiaoduInfoResponse(text);
                        return dumiChat;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DumiChat>() {
                    @Override
                    public void accept(DumiChat dumiChat) throws Exception {
                        if (dumiChat != null) {
                            WebViewActivity.startActivity(mContext, dumiChat.getTitle(), dumiChat.getLink());
                        }
                        mIBaseView.onSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse failures both end here, with the same message.
                        mIBaseView.onFailed(R.string.qh_not_identify);
                    }
                });
    }

    /**
     * PC扫码登陆请求
     *
     * @param text
     */
    public void getQRCodePCLoginRequest(String text) {
        if (TextUtils.isEmpty(text)) {
            mIBaseView.onFailed(R.string.scan_text_failed);
            return;
        }
        // onSuccess is called even after a failure message, so the view is closed or advanced
        // either way.
        long seq = AndroidUtil.getSEQ();
        int result = NetApi.getInstance().pcLoginLinkQRCode(text, seq);
        if (result != 0) {
            mIBaseView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
        mIBaseView.onSuccess();
    }

    @Override
    public void close() {
        super.close();
        // Releases the beep and vibrate resources created in the constructor.
        mBeepManager.close();
    }
}
