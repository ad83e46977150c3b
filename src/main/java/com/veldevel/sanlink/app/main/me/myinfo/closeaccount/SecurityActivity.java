/*
 * Verification screen shown after the reasons are chosen. It receives the JSON request built
 * earlier as the "params" extra and collects a password and an SMS code before the account is
 * closed. A SecurityPresenter does the work: the activity reports input changes to checkInput,
 * forwards the send, switch and logout taps, and exposes its fields and buttons through
 * ISecurityView. A 60-second SmsCodeTimer runs on the send button after a code is requested.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class SecurityActivity extends BaseActivity implements View.OnClickListener, ISecurityView {
    private SecurityPresenter presenter;
    private SecurityPresenter.SmsCodeTimer mTimer;
    private EditText mPassword;
    private TextView mTelTextTv;
    private TextView mChangeTv;
    private EditText mCode;
    private Button mSendBtn;
    private Button mLogoutBtn;
    private boolean isTel = true;

    /**
     * The params string travels as the "params" extra, and presenter.onInit is later given this
     * intent.
     */
    public static void startActivity(Context context, String param) {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra("params", param);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_security);
        mPassword = (EditText) findViewById(R.id.password_et);
        mTelTextTv = (TextView) findViewById(R.id.tel_text_tv);
        mChangeTv = (TextView) findViewById(R.id.change_tv);
        mCode = (EditText) findViewById(R.id.code_et);
        mSendBtn = (Button) findViewById(R.id.sendBtn);
        mLogoutBtn = (Button) findViewById(R.id.logoutBtn);

        // Setting the typeface in code keeps the password and code fields in sans-serif, since
        // password input types otherwise draw in monospace.
        mPassword.setTypeface(Typeface.SANS_SERIF);
        mCode.setTypeface(Typeface.SANS_SERIF);
        mCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the soft keyboard or a hardware Enter key in the code field runs the
                // same logout step as the button. The event is null for plain IME actions, hence
                // the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    presenter.onLogout();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mSendBtn.setOnClickListener(this);
        mChangeTv.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        // Every edit of the password or the code re-runs checkInput so the presenter re-evaluates
        // the input.
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkInput();
            }
        });
        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkInput();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onInit gets the launching intent here, and again each time the switch text is tapped.
        presenter = new SecurityPresenter(this, this);
        presenter.onInit(getIntent());
        setTitleText(R.string.user_close_account);
    }

    @Override
    public void setButtonEnable(boolean isEnable) {
        if (mSendBtn != null) {
            mSendBtn.setEnabled(isEnable);
        }
    }

    @Override
    public void setLogoutEnable(boolean isEnable) {
        if (mLogoutBtn != null) {
            mLogoutBtn.setEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_tv:
                // isTel flips on every tap before onInit runs again.
                isTel = !isTel;
                presenter.onInit(getIntent());
                break;
            case R.id.sendBtn:
                // Any running countdown is finished before a new code is requested.
                if (mTimer != null) {
                    mTimer.onFinish();
                }
                presenter.getCodeIdentify();
                break;
            case R.id.logoutBtn:
                presenter.onLogout();
                break;
        }
    }

    @Override
    public TextView getTelView() {
        return mTelTextTv;
    }

    @Override
    public String getPassword() {
        return mPassword != null ? mPassword.getText().toString() : null;
    }

    @Override
    public String getCode() {
        return mCode != null ? mCode.getText().toString() : null;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoadding() {
        super.dismissDialog();
    }


    @Override
    public void startTimer() {
        // A total of 60 * 1000 ms with a 1000 ms tick gives 60 ticks bound to the send button;
        // each call replaces the previous timer reference.
        mTimer = new SecurityPresenter.SmsCodeTimer(60 * 1000, 1000, mSendBtn);
        mTimer.start();
    }

    @Override
    public void closeTimer() {
        if (mTimer != null) {
            // onFinish is called directly before cancel so the finish handling still runs when the
            // countdown is stopped early.
            mTimer.onFinish();
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it does not keep ticking against views of a destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
