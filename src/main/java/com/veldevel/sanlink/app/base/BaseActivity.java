package com.veldevel.sanlink.app.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.LifeConstant;

/**
 * Base of every screen. onCreate runs initView (which sets the content view), initReceiver,
 * initData and initListener in that order. A layout that includes the shared header gets its
 * title (header_title_tv), back button (header_back_iv, header_back) and tip row (tip_layout) wired.
 * Every screen finishes on the local broadcast "com.qhcloud.lib.app.finish".
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    protected View mTipLayout;
    /** The screen's content view, for the pop-up windows shown over it. */
    protected View mBaseView;
    /** Runs on the main thread and hands each message to onMessage. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };
    private TextView mTitleTextView;
    private ProgressDialog mLoadingDialog;
    private boolean isVisible;
    private boolean mCanCancelToast = true;
    private boolean mCanCancelDialog = true;
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    protected abstract void initReceiver();

    protected abstract void saveData(Bundle outState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mBaseView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mTitleTextView = (TextView) findViewById(R.id.header_title_tv);
        mTipLayout = findViewById(R.id.tip_layout);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        };
        for (int id : new int[]{R.id.header_back_iv, R.id.header_back}) {
            View backView = findViewById(id);
            if (backView != null) {
                backView.setOnClickListener(back);
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, new IntentFilter("com.qhcloud.lib.app.finish"));
        initReceiver();
        initData(savedInstanceState);
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissDialog();
        if (mCanCancelToast) {
            ToastUtil.cancelToast();
        }
        super.onDestroy();
    }

    /**
     * Whether a toast still showing is taken away when the screen closes (the default); a screen
     * that closes right after its message keeps it with false.
     */
    public void setCanCancelToast(boolean canCancelToast) {
        mCanCancelToast = canCancelToast;
    }

    /**
     * Whether the back key dismisses the loading dialog (the default).
     */
    public void setIsCanCancelDialog(boolean canCancelDialog) {
        mCanCancelDialog = canCancelDialog;
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(canCancelDialog);
        }
    }

    /**
     * A message sent to handler, on the main thread; screens that send themselves messages
     * override it, or the two hooks it hands them on to: Refresh for LifeConstant.PAGE_UPDATE,
     * updateTimePos for the others.
     */
    public void onMessage(Message msg) {
        if (msg.what == LifeConstant.PAGE_UPDATE) {
            Refresh();
        } else {
            updateTimePos(msg);
        }
    }

    public void Refresh() {
    }

    public void updateTimePos(Message msg) {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void onBack(View view) {
        finish();
    }

    public TextView getTitleView() {
        return mTitleTextView;
    }

    public void setTitleText(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * Whether the screen is in the foreground (between onResume and onPause).
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Whether messages are shown as toasts: only while the screen is in the foreground.
     */
    public boolean showToast() {
        return isVisible();
    }

    public void showToast(String msg) {
        if (showToast() && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(this, msg);
        }
    }

    public void showDialog() {
        showDialog(getString(R.string.qh_loading));
    }

    public void showDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(mCanCancelDialog);
        }
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.show();
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showMsg(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showMsg(String msg) {
        showToast(msg);
    }

    @Override
    public void onSuccess() {
        dismissDialog();
    }

    @Override
    public void onFailed(String msg) {
        dismissDialog();
        showToast(msg);
    }

    @Override
    public void onFailed(int code) {
        onFailed(getString(code));
    }
}
