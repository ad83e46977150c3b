/*
 * Shows a forum web page in the screen's WebView, taking the title, page URL, payment referrer,
 * login flag and account from the launching Intent. doInit wires the page, chrome and download
 * callbacks and then loads the page. When login is needed, an account and token are first fetched
 * over HTTP on an IO thread and appended to the URL, which is then loaded on the main thread. Two
 * fields are shared across the callbacks: payUrl is sent as the Referer and locks back navigation,
 * and isError switches between the error views and the WebView. File-chooser callbacks are parked
 * on the view and completed only when the activity result is forwarded to chooseFileBack.
 */
package com.veldevel.sanlink.app.main.me.smartforum;

import com.veldevel.sanlink.util.ServerHost;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.ximalaya.ting.android.player.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySmartPresenter extends BasePresenter {

    /**
     * Supplies the WebView and its widgets, and holds the URL, account and pending upload
     * callbacks that this presenter reads and writes.
     */
    private IMySmartView mSmartView;
    private String mTitle;
    /**
     * Reset to false in onPageStarted, set to true in onReceivedError, and read by whenLoadError
     * to pick which views are visible.
     */
    private boolean isError = false;
    private String payUrl = null;

    public MySmartPresenter(IMySmartView mySmartView, Context context) {
        super(context);
        mSmartView = mySmartView;
    }

    /**
     * readIntent must run before loadUrl because loadUrl reads the URL, login flag and payUrl that
     * it stores. The clients are installed before loading so the first page's callbacks are
     * already handled.
     */
    public void doInit(Intent intent) {
        showTitle(intent);
        readIntent(intent);
        setWebViewClient();
        setWebViewChromeClient();
        setWebViewDownLoadListener();
        loadUrl();
    }

    private void loadUrl() {
        // The login branch loads nothing until the credential request finishes. The other branch
        // loads at once, with payUrl as the Referer header.
        if (mSmartView.isNeedLogin()) {
            doLoginWeb();
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", payUrl);
            // The dialog is closed by whenLoadError, which runs from onPageFinished and
            // onReceivedError.
            mSmartView.showDialog();
            mSmartView.getWebView().loadUrl(mSmartView.getUrl(), extraHeaders);
        }

    }

    public void doLoginWeb() {
        // Flowable.just(1) only triggers the chain. The map runs on the IO scheduler and the
        // consumer on the main thread. The subscription is kept in mDisposable so it can be
        // disposed along with the presenter.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String account = mSmartView.getAccount();
                // The preferences are read into the helper before getValue. If the lookup throws,
                // pwd stays an empty string and the request still goes out.
                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                String pwd = "";
                try {
                    pwd = SharedPreferencesUtil.getInstance().getValue("password", "");
                } catch (Exception e) {
                    LogUtils.w(null, e);
                    ThrowableExtension.printStackTrace(e);
                }

                // The account and the MD5 of the stored password are formatted into the login
                // query, and the result is passed through ServerHost.of before the request is
                // sent.
                String url = ServerHost.of(String.format("https://forum.cloud.example:8204/index/bbs/login?login_id=%s&login_pwd=%s", account, MD5.md5(pwd)));
                String result = HttpUtil.getStringByHttp(url);
                // RxJava 2 does not allow map to return null, so a missing response becomes ""
                // instead of raising an error.
                if (result == null) {
                    result = "";
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                // Only bodies starting with "{" are parsed. An empty or non-JSON response is
                // silently ignored, so the WebView stays unloaded.
                if (result != null && result.startsWith("{")) {
                    // If the text is malformed, this throws JSONException. RxJava then cancels the
                    // stream and sends the exception to the error consumer below.
                    JSONObject question = new JSONObject(result);
                    if (question != null) {
                        // optString yields "" for missing keys, so the parameters are appended
                        // even without an account or token.
                        String account = question.optString("account");
                        String token = question.optString("token");
                        // getParams starts with "&", so the view URL must already carry a query.
                        // For example, ".../page?a=1" with account "bob" and token "t9" becomes
                        // ".../page?a=1&thirdparty_login=true&...&thirdparty_login_userName=bob&thirdparty_login_token=t9".
                        String requestUrl = mSmartView.getUrl() + getParams(account, token);
                        WebView wv = mSmartView.getWebView();
                        if (wv != null) {
                            // Passing true also removes the disk cache, so no cached copy of the
                            // page is shown in place of the newly logged-in one.
                            wv.clearCache(true);
                            wv.loadUrl(requestUrl);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ThrowableExtension.printStackTrace(throwable);
            }
        }));
    }

    private String getParams(String account, String token) {
        // The logout URL is percent-encoded twice, so %253A decodes to %3A and then to ":". The
        // account and token are appended without encoding.
        return "&thirdparty_login=true&thirdparty_logout_url=http%253A%252F%252Fwww.cloud.example%252Findex.php%252Findex%252Fuser%252Flogout.html&thirdparty_login_userName=" + account + "&thirdparty_login_token=" + token;
    }

    private void readIntent(Intent intent) {
        // Each missing extra becomes null, except "login", which defaults to false.
        payUrl = intent.getStringExtra("payUrl");
        mSmartView.setUrl(intent.getStringExtra("url"));
        mSmartView.setNeedLoad(intent.getBooleanExtra("login", false));
        mSmartView.setAccount(intent.getStringExtra("account"));
    }


    private void showTitle(Intent intent) {
        mTitle = intent.getStringExtra("title");
        // A missing title is stored as "", which lets onReceivedTitle later show the page's own
        // title instead.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
        }
        mSmartView.getTitleView().setText(mTitle);
        mSmartView.getTitleView().setVisibility(View.VISIBLE);
    }

    private void setWebViewClient() {
        mSmartView.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A true result means overrideUrlLoading has already handled or redirected the
                // URL, so the WebView must not load it itself.
                if (overrideUrlLoading(view, url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page starting with "qlink" closes the screen. Returning early skips resetting
                // isError.
                if (url.startsWith("qlink")) {
                    mSmartView.onClose();
                    return;
                }
                super.onPageStarted(view, url, favicon);
                // Clearing the flag on each new page lets a successful load hide error views left
                // over from an earlier failure.
                isError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This also runs after a failed load. The error views stay visible because only
                // onPageStarted clears isError. It also dismisses the loading dialog.
                whenLoadError();
                LogUtils.e(null, "onPageFinished iserror=" + isError);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag must be set before whenLoadError so that the error text and image are
                // shown and the WebView is hidden.
                isError = true;
                whenLoadError();
                LogUtils.e(null, "errorMessage=" + description + ",error.geterrorCode=" + errorCode);
            }
        });
    }

    /**
     * Runs JavaScript in the current page that limits every img element to the page width, with
     * height scaled automatically.
     */
    private void imgReset() {
        mSmartView.getWebView().loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "var img = objs[i];       " +
                "img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

    /**
     * The alert has a fixed title and an OK button and cannot be cancelled. The JsResult is
     * confirmed at once rather than when OK is tapped, so the page's script continues without
     * waiting for the user.
     */
    private void onCustomJsAlert(JsResult result, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.title_text)).setMessage(message).setPositiveButton(mContext.getString(R.string.ok_text), null);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.create().show();
        // 标示alert已经被处理
        result.confirm();
    }

    /**
     * Checks URL prefixes in order and returns true when it handled the URL. Any other scheme
     * returns false and falls back to the WebView's default behaviour.
     */
    private boolean overrideUrlLoading(WebView view, String url) {
        if (url.startsWith("weixin://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            if (!TextUtils.isEmpty(payUrl)) {
                view.loadUrl(payUrl);
            }
            return true;
        } else if (url.startsWith("tel")) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            return true;
        } else if (url.startsWith("mailto")) {
            // ACTION_SENDTO with a mailto URI opens an email composer addressed to that recipient.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(url));
            try {
                mContext.startActivity(data);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", payUrl);
            view.loadUrl(url, extraHeaders);
            return true;
        } else if (url.startsWith("qlink")) {
            mSmartView.onClose();
            return true;
        }

        return false;
    }

    private void whenLoadError() {
        // The error text and image are shown only together, and always opposite the WebView's
        // visibility.
        mSmartView.getErrorTv().setVisibility(isError ? View.VISIBLE : View.GONE);
        mSmartView.getErrorImage().setVisibility(isError ? View.VISIBLE : View.GONE);
        mSmartView.getWebView().setVisibility(isError ? View.GONE : View.VISIBLE);

        mSmartView.dismissDialog();
    }

    private void setWebViewChromeClient() {
        // 设置setWebChromeClient对象
        mSmartView.getWebView().setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                onCustomJsAlert(result, message);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                // The page title is used only when the Intent provided no title.
                if (TextUtils.isEmpty(mTitle)) {
                    mSmartView.getTitleView().setText(title);
                }
            }

            // These overloads are not part of the public WebChromeClient API. Older WebView
            // versions call them by name. All three ignore the accept type and capture hints and
            // always ask for images.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooserImpl(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooserImpl(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooserImpl(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback later, which chooseFileBack
                // does when the result arrives.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden and the WebView shown. Below 100 the bar is made
                // visible again if hidden, so a new load shows progress once more.
                if (newProgress == 100) {
                    mSmartView.getProgressBar().setVisibility(View.GONE);
                    mSmartView.getWebView().setVisibility(View.VISIBLE);
                } else {
                    if (mSmartView.getProgressBar().getVisibility() == View.GONE) {
                        mSmartView.getProgressBar().setVisibility(View.VISIBLE);
                    }
                    mSmartView.getProgressBar().setProgress(newProgress);
                }

                Log.i("BasePresenter", "newProgress:" + newProgress);

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * The callback is stored before the picker starts so chooseFileBack can find it. mContext must
     * be an Activity for this cast.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mSmartView.setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), MySmartActivity.FILECHOOSER_RESULTCODE);
    }

    /**
     * The Android 5 path keeps an array callback in a separate slot and uses its own request code,
     * so the two chooser flows never complete each other's callbacks.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mSmartView.setUploadMessageAndroid5(uploadMsg);
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        ((Activity) mContext).startActivityForResult(chooserIntent, MySmartActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * 重新加载
     */
    public void reloadUrl() {
        mSmartView.showDialog();
        mSmartView.getWebView().reload();
    }

    private void setWebViewDownLoadListener() {
        mSmartView.getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by this screen. The URL is handed to whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });
    }

    public boolean goBack() {
        // Returns true only when the WebView performed the back step. A false result leaves the
        // back press to the caller, which is always the case on a payment page.
        if (mSmartView.getWebView().copyBackForwardList().getSize() > 0) {
            //判断是否为支付页面，不允许回退
            if (!TextUtils.isEmpty(payUrl)) {
                return false;
            } else {
                mSmartView.getWebView().goBack();
                return true;
            }
        }
        return false;
    }

    public void chooseFileBack(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == MySmartActivity.FILECHOOSER_RESULTCODE) {
            if (null == mSmartView.getUploadMessage()) {
                return;
            }
            // A cancelled pick or a null Intent still calls back, with null. The WebView waits for
            // this value before it can start another file chooser.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mSmartView.getUploadMessage().onReceiveValue(result);
            // Clearing the slot stops a later result from reaching a callback that has already
            // been answered.
            mSmartView.setUploadMessage(null);
        } else if (requestCode == MySmartActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mSmartView.getUploadMessageAndroid5()) {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                mSmartView.getUploadMessageAndroid5().onReceiveValue(new Uri[]{result});
            } else {
                // An empty array tells the WebView that nothing was chosen.
                mSmartView.getUploadMessageAndroid5().onReceiveValue(new Uri[]{});
            }
            mSmartView.setUploadMessageAndroid5(null);
        }
    }
}
