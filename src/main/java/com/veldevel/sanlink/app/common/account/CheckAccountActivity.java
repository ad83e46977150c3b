/*
 * Runs the first registration step: the user types an account name, CheckAccountPresenter
 * validates it and asks the server whether it is free, and a zero result opens ForgotPwdActivity
 * in register mode. The presenter reaches this screen only through the ICheckAccountView methods,
 * reading the field with getAccount and toggling the button with setCheckEnable. When the register
 * screen returns RESULT_OK this screen finishes too, so a completed registration does not return
 * to the check step; the protocol link only opens a local HTML page.
 */
package com.veldevel.sanlink.app.common.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.lib.util.AppUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.forgot.ForgotPwdActivity;
import com.veldevel.sanlink.app.common.web.WebViewActivity;
import com.veldevel.sanlink.view.BanEmojiEditText;

public class CheckAccountActivity extends BaseActivity implements View.OnClickListener, ICheckAccountView {

    private final static String TAG = "CheckAccountActivity";

    /**
     * Request code matched in onActivityResult to recognise the result of the register screen
     * started from onSuccess.
     */
    public final static int REQUEST_REGISTER = 1;

    private CheckAccountPresenter mPresenter;
    private BanEmojiEditText mAccountEt;
    private Button mAccountBtn;
    private TextView mProtocolView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_check_account);
        mAccountEt = (BanEmojiEditText) findViewById(R.id.check_account_et);
        mAccountBtn = (Button) findViewById(R.id.check_account_btn);
        mProtocolView = (TextView) findViewById(R.id.check_protocol_tv);
    }

    @Override
    protected void initListener() {
        mAccountBtn.setOnClickListener(this);
        mProtocolView.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.qh_register);
        mPresenter = new CheckAccountPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_account_btn://检测账号是否注册
                // checkAccount may call onFailed straight away, without any network call, when the
                // input fails validation.
                showDialog();
                mPresenter.checkAccount();
                break;
            case R.id.check_protocol_tv://查看协议
                String url;
                // Chinese locales get protocol_zh.html and any other locale protocol_en.html, both
                // from the app's assets.
                if (AppUtil.isChinese(this)) {
                    url = "file:///android_asset/protocol_zh.html";//本地网址
                } else {
                    url = "file:///android_asset/protocol_en.html";
                }
                WebViewActivity.startActivity(this, getString(R.string.qh_qlink_user_protocol), url);
                break;
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        ForgotPwdActivity.startActivityForResult(this, getAccount(), ForgotPwdActivity.TYPE_REGISTER, REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                // Only a successful register result closes this screen; cancelling returns the
                // user here to try another account.
                finish();
            }
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setCheckEnable(boolean enable) {
        mAccountBtn.setEnabled(enable);
    }

    @Override
    public String getAccount() {
        return mAccountEt.getText().toString();
    }

    @Override
    protected void onDestroy() {
        mPresenter.close();
        super.onDestroy();
    }
}
