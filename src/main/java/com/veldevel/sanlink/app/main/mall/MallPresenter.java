/*
 * Drives the mall WebView behind an IMallView. doInit sets the title, resets the login, account
 * and Referer state, installs the page client, chrome client and download listener, then loads the
 * URL. The load goes either directly with a Referer header or after a background login request.
 * Load errors set an isError flag, which onPageFinished turns into showing either the page or the
 * error widgets. Non-web link schemes go to other apps through intents, and file-picker callbacks
 * stay parked in the view until chooseFileBack answers them.
 */
package com.veldevel.sanlink.app.main.mall;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.util.HttpUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.ximalaya.ting.android.player.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallPresenter extends BasePresenter {
    private IMallView mSmartView;
    private String mTitle;
    /**
     * Reset in onPageStarted, set in onReceivedError, and read in onPageFinished to pick which
     * widgets are visible.
     */
    private boolean isError = false;
    /**
     * Sent as the Referer header. readIntent sets it to "". When it is non-empty, app-scheme links
     * reload it and goBack declines to navigate.
     */
    private String payUrl = null;

    public MallPresenter(Context context, IMallView smartView) {
        super(context);
        this.mSmartView = smartView;
    }

    /**
     * readIntent must run before loadUrl, because it sets the login flag and payUrl that loadUrl
     * reads. The clients are installed before the first load so its events pass through them.
     */
    public void doInit() {
        showTitle();
        readIntent();
        setWebViewClient();
        setWebViewChromeClient();
        setWebViewDownLoadListener();
        loadUrl();
    }

    /**
     * readIntent sets the flag false, so doInit takes the direct branch. The dialog shown here is
     * dismissed by whenLoadError when the page finishes or fails.
     */
    public void loadUrl() {
        if (mSmartView.isNeedLogin()) {
            doLoginWeb();
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer",payUrl);
            mSmartView.showDialog();
            mSmartView.getWebView()
                    .loadUrl(mSmartView.getUrl(), headers);
        }
    }

    public void loadHomeUrl() {
        // Loads the start URL with no Referer and no dialog.
        mSmartView.getWebView().loadUrl(mSmartView.getUrl() );
    }

    public void doLoginWeb() {
        // Flowable.just(1) only triggers the chain. The HTTP call runs on a new thread, its result
        // is handled on the main thread, and the subscription is kept in mDisposable.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, String>() {

                    @Override
                    public String apply(Integer integer) throws Exception {
                        String loginID=mSmartView.getAccount();
						// Stored preferences are loaded before the password is read. If reading
						// fails, pwd stays "".
						SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        String pwd="";
                        try {
                            pwd=SharedPreferencesUtil.getInstance().getValue("password","");
                        }catch (Exception e){
                            LogUtils.w(null,e);
							e.printStackTrace();
                        }
                        // String.format fills the placeholders in order: the account first, then
                        // the MD5 of the password.
                        final String url = ServerHost.of(String.format("https://wwwphp.vendor.example:8204/index/bbs/login?login_id=%s&login_pwd=%s",loginID,MD5.md5(pwd)));
                        String result = "";
                        result = HttpUtil.getStringByHttp(url);
                        // A null result is mapped to "" because RxJava 2 does not allow map to
                        // emit null.
                        if (result == null) {
                            result = "";
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {

                    @Override
                    public void accept(String s) throws Exception {
                        String result = s;
                        // Only bodies starting with '{' are parsed, so "" from a failed request
                        // loads nothing. A malformed body makes JSONObject throw. With no error
                        // consumer given, RxJava hands that exception to its global error handler.
                        if (null!=result&&result.startsWith("{")){
                            JSONObject json=new JSONObject(result);
                            if(json!=null) {
								String account=json.optString("account");
								String token=json.optString("token");
                                // optString returns "" for a missing key, so the parameters are
                                // still appended. With account "u1" and token "t1", the URL gets
                                // "&thirdparty_login=true…&thirdparty_login_userName=u1&thirdparty_login_token=t1".
                                String url = mSmartView.getUrl() + getParams(account, token);
                                WebView webView = mSmartView.getWebView();
                                if (webView != null) {
                                    // Drops cached responses, disk files included, before loading
                                    // the logged-in page.
                                    webView.clearCache(true);
                                    webView.loadUrl(url);
                                }
                            }
                        }
                    }
                }));
    }
    private String getParams(String account, String token) {
        // The string starts with '&' and is appended unchanged, so it forms a query only when the
        // URL already has one. Account and token are inserted exactly as given.
        String string = "&" +
                "thirdparty_login=true" +
                "&thirdparty_logout_url=http%253A%252F%252Fwww.vendor.example%252Findex.php%252Findex%252Fuser%252Flogout.html" +
                "&thirdparty_login_userName=" + account +
                "&thirdparty_login_token=" + token;
        return string;
    }
    private void readIntent() {
        // Nothing is read from an intent here. It sets an empty Referer, turns the login flag off
        // and clears the account.
        payUrl="";
        mSmartView.setNeedLoad(false);
        mSmartView.setAccount("");
    }

    private void showTitle() {
        // If the resource string is empty, mTitle becomes "". onReceivedTitle then replaces it
        // with the page's own title.
        mTitle = mContext.getString(R.string.mycenter_my_shpping_all);
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
        }
        mSmartView.getTitleView().setText(mTitle);
        mSmartView.getTitleView().setVisibility(View.VISIBLE);
    }

    private void setWebViewClient() {
        mSmartView.getWebView().setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Returning true means overrideUrlLoading has handled the URL, so the WebView does
                // not load it.
                if (overrideUrlLoading(webview, url))
                    return true;
                return super.shouldOverrideUrlLoading(webview, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A qlink URL calls onClose and returns early, skipping the isError reset and
                // super.
                if (url.startsWith("qlink")) {
                    mSmartView.onClose();
                    return;
                }
                isError = false;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows either the page or the error widgets according to isError, and dismisses
                // the dialog either way.
                whenLoadError(isError);
                LogUtils.e(null, "onPageFinished iserror=" + isError);
            }

            public void onReceivedError(WebView view, int errorCode, String errorMessage, String error) {
                super.onReceivedError(view, errorCode, errorMessage, error);
                // Hides the page right away. When onPageFinished runs later it still sees isError
                // true, so the page stays hidden.
                isError = true;
                whenLoadError(true);
                LogUtils.e(null, "errorMessage=" + errorMessage + ",error.geterrorCode=" + errorCode);
            }
        });
    }

    private void imgReset() {
        // Injects a script that caps every img at 100% width with auto height.
        mSmartView.getWebView().loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];   " + "    " + "img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}" + "})()");
    }

    private void onCustomJsAlert(JsResult result, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle(mContext.getString(R.string.title_text))
                .setMessage(message)
                .setPositiveButton(mContext.getString(R.string.ok_text), null);
        builder.setCancelable(false);
        int icon = R.mipmap.ic_launcher;
        builder.setIcon(icon);
        builder.create().show();
        // The JsResult is confirmed as soon as the dialog is shown, so the page's script resumes
        // without waiting for OK.
        result.confirm();
    }

    /**
     * The branches are checked in order. "…/chat.html" shows a toast, and the two app schemes and
     * tel and mailto open other apps. Unknown schemes return false, except qlink, which is
     * consumed. An "https:" URL is reloaded here with a Referer header.
     */
    private boolean overrideUrlLoading(WebView webview, String url) {
        // contains matches anywhere, including the query string.
        if (url.contains("chat.html")) {
            mSmartView.show(mContext.getString(R.string.error_msg_310002));
            return true;
        } else if ((url.startsWith("weixin://")) || (url.startsWith("tbopen://"))) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // If no app handles the scheme, the exception is logged. True is still returned,
                // so the WebView never loads the scheme itself.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            if (!TextUtils.isEmpty(payUrl)) {
                webview.loadUrl(payUrl);
            }
            return true;
        } else if (url.startsWith("tel")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            return true;
        } else if (url.startsWith("mailto")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(null, e);
            }
            return true;
        } else if ((!url.startsWith("http:")) && (!url.startsWith("https:")) && (!url.startsWith("file:"))) {
            if (url.startsWith("qlink")) {
                mSmartView.onClose();
                return true;
            }
        } else {
            // Each http, https or file navigation is loaded here so it carries the Referer header.
            // Returning true prevents a second, default load.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer",payUrl);
            webview.loadUrl(url,headers);
            return true;
        }
        return false;
    }

    private void whenLoadError(boolean state) {
        // True hides the page and shows the error text and image; false does the opposite. The
        // dialog is dismissed in both cases.
        mSmartView.getWebView().setVisibility(state ? View.GONE : View.VISIBLE);
        mSmartView.getErrorTv().setVisibility(state ? View.VISIBLE : View.GONE);
        mSmartView.getErrorImage().setVisibility(state ? View.VISIBLE : View.GONE);
        mSmartView.dismissDialog();
    }

    private void setWebViewChromeClient() {
        mSmartView.getWebView().setWebChromeClient(new WebChromeClient() {

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                onCustomJsAlert(result, message);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("ANDROID_LAB", "TITLE=" + title);
                // The page title is used only when the resource title is empty.
                if (TextUtils.isEmpty(mTitle)) {
                    mSmartView.getTitleView().setText(title);
                }
            }

            // These three overloads are not overrides. They are the hidden methods older WebView
            // versions call for file inputs, and all of them go to the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true commits this code to answering filePathCallback, which
                // chooseFileBack does.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Below that it becomes visible if hidden and shows the
                // value, so 40 gives a visible bar at 40.
                if (newProgress == 100) {
                    mSmartView.getProgressBar().setVisibility(View.INVISIBLE);
                } else {
                    if (mSmartView.getProgressBar().getVisibility() == View.INVISIBLE) {
                        mSmartView.getProgressBar().setVisibility(View.VISIBLE);
                    }
                    mSmartView.getProgressBar().setProgress(newProgress);
                }
                Log.i("BasePresenter", "newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // The callback is stored before the picker launches so that chooseFileBack can find it.
        // The cast requires mContext to be an Activity.
        mSmartView.setUploadMessage(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), MallFragment.FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Same flow for the Uri[] callback. Here the picker intent is wrapped in an explicit
        // ACTION_CHOOSER, and the same Activity cast applies.
        mSmartView.setUploadMessageAndroid5(uploadMsg);
        // create an intent to pick a file
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        target.setType("image/*");
        // create another intent, this one's job is to bring up a chooser
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // put the target intent into the chooser
        chooser.putExtra(Intent.EXTRA_INTENT, target);
        // set title
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        ((Activity) mContext).startActivityForResult(chooser, MallFragment.FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    public void reloadUrl() {
        // The dialog is dismissed through whenLoadError once the reload finishes or fails.
        mSmartView.showDialog();
        mSmartView.getWebView().reload();
    }

    private void setWebViewDownLoadListener() {
        mSmartView.getWebView().setDownloadListener(new DownloadListener() {
            // Each download URL is handed to another app as an ACTION_VIEW intent.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Returns true only when WebView history was used. With payUrl set it returns false even when
     * history exists, telling the caller the back press was not consumed.
     */
    public boolean goBack() {
        if (mSmartView.getWebView().canGoBack()) {
            if(!TextUtils.isEmpty(payUrl)){
                return false;
            }
            mSmartView.getWebView().goBack();

            return true;
        }
        return false;
    }

    public void chooseFileBack(int requestCode, int resultCode, Intent intent) {
        // Each callback is answered once, then cleared so a later result cannot reach it. A cancel
        // or a null intent gives null on the single-URI path and an empty array on the Uri[] path.
        if (requestCode == MallFragment.FILECHOOSER_RESULTCODE) {
            if (null == mSmartView.getUploadMessage())
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mSmartView.getUploadMessage().onReceiveValue(result);
            mSmartView.setUploadMessage(null);
        } else if (requestCode == MallFragment.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mSmartView.getUploadMessageAndroid5())
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                mSmartView.getUploadMessageAndroid5().onReceiveValue(new Uri[]{result});
            } else {
                mSmartView.getUploadMessageAndroid5().onReceiveValue(new Uri[]{});
            }
            mSmartView.setUploadMessageAndroid5(null);
        }

    }
    /**
     * Loads the given URL with no Referer and no dialog. The fragment's broadcast receiver calls
     * it.
     */
    public void loadUrl(String url) {
        mSmartView.getWebView().loadUrl(url);
    }
}
