/*
 * Logs a user in with a phone number and an SMS code. Taps go to AuthLoginPresenter: getSmsCode
 * requests a code and, on success, calls startTimer to count down the resend button, while the
 * login button sends a request whose answer arrives later as a local broadcast that mAuthReceiver
 * hands back to the presenter. The presenter fills the country and saved phone number through
 * setCountry and setUser when it is created, and CountryActivity can change the country. The
 * receiver is registered in initReceiver and removed in onDestroy along with the timer and
 * presenter.
 */
package com.veldevel.sanlink.app.common.account.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.view.BanEmojiEditText;

import java.util.Locale;

/**
 * Des：用户登录
 */
public class AuthLoginActivity extends BaseActivity implements View.OnClickListener, IAuthLoginView {

    private final static String TAG = "AuthLoginActivity";
    private final static int REQUEST_COUNTRY = 1;
    private Button mCodeBtn;
    private TextView mCountryTv;
    private Button mLoginBtn;
    private BanEmojiEditText mUserEt;
    private BanEmojiEditText mCodeEt;

    private AuthLoginPresenter mPresenter;
    private Country mCountry;

    /**
     * Set only by startTimer, so it stays null until a code has been sent successfully.
     */
    private AuthLoginPresenter.SmsCodeTimer mTimer;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AuthLoginActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auth_login);
        mCountryTv = (TextView) findViewById(R.id.auth_login_country_tv);
        mUserEt = (BanEmojiEditText) findViewById(R.id.auth_login_user_et);
        mCodeEt = (BanEmojiEditText) findViewById(R.id.auth_login_code_et);
        mCodeBtn = (Button) findViewById(R.id.auth_login_code_btn);
        mLoginBtn = (Button) findViewById(R.id.auth_login_btn);
    }

    @Override
    protected void initListener() {
        mCodeBtn.setOnClickListener(this);
        mCountryTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mUserEt.addTextChangedListener(mTextWatcher);
        mCodeEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Same action string that onReceive checks; the two must change together.
        filter.addAction("com.qhcloud.qlink.login.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.qh_auth_code_login);
        mPresenter = new AuthLoginPresenter(this, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auth_login_code_btn:
                // Runs the previous timer's onFinish to restore the button label and enabled state
                // before a new request.
                if (mTimer != null ) mTimer.onFinish();
                mPresenter.getSmsCode();
                break;
            case R.id.auth_login_country_tv://国家选择
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.auth_login_btn:
                // The dialog stays up while the login request is in flight; the outcome comes back
                // through mAuthReceiver, not as a return value.
                showDialog();
                mPresenter.loginByAuthRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBack(View view) {
        // Neither back path calls super, so back does not close this activity directly; it only
        // sends the local finish broadcast and leaves closing to whatever receives it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.qhcloud.lib.app.finish"));
    }

    @Override
    public void onBackPressed() {
        // Same broadcast as onBack, for the hardware back key.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.qhcloud.lib.app.finish"));
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        startActivity(MainActivity.class);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setCountry(Country country) {
        mCountry = country;
        // A null country is still stored, so getCountry then returns null, but the label keeps its
        // old text. A country named Chile with code 56 is shown as Chile +56.
        if (mCountry != null) {
            mCountryTv.setText(String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode()));
        }
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    public String getUserName() {
        return mUserEt.getText().toString();
    }

    @Override
    public void setUser(String user) {
        mUserEt.setText(user);
    }

    @Override
    public String getSmsCode() {
        return mCodeEt.getText().toString();
    }

    @Override
    public void setSmsCode(String code) {
        mCodeEt.setText(code);
    }

    @Override
    public void setSmsEnable(boolean enable) {
        mCodeBtn.setEnabled(enable);
    }

    @Override
    public void setSmsFocus() {
        mCodeEt.requestFocus();
    }

    @Override
    public void startTimer() {
        // Counts down 60000 ms in 1000 ms ticks on the code button.
        mTimer = new AuthLoginPresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply carrying a non-null country parcelable changes the selection;
        // anything else keeps the current one.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            Country country = data.getParcelableExtra("country");
            if (country != null) {
                setCountry(country);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so its ticks stop touching the button after the activity is gone,
        // and the receiver is removed so late login responses are not delivered.
        if (mTimer != null) mTimer.cancel();
        mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthReceiver);
        super.onDestroy();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String account = mUserEt.getText().toString();
            String code = mCodeEt.getText().toString();
            // Login is enabled only while both the number and code fields are non-empty; the check
            // runs after every change to either field.
            if (account.length() > 0 && code.length() > 0) {
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private BroadcastReceiver mAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qhcloud.qlink.login.response".equals(intent.getAction())) {
                // A missing result extra reads as -1, which the presenter treats like any other
                // non-zero failure code.
                int result = intent.getIntExtra("result", -1);
                mPresenter.loginByAuthResponse(result);
            }
        }
    };
}
