/*
 * Shows the login form and hands the actual login to a LoginPresenter, which uses this activity as
 * its ILoginView. A TextWatcher on the user and password fields enables the login button only once
 * both are long enough, and pressing it shows a dialog and calls loginRequest. The outcome arrives
 * as a local broadcast whose integer "result" extra is passed to loginResponse; success opens
 * MainActivity and closes this screen. Links open the country picker, the account check screen for
 * registration and ForgotPwdActivity in reset mode. Back broadcasts a finish action, and the
 * volume keys drive a hidden key sequence.
 */
package com.veldevel.sanlink.app.common.account.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.CheckAccountActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.app.common.account.forgot.ForgotPwdActivity;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.BanEmojiEditText2;

import java.util.Locale;

/**
 * Function: 登录界面
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, ILoginView {
    private static final String TAG = "LoginActivity";

    public static final int LOGIN_NORMAL = 0;   //可以正常登录
    public static final int LOGGING = 1;        //正在登录
    public static final int LOGIN_SUCCESS = 2;    //登录成功
    public static final int LOGIN_ERROR = 4;    //登录异常
    public static final int LOGIN_RETRY = 8;    //登录重试

    private static final int REQUEST_COUNTRY = 1; //选择国家
    private static final int REQUEST_FORGET_PWD = 2;

    private TextView mCountryTv;
    private BanEmojiEditText mUserEt;
    private BanEmojiEditText2 mPasswordEt;
    private ImageView mShowPasswordIv;
    private TextView mRegisterTv;
    private TextView mForgotTv;
    private Button mLoginBtn;

    private LoginPresenter mPresenter;

    private Country mCountry;
    /**
     * Counter for the volume-key sequence. It starts at 5 and is set back to 5 after the sequence
     * fires.
     */
    private int count = 5;

    /**
     * 监听输入的变化，判断登录按钮是否可用
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        /**
         * 输入改变，判断登录按钮是否可用
         *
         * @param s         用户名或密码输入框
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = mUserEt.getText().toString();
            String pwd = mPasswordEt.getText().toString();
            // The account must be longer than 3 characters and the password at least 6. "abcd"
            // with "abcdef" enables login, while "abc" with any password does not.
            if (account.length() > 3 && pwd.length() >= 6) {
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mCountryTv = (TextView) findViewById(R.id.login_country_tv);
        mUserEt = (BanEmojiEditText) findViewById(R.id.login_user_et);
        mPasswordEt = (BanEmojiEditText2) findViewById(R.id.login_password_et);
        mShowPasswordIv = (ImageView) findViewById(R.id.login_show_password_iv);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
        mForgotTv = (TextView) findViewById(R.id.login_forgot_tv);
    }

    @Override
    protected void initListener() {
        mLoginBtn.setOnClickListener(this);
        mShowPasswordIv.setOnClickListener(this);
        mCountryTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mForgotTv.setOnClickListener(this);
        mUserEt.addTextChangedListener(mTextWatcher);
        mPasswordEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.login.response");
        // Besides the named login action, the receiver also listens for the action string "16",
        // and both get the same handling in mLoginReceiver.
        filter.addAction(String.valueOf(16));
        // mLoginReceiver is declared further down, but as an instance field initializer it is
        // already set when this runs. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_login);
        mPresenter = new LoginPresenter(this, this);
        // Clears notifications through the app's NotificationManager whenever the login screen
        // starts.
        NotificationManager.dismissAllNotification(this);
        // When Constant.isNanoVersion is set, only the login button's text changes; the login flow
        // stays the same.
        if (Constant.isNanoVersion) {
            mLoginBtn.setText(R.string.qh_security_login);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Opens MainActivity and then finishes, so this screen is removed from the back stack.
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void setCountry(Country country) {
        mCountry = country;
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
        // A prefilled user name moves focus to the password field, while an empty name leaves
        // focus where it is.
        if (!TextUtils.isEmpty(user)) {
            mPasswordEt.requestFocus();
        }
    }

    @Override
    public String getPassword() {
        return mPasswordEt.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        mPasswordEt.setText(password);
        if (!TextUtils.isEmpty(password)) {
            // For a non-empty password, the field is made focusable and the caret is placed after
            // the last character.
            mPasswordEt.setFocusable(true);
            int pwdlen = mPasswordEt.getText().toString().length();
            mPasswordEt.setSelection(pwdlen);
        }
    }

    /**
     * 打开忘记密码界面
     */
    @Override
    public void openForgetPassword() {
        DataStatisticsUtil.writeFunctionToDB(1, 258, this);
        // Makes the same statistics call and launch as the forgot link in onClick, with an empty
        // account and TYPE_FORGOT.
        ForgotPwdActivity.startActivityForResult(this, "", ForgotPwdActivity.TYPE_FORGOT, REQUEST_FORGET_PWD);
    }

    /**
     * 监听硬件按键事件以实现连击测试
     *
     * @param keyCode 按下的按键码
     * @param event   按下的按键事件
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            LogUtils.i("keydown", "KEYCODE_VOLUME_DOWN count:" + count);
            // Each volume-down press raises count and each volume-up press lowers it. From the
            // initial 5, five volume-up presses bring it to 0, and the next volume-down makes it
            // 1, which opens AboutQlinkActivity and resets count to 5. Volume-down alone only
            // moves count upward, away from 1.
            count++;
            if (count == 1) {
                AboutQlinkActivity.startActivity(this);
                count = 5;
            }
            // AndroidRomUtil.onInitPush runs on every volume-down press, whether or not the
            // sequence fired.
            AndroidRomUtil.onInitPush(this);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            LogUtils.i("keydown", "KEYCODE_VOLUME_UP count:" + count);
            count--;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not finish this activity directly. It broadcasts the finish action locally
            // and consumes the key, and onBack and onBackPressed send the same broadcast.
            Intent intentExit = new Intent("com.qhcloud.lib.app.finish");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentExit);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_country_tv://选择国家
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.login_register_tv://注册
                DataStatisticsUtil.writeFunctionToDB(1, 259, this);
                startActivity(CheckAccountActivity.class);
                break;
            case R.id.login_show_password_iv://显示/隐藏密码
                if (mShowPasswordIv.isSelected()) {
                    mShowPasswordIv.setSelected(false);
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mShowPasswordIv.setSelected(true);
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                String text = mPasswordEt.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Swapping the transformation method moves the caret, so it is put back at the
                    // end of any existing text.
                    mPasswordEt.setSelection(text.length());
                }
                break;
            case R.id.login_forgot_tv://忘记密码
                DataStatisticsUtil.writeFunctionToDB(1, 258, this);
                ForgotPwdActivity.startActivityForResult(this, "", ForgotPwdActivity.TYPE_FORGOT, REQUEST_FORGET_PWD);
                break;
            case R.id.login_btn:
                // The dialog and the statistics entry come before loginRequest. The result arrives
                // later through mLoginReceiver, not as the return of this call.
                showDialog();
                DataStatisticsUtil.writeFunctionToDB(1, 257, this);
                mPresenter.loginRequest();
                break;
        }
    }

    @Override
    public void onBack(View v) {
        Intent intent = new Intent("com.qhcloud.lib.app.finish");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent("com.qhcloud.lib.app.finish");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the country picker reply is handled; the REQUEST_FORGET_PWD result from
        // ForgotPwdActivity falls to default and is ignored.
        switch (requestCode) {
            case REQUEST_COUNTRY:
                if (resultCode == RESULT_OK && data != null) {
                    Country country = data.getParcelableExtra("country");
                    if (country != null) {
                        setCountry(country);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void saveData(Bundle outState){

    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.login.response".equals(action) || String.valueOf(16).equals(action)) {
                // A broadcast without a "result" extra is forwarded as -1, and the presenter
                // decides what that value means.
                int result = intent.getIntExtra("result", -1);
                //处理登录返回结果
                mPresenter.loginResponse(result);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The presenter is closed and the receiver unregistered after the base onDestroy has run.
        super.onDestroy();
        mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
    }
}
