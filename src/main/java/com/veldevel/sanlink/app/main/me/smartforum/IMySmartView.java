/*
 * Contract between MySmartPresenter and its web page screen. It gives the presenter the WebView,
 * the loading, error and progress widgets, the page URL, the login flag and the account. It also
 * holds the two file-upload callbacks that the presenter stores and reads back.
 */
package com.veldevel.sanlink.app.main.me.smartforum;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

public interface IMySmartView extends ShowToastImpl {


    TextView getTitleView();

    WebView getWebView();

    void showDialog();

    void dismissDialog();

    ImageView getErrorImage();

    TextView getErrorTv();

    void setUrl(String toString);


    /**
     * In MySmartActivity this sets the flag that isNeedLogin returns.
     */
    void setNeedLoad(boolean isNeed);


    String getUrl();

    boolean isNeedLogin();

    void setAccount(String string);

    String getAccount();

    void setUploadMessage(ValueCallback<Uri> uploadMessage);

    void setUploadMessageAndroid5(ValueCallback<Uri[]> uploadMessageAndroid5);

    ValueCallback<Uri> getUploadMessage();

    ValueCallback<Uri[]> getUploadMessageAndroid5();

    void onClose();

    ProgressBar getProgressBar();
}
