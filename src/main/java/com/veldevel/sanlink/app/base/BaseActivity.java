package com.veldevel.sanlink.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;

/**
 * Base of every screen. onCreate runs initView (which sets the content view), initData,
 * initListener and initReceiver in that order. A layout that includes the shared header gets its
 * title (header_title_tv), back button (header_back_iv, header_back) and tip row (tip_layout) wired.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    protected View mTipLayout;
    private TextView mTitleTextView;
    private ProgressDialog mLoadingDialog;
    private boolean isVisible;

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();

    protected abstract void initReceiver();

    protected abstract void saveData(Bundle outState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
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
        initData(savedInstanceState);
        initListener();
        initReceiver();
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
        dismissDialog();
        super.onDestroy();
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
        dismissDialog();
        showToast(getString(code));
    }
}
