/*
 * Shared plumbing for the app's fragments, which implement IBaseView. The handler delivers posted
 * messages to onMessage on the main thread, and onDestroy first drops any still pending so none
 * arrive after the fragment is gone. A single ProgressDialog is created on the first showDialog
 * and reused afterwards. onSuccess closes it, and onFailed closes it and then reports the text.
 * Toasts go through ToastUtil and need an attached activity.
 */
package com.veldevel.sanlink.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;

/**
 * Base of the tab and page fragments. onCreateView reads the saved state (readData), builds the
 * view (initView), then runs initReceiver, initData and initListener.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {

    /**
     * Simple name of the concrete subclass, so every fragment gets its own log tag without
     * declaring one.
     */
    protected final String TAG = getClass().getSimpleName();
    /** Runs on the main thread and hands each message to onMessage. */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };
    /** The fragment's view, for the pop-up windows shown over it. */
    protected View mBaseView;
    private ProgressDialog mLoadingDialog;

    /**
     * The returned view becomes mBaseView, so it must be the fragment's whole root; setTitleText
     * searches below it.
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initReceiver();

    /**
     * Called only when there is saved state, and before initView, so subclasses can restore fields
     * the view depends on.
     */
    protected void readData(Bundle savedInstanceState) {
    }

    protected void saveData(Bundle outState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            readData(savedInstanceState);
        }
        // initView runs first because initReceiver, initData and initListener may use mBaseView or
        // the views found under it.
        mBaseView = initView(inflater, container);
        initReceiver();
        initData();
        initListener();
        return mBaseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    @Override
    public void onDestroy() {
        // Clears every queued message and callback (null matches all), so onMessage never runs on
        // a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * A message sent to handler, on the main thread; fragments that send themselves messages
     * override it.
     */
    public void onMessage(Message msg) {
    }

    public void setTitleText(String title) {
        // Looks the title up on each call; before onCreateView mBaseView is null and the call does
        // nothing, as it does for a layout without header_title_tv.
        TextView titleView = mBaseView == null ? null : (TextView) mBaseView.findViewById(R.id.header_title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void showDialog() {
        // A ProgressDialog needs a live activity as its window context, so nothing is shown while
        // the fragment is detached or its activity is closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Built once and reused; the message is fixed to qh_loading, and setCancelable is never
        // called, so the back key can dismiss it (the Dialog default).
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage(getString(R.string.qh_loading));
        }
        mLoadingDialog.show();
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    /**
     * Unlike showMsg, this shows the toast even when the fragment is hidden, needing only an
     * attached activity and non-empty text.
     */
    public void showToast(String msg) {
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(getActivity(), msg);
        }
    }

    @Override
    public void showMsg(String msg) {
        // isVisible() keeps hidden or detached fragments, such as tabs not on screen, from showing
        // toasts.
        if (getActivity() != null && isVisible() && !TextUtils.isEmpty(msg)) {
            ToastUtil.show(getActivity(), msg);
        }
    }

    @Override
    public void onSuccess() {
        dismissDialog();
    }

    @Override
    public void onFailed(String msg) {
        dismissDialog();
        // Uses showMsg, so a failure reported to a hidden fragment closes its dialog without any
        // toast.
        showMsg(msg);
    }

    @Override
    public void onFailed(int code) {
        // code is used as a string resource id; getString throws Resources.NotFoundException for
        // an id that is not a string resource.
        onFailed(getString(code));
    }
}
