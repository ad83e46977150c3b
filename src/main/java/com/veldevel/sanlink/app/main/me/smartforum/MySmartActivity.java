/*
 * Hosts a web page in a WebView and leaves loading, reloading, back navigation and file uploads to
 * MySmartPresenter, exposing its widgets and state through IMySmartView. The presenter is created
 * in initData and fed the launch intent, and taps on the error image or text ask it to reload. The
 * page also reloads on each resume, except the first one and the one right after a file chooser
 * result. The mSkipNextReload flag tracks those two cases.
 */
package com.veldevel.sanlink.app.main.me.smartforum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class MySmartActivity extends BaseActivity implements View.OnClickListener, IMySmartView {
    private ImageView mErrorImage;
    private TextView mErrorTv;
    private WebView mWebView;
    private String mLoadUrl;
    private boolean mIsNeedLogin;
    private MySmartPresenter mPresenter;
    private ProgressBar progressBar;

    private String mAccount;
    /**
     * Starts true so the first onResume after creation does not reload; onActivityResult sets it
     * again for file chooser results.
     */
    private boolean mSkipNextReload = true;
    /* upload */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Both upload callbacks are stored and read back by the presenter through IMySmartView; one
     * delivers a single Uri, the other a Uri array.
     */
    private ValueCallback<Uri[]> mUploadMessageAndroid5;
    /**
     * Request codes that mark a file chooser result in onActivityResult.
     */
    public final static int FILECHOOSER_RESULTCODE = 301;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 302;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_mysmart);
        mErrorImage = (ImageView) findViewById(R.id.weberror);
        mErrorTv = (TextView) findViewById(R.id.error_message);
        mWebView = (WebView) findViewById(R.id.forum_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Scripts run and the application cache is off. Wide viewport with overview mode lets the
        // page be scaled to fit the screen width.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        ImageView back = (ImageView) findViewById(R.id.header_back);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The header back arrow is shown as a close icon.
        back.setImageResource(R.mipmap.close_icon_white);

        // 阻止父布局拦截WebView的触摸事件
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the WebView's own handling, so scrolling
                // inside the page still works.
                return false;
            }
        });


    }

    @Override
    protected void initListener() {
        mErrorTv.setOnClickListener(this);
        mErrorImage.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle intent) {
        mPresenter = new MySmartPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public TextView getTitleView() {
        return super.getTitleView();
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public ImageView getErrorImage() {
        return mErrorImage;
    }

    @Override
    public TextView getErrorTv() {
        return mErrorTv;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.weberror:
            case R.id.error_message:
                // Both error widgets trigger the same reload.
                mPresenter.reloadUrl();
                break;
        }
    }

    @Override
    public void show(String info) {
        super.showMsg(info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPresenter is created in initData, so it is null until then. Once it exists, the page
        // reloads when the activity resumes, except on first start and after the file chooser returns.
        if (mPresenter != null && !mSkipNextReload) {
            mPresenter.reloadUrl();
        }
        // Cleared on every resume, so a skip covers only the one resume right after it was set.
        mSkipNextReload = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回键，若网页有返回网页的操作直接回退网页操作，如果没有，则直接退出该Activity
        if ((mWebView.canGoBack()) && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When goBack returns false, the key falls through to the default handling below.
            if (mPresenter.goBack())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setUrl(String string) {
        mLoadUrl = string;
    }

    @Override
    public void setNeedLoad(boolean isNeed) {
        mIsNeedLogin = isNeed;
    }


    @Override
    public String getUrl() {
        return mLoadUrl;
    }

    @Override
    public boolean isNeedLogin() {
        return mIsNeedLogin;
    }

    @Override
    public void setAccount(String string) {
        mAccount = string;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    @Override
    public void setUploadMessageAndroid5(ValueCallback<Uri[]> uploadMessageAndroid5) {
        mUploadMessageAndroid5 = uploadMessageAndroid5;
    }

    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessageAndroid5() {
        return mUploadMessageAndroid5;
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onDestroy() {

        if (mWebView != null) {
            // The WebView is destroyed before the activity's own teardown and the reference
            // dropped.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE || requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // Android delivers onActivityResult before onResume, so the resume that follows a
            // chooser result skips the reload.
            mSkipNextReload = true;
        }
        // Every result, including other request codes, is passed on to the presenter.
        mPresenter.chooseFileBack(requestCode, resultCode, data);
    }
}
