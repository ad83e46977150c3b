/*
 * Shows one app's details from the launching intent's "mydata" bundle and tracks its install and
 * download status on the current device through HotAppDetailPresenter. The presenter sends each
 * request and first records its sequence number here through setSEQ. Replies arrive as local
 * broadcasts, and the receiver drops any whose sequence number is not the latest. Matching replies
 * are posted to mHandler, which runs on the main thread and updates the two buttons and the
 * toasts. The presenter's timer and the swipe gesture both query the status again, so the status
 * branch runs repeatedly while the screen is open, and isFirst limits most toasts to the first
 * reply.
 */
package com.veldevel.sanlink.app.main.life.hotapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.GlideApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 应用详情
 */
public class HotAppDetailActivity extends BaseActivity implements View.OnClickListener, IHotAppDetailView {

    private static final String TAG = "-->HotAppDetailActivity";
    private HotAppDetailPresenter mPresenter;
    private Context mContext;
    /**
     * Each status branch in mHandler shows one of these buttons and hides the other. Only
     * btnEnable has a click listener, and the presenter reads its label to decide what a click
     * means.
     */
    private Button btnEnable, btnUnable;
    private TextView appTitle, appName, appType, appSize, appVersion, appDescribe, appRank, appLoadCount;
    private ImageView appLogo, appBack;
    /**
     * Message code that stops the swipe spinner. It shares mHandler with codes taken from response
     * commands, so it must differ from every other case label in the handler.
     */
    private final int REFRESH = 555;
    private String packageName;
    /**
     * Sequence number of the latest request sent by the presenter. Broadcasts that carry any other
     * value are ignored, so a late reply to an older request cannot overwrite newer state.
     */
    private long mGetDeviceStatusSeq;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays false until the first status reply has been parsed. After that, the periodic queries
     * update the buttons without repeating most toasts.
     */
    private boolean isFirst = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hot_app_detail);

        btnEnable = (Button) findViewById(R.id.app_download);
        btnUnable = (Button) findViewById(R.id.app_download_1);
        appTitle = (TextView) findViewById(R.id.header_title_tv);
        appName = (TextView) findViewById(R.id.app_name);
        appType = (TextView) findViewById(R.id.app_type);
        appSize = (TextView) findViewById(R.id.app_size);
        appVersion = (TextView) findViewById(R.id.app_version);
        appDescribe = (TextView) findViewById(R.id.app_brief);
        appRank = (TextView) findViewById(R.id.app_average);
        appLoadCount = (TextView) findViewById(R.id.app_down_count);
        appLogo = (ImageView) findViewById(R.id.app_image);
        appBack = (ImageView) findViewById(R.id.header_back);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.market_refresh_layout);

        appTitle.setVisibility(View.VISIBLE);
        appTitle.setText(getString(R.string.smartlife_app_detail));

        // initReceiver and the receiver's error lookups use mContext, so it must be set before the
        // receiver is registered.
        mContext = this;
    }

    @Override
    protected void initListener() {
        btnEnable.setOnClickListener(this);
        appBack.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends a fresh status query. The spinner is not stopped here but by the REFRESH
                // message posted 1500 ms after the next status reply.
                mPresenter.doRefresh();
            }
        });
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The actions are command numbers written as strings. The handler switches on the same
        // numbers, taken from response.getCmd().
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(52));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // The seq test guards both branches. A response whose seq differs from
            // mGetDeviceStatusSeq matches neither branch and is dropped.
            if (String.valueOf(26).equals(action) && mGetDeviceStatusSeq == response.getSeq()) {
                dismissDialog();
                // Nothing is posted on failure. With no payload the error is always toasted; with
                // a SettingParams payload only types 1050700 and 1050701 toast, and any other type
                // fails silently.
                if (!(response.getResult() == 0)) {// not success(failed)
                    if (response.getObj() == null) {
                        showToast(ErrorMsgManager.getString(mContext, response.getResult()));
                    } else {
                        switch (((SettingParams) response.getObj()).getType()) {
                            case 1050700:
                            case 1050701:
                                showToast(ErrorMsgManager.getString(mContext, response.getResult()));
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                // A success with no payload has no status to show, so the handler is not called.
                if (response.getObj() == null) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.what = response.getCmd();
                msg.obj = response.getObj();
                // Any pending message with the same code is removed before the 100 ms delayed
                // send. A burst of replies therefore collapses into the latest one.
                mHandler.removeMessages(response.getCmd());
                mHandler.sendMessageDelayed(msg, 100);
                Log.i("0413", "cmd:" + response.getCmd());
            } else if (String.valueOf(52).equals(action) && mGetDeviceStatusSeq == response.getSeq()) {
                dismissDialog();
                if (!(response.getResult() == 0)) {
                    showToast(ErrorMsgManager.getString(mContext, response.getResult()));
                    return;
                }
                // msg.obj is left empty because the handler's 52 branch needs no payload and only
                // opens the password dialog.
                Message msg = mHandler.obtainMessage();
                msg.what = response.getCmd();
                mHandler.removeMessages(response.getCmd());
                mHandler.sendMessageDelayed(msg, 100);
                Log.i("0413", "cmd:" + response.getCmd());
            }
        }
    };
    /**
     * The handler is created with the activity on the main thread, so the view updates in
     * handleMessage need no further posting.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 26://获取应用信息
                    SettingParams setParams = (SettingParams) msg.obj;
                    if (setParams != null) {
                        String params = setParams.getParams();
                        Log.i("0505", "params:" + params);
                        try {
                            JSONObject json = new JSONObject(params);
                            // A missing "result" defaults to -7 and takes the error branch. A
                            // missing "install" defaults to -1, the same as an explicit -1, and
                            // that branch toasts on every reply whatever isFirst holds. Install
                            // values other than 1 to 5 and -1 leave both buttons unchanged. For
                            // example, a success result with "install":3 hides btnEnable and shows
                            // btnUnable labelled with status5.
                            if (json.optInt("result", -7) == LifeConstant.CMD_RET_SUCCESS) {
                                int install = json.optInt("install", -1);
                                if (install == 1) {//未安装
                                    btnEnable.setVisibility(View.VISIBLE);
                                    btnUnable.setVisibility(View.GONE);
                                    if (!isFirst) {
                                        showToast(getString(R.string.smartlife_app_install_status1));
                                    }

                                }
                                if (install == 2) {//安装失败
                                    btnEnable.setVisibility(View.GONE);
                                    btnUnable.setVisibility(View.VISIBLE);
                                    btnUnable.setText(R.string.smartlife_app_install_status4);
                                    if (!isFirst) {
                                        showToast(getString(R.string.smartlife_app_install_status2));
                                    }
                                }
                                if (install == 3) {//安装中
                                    btnEnable.setVisibility(View.GONE);
                                    btnUnable.setVisibility(View.VISIBLE);
                                    btnUnable.setText(R.string.smartlife_app_install_status5);
                                    if (!isFirst) {
                                        showToast(getString(R.string.smartlife_app_install_status3));
                                    }
                                }
                                if (install == 4) {//下载错误
                                    btnEnable.setVisibility(View.GONE);
                                    btnUnable.setVisibility(View.VISIBLE);
                                    btnUnable.setText(R.string.smartlife_app_install_status6);
                                    if (!isFirst) {
                                        showToast(getString(R.string.smartlife_app_install_status6));
                                    }
                                }

                                // For 5 the label is set only on the first reply, so later polls
                                // keep whatever text btnUnable already has.
                                if (install == 5) {//下载成功,点击下载
                                    btnEnable.setVisibility(View.GONE);
                                    btnUnable.setVisibility(View.VISIBLE);
                                    if (!isFirst) {
                                        btnUnable.setText(R.string.smartlife_download_app_status_1);
                                    }
                                }

                                if (install == -1) {//安装状态
                                    btnEnable.setVisibility(View.VISIBLE);
                                    btnUnable.setVisibility(View.GONE);
                                    btnEnable.setText(getString(R.string.smartlife_download_app_status_1));
                                    showToast(getString(R.string.smartlife_download_app_cmd_send_success));

                                }
                                // isFirst is set only when the JSON parsed. A JSONException skips
                                // this line, so the next reply can still toast.
                                isFirst = true;
                            } else {
                                btnEnable.setVisibility(View.GONE);
                                btnUnable.setVisibility(View.VISIBLE);
                                if (!isFirst) {
                                    showToast(getString(R.string.smartlife_app_market_get_app_download_status_error));
                                }
                                isFirst = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted after every 26 reply, even when the payload is null or fails to
                    // parse, so the swipe spinner stops 1500 ms later in each case.
                    mHandler.sendEmptyMessageDelayed(REFRESH, 1500);
                    break;
                case 52://下载应用
                    // Reached only after a successful 52 reply. The dialog it opens sends the
                    // download command once the entered password matches.
                    mPresenter.downloadApp();
                    break;
                case LifeConstant.PAGE_UPDATE:
                    dismissDialog();
                    showToast((String) msg.obj);
                    break;
                case REFRESH:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The loading dialog is closed by the first matching broadcast, or by the presenter
        // through closeDialog when no device is found.
        showDialog();
        Bundle bundle = getIntent().getBundleExtra("mydata");
        if (bundle != null) {
            packageName = bundle.getString("package");
            String size = bundle.getString("size");
            String name = bundle.getString("name");
            String type = bundle.getString("type");
            String version = bundle.getString("version");
            String brief = bundle.getString("brief");
            String downloadCount = bundle.getString("downloadCount");
            String average = bundle.getString("average");
            String appLogoUrl = bundle.getString("appLogoUrl");
            // With no URL the ImageView keeps its layout default. With a URL, the placeholder
            // shows until Glide loads the image.
            if(!TextUtils.isEmpty(appLogoUrl)) {
                GlideApp.with(this).load(appLogoUrl).placeholder(R.mipmap.default_icon).into(appLogo);
            }
            appName.setText(name);
            appType.setText(getString(R.string.smart_life_recent_use_title));
            appSize.setText(size);
            appVersion.setText(version);
            appDescribe.setText(brief);
            // The rank shows its first three characters, so "4.56" becomes "4.5". Null or shorter
            // text such as "5" shows the no-rating string instead.
            appRank.setText(average!= null && average.length()>=3?average.substring(0,3):getString(R.string.smartlife_app_no_average));
            appLoadCount.setText(downloadCount);
        }

        // The presenter is created last because its constructor sends the first status query at
        // once, and that query reads packageName through getViewPackageName.
        mPresenter = new HotAppDetailPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.app_download:
                mPresenter.downloadClick();
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    /**
     * 设置SEQ
     */
    @Override
    public void setSEQ(long SEQ) {
        // The presenter calls this before each request is sent, in some cases from its IO thread,
        // so that the receiver can match the reply.
        mGetDeviceStatusSeq = SEQ;
    }

    /**
     * 发送handler
     */
    @Override
    public void sendHandler(Message msg) {
        // Posts the message with no delay. A message whose what is LifeConstant.PAGE_UPDATE must
        // carry a String in obj, because the handler casts it for the toast.
        mHandler.sendMessage(msg);
    }

    @Override
    public String getViewPackageName() {
        return packageName;
    }

    @Override
    public Button getBtnEnable() {
        return btnEnable;
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The timer is stopped first so that its thread stops sending refresh requests before
            // the presenter is closed.
            mPresenter.stopTimer();
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        // Pending delayed messages, such as status updates and REFRESH, are dropped so none of
        // them runs against the destroyed screen. The handler is set to null only after the
        // receiver is unregistered, so no broadcast can reach it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
