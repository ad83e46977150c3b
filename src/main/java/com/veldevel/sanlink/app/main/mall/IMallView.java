/*
 * The screen contract the mall presenter works through. It exposes the web page's widgets and a
 * busy dialog. It also stores the load URL, the login flag, the account and any pending
 * file-upload callbacks for the presenter to read back.
 */
package com.veldevel.sanlink.app.main.mall;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

public interface IMallView extends ShowToastImpl {
	TextView getTitleView();

	void showDialog();

	void dismissDialog();

	ImageView getErrorImage();

	TextView getErrorTv();

	void setUrl(String url);

	void setNeedLoad(boolean isNeedLoad);

	String getUrl();

	boolean isNeedLogin();

	void setAccount(String account);

	String getAccount();

	/**
	 * Holds the single-URI picker callback until chooseFileBack answers it. The Uri[] pair below
	 * serves the onShowFileChooser path.
	 */
	void setUploadMessage(ValueCallback<Uri> uploadMessage);

	void setUploadMessageAndroid5(ValueCallback<Uri[]> uploadMessage);

	ValueCallback<Uri> getUploadMessage();

	ValueCallback<Uri[]> getUploadMessageAndroid5();

	WebView getWebView();

	ProgressBar getProgressBar();

	void onClose();
}
