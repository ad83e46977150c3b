/*
 * Hosts the mall page in a WebView and serves as the passive view behind MallPresenter. initView
 * builds and configures the widgets, and initData sets the start URL before the presenter wires
 * its clients and loads it. Clicks and a local broadcast carrying a URL are routed back into the
 * presenter. Page state lives in plain fields that the presenter sets and reads through the
 * IMallView getters and setters. The receiver registered in initReceiver is unregistered in
 * onDestroy.
 */
package com.veldevel.sanlink.app.main.mall;

import com.veldevel.sanlink.util.ServerHost;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;

public class MallFragment extends BaseFragment implements View.OnClickListener, IMallView {
	/**
	 * This handler is static, so it is shared by every instance. onDestroy removes everything
	 * queued on it, not just this fragment's messages.
	 */
	public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();
	private MallPresenter mPresenter;
	private WebView mWebView;

	private TextView titleView;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * The presenter passes these request codes to startActivityForResult. chooseFileBack matches
	 * them to pick which stored callback gets the result.
	 */
	public static final int FILECHOOSER_RESULTCODE = 301;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 302;
	private ValueCallback<Uri[]> mUploadMessageAndroid5;

	/**
	 * Written through setNeedLoad. When true, the presenter's loadUrl logs in before loading the
	 * page.
	 */
	private boolean mIsNeedLogin;
	private String mLoadUrl;
	private String mAccount;

	private ProgressBar progressBar;
	private TextView rightTv;

	private ImageView mErrorImage;

	private TextView mErrorTv;

	@Override
    public void show(String msg) {
        super.showMsg(msg);
    }

	@Override
	public TextView getTitleView() {
		return titleView;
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
	public void setUrl(String url) {
		this.mLoadUrl = url;
	}

	@Override
	public void setNeedLoad(boolean isNeedLoad) {
		// The parameter is stored as the login flag that isNeedLogin returns. The presenter's
		// readIntent sets it to false.
		this.mIsNeedLogin = isNeedLoad;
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
	public void setAccount(String id) {
		this.mAccount = id;
	}

	@Override
	public String getAccount() {
		return mAccount;
	}

	@Override
	public void setUploadMessage(ValueCallback<Uri> m) {
		this.mUploadMessage = m;
	}

	@Override
	public void setUploadMessageAndroid5(ValueCallback<Uri[]> m) {
		this.mUploadMessageAndroid5 = m;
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
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.fragment_mall, container, false);
		titleView = (TextView) root.findViewById(R.id.header_title_tv);
		mErrorImage = (ImageView) root.findViewById(R.id.weberror);
		mErrorTv = (TextView) root.findViewById(R.id.error_message);
		mWebView = (WebView) root.findViewById(R.id.forum_webview);
		rightTv = (TextView) root.findViewById(R.id.header_right);
		// JavaScript must be on for the page's scripts and for the presenter's javascript: URL
		// injection. Wide viewport together with overview mode fits the page's width to the
		// screen.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		ImageView backView = (ImageView) root.findViewById(R.id.header_back);
		progressBar = (ProgressBar) root.findViewById(R.id.progress);
		backView.setVisibility(View.GONE);
		// Stops parent views from intercepting the gesture, so the WebView keeps its scroll.
		// Returning false still lets the WebView handle the event itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView webView = (WebView) v;
				webView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Turns the right header text into a home button; onClick sends it to loadHomeUrl.
		rightTv.setText(R.string.mycenter_my_shpping_home);
		rightTv.setVisibility(View.VISIBLE);
		return root;
	}

	@Override
	protected void initListener() {
		mErrorTv.setOnClickListener(this);
		mErrorImage.setOnClickListener(this);
		rightTv.setOnClickListener(this);
	}

	@Override
	protected void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.qhcloud.qlink.send.taobao");
		// LocalBroadcastManager delivers only broadcasts sent inside this process. The matching
		// unregister happens in onDestroy.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalMainReceiver, filter);
	}

	@Override
	protected void initData() {
		setTitleText(getString(R.string.mall));
		mPresenter = new MallPresenter(getContext(), this);
		// The URL must be set before doInit, because doInit's load reads it back through getUrl.
		setUrl(ServerHost.of("http://shop.vendor.example"));
		mPresenter.doInit();
	}

	@Override
	protected void readData(Bundle bundle) {

	}

	@Override
	protected void saveData(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The error text and the error image both reload the current page. The header button goes
		// back to the start URL.
		switch (id) {
			case R.id.error_message:
				mPresenter.reloadUrl();
				break;
			case R.id.header_right:
				mPresenter.loadHomeUrl();
				break;
			case R.id.weberror:
				mPresenter.reloadUrl();
				break;
		}

	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			System.gc();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before unregistering; both cleanups happen after super.onDestroy.
		INTERNAL_HANDLER.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalMainReceiver);
	}

	private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored. TextUtils.isEmpty is true for both a null and an empty
			// "url" extra, so neither of those reaches the presenter.
			if ("com.qhcloud.qlink.send.taobao".equals(intent.getAction())) {
				String url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)){
					mPresenter.loadUrl(url);
				}

			}
		}
	};

	/**
	 * Empty, so the presenter's qlink handling only stops the navigation and closes nothing.
	 */
	@Override
	public void onClose() {
	}

	private static class InternalHandler extends Handler {

	}
}
