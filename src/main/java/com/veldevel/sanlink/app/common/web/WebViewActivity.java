/*
 * Opens a web page inside the app under a header of a back arrow and a title. startActivity packs
 * the title and address into the intent. initView builds the header and the WebView in code.
 * initData uses that WebView, so it must run after initView; it sets the WebView up and loads the
 * address. Web links stay in the WebView while other schemes go to whichever app handles them, and
 * back steps through the page history before the screen closes.
 */
package com.veldevel.sanlink.app.common.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

/**
 * Shows a web page in the app: the "title" extra over the page at the "url" extra. Links open
 * inside it, the back key goes back a page first, and a page with no title given shows its own.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    private WebView mWebView;
    private String mTitle;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context that is not an
     * Activity, such as a service or the application, so the flag is added only then.
     */
    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.WHITE);
        TextView back = new TextView(this);
        back.setId(R.id.header_back);
        back.setText("<");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        back.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        back.setPadding(ScreenUtil.dip2px(16), 0, ScreenUtil.dip2px(16), 0);
        header.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtil.dip2px(48)));
        TextView title = new TextView(this);
        title.setId(R.id.header_title_tv);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        // Width 0 with weight 1 gives the title all the width left after the back arrow, and a
        // long title ends in an ellipsis.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(header);

        mWebView = new WebView(this);
        // Height 0 with weight 1 lets the WebView fill everything below the header.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // A null title extra shows as empty text, but mTitle itself stays null, which the title
        // callback below treats like empty.
        setTitleText(mTitle == null ? "" : mTitle);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https links itself; any other
                // scheme goes to the system as a view intent, and returning true keeps the WebView
                // from loading it.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException ignored) {
                    // No app handles the scheme: the page stays.
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title shows only when no title extra was given, whether null or
                // empty.
                if (TextUtils.isEmpty(mTitle)) {
                    setTitleText(title);
                }
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a url extra nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void onBack(View view) {
        // Steps back through the page history first; the screen closes only when there is no page
        // to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same history logic as the header arrow; onBack
        // never reads its view, so null is accepted.
        onBack(null);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
