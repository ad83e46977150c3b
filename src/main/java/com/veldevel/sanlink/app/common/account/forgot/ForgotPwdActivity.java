/*
 * Serves one screen for two flows, registration and password reset, chosen by the "type" intent
 * extra read in initData. The activity is the IForgotView handed to a ForgotPresenter. The
 * presenter reads country, user name, password and SMS code through the getters, and drives the
 * screen through setSmsEnable, startTimer and the inherited onSuccess. A shared TextWatcher keeps
 * the confirm button disabled until all three fields are long enough. Clicks on the code and
 * confirm buttons branch on mType to call either the register or the reset-password request, and
 * success returns RESULT_OK to the caller and closes the screen.
 */
package com.veldevel.sanlink.app.common.account.forgot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.auth.AuthLoginPresenter;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.view.BanEmojiEditText;
import com.veldevel.sanlink.view.BanEmojiEditText2;

import java.util.Locale;

/**
 * Function: 忘记密码界面/注册界面
 */

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener, IForgotView {
    private static final String TAG = "ForgotPwdActivity";

    /**
     * These values travel as the "type" extra, and initData falls back to TYPE_REGISTER when the
     * extra is absent.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGOT = 2;

    private TextView mCountryTv;
    private BanEmojiEditText mUserEt;
    private BanEmojiEditText2 mPasswordEt;
    private ImageView mShowPasswordIv;
    private BanEmojiEditText mCodeEt;
    private Button mCodeBtn;
    private Button mConfirmBtn;

    private ForgotPresenter mPresenter;

    private Country mCountry;
    /**
     * Countdown for the code button. It stays null until startTimer first runs, so onClick and
     * onDestroy check it before use.
     */
    private AuthLoginPresenter.SmsCodeTimer mTimer;

    /**
     * Set from the "account" extra, which LoginActivity passes as an empty string. Returned by
     * getAccount and separate from the user name typed into mUserEt.
     */
    private String mAccount;
    private int mType;
    private static final int REQUEST_COUNTRY = 1; //请求选择国家
    /**
     * Applied to the password field as a LengthFilter in initData, so typing stops at 18
     * characters. Together with the watcher's minimum of 6, this gives a 6 to 18 range.
     */
    private int MAX_TEXT_INPUT_LENGTH = 18;      //密码最大长度

    /**
     * 监听输入的变化，判断注册按钮或者重置密码按钮是否可用
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        /**
         * 输入改变，判断注册按钮或者重置密码按钮是否可用
         *
         * @param s     edittext
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = mUserEt.getText().toString();
            String code = mCodeEt.getText().toString();
            String password = mPasswordEt.getText().toString();
            // The account needs at least 4 characters, the code at least 4 and the password at
            // least 6. For example "abcd", "1234" and "abcdef" enable the button, while a
            // 3-character account keeps it disabled whatever the other fields hold.
            if (account.length() > 3 && code.length() >= 4 && password.length() >= 6) {
                mConfirmBtn.setEnabled(true);
            } else {
                mConfirmBtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }

        @Override
        public void afterTextChanged(Editable s){
        }
    };

    /**
     * 启动该Activity
     * @param context Activity
     * @param account 用户名
     * @param type    类型（注册/重置密码）
     * @param requestCode
     */
    public static void startActivityForResult(Activity context, String account, int type, int requestCode){
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("type", type);
        // The caller gets this request code back in its onActivityResult, with RESULT_OK once
        // onSuccess has run.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(){
        setContentView(R.layout.activity_forgot_password);
        mCountryTv = (TextView) findViewById(R.id.forgot_country_tv);
        mUserEt = (BanEmojiEditText) findViewById(R.id.forgot_user_et);
        mPasswordEt = (BanEmojiEditText2) findViewById(R.id.forgot_password_et);
        mShowPasswordIv = (ImageView) findViewById(R.id.forgot_show_password_iv);
        mCodeEt = (BanEmojiEditText) findViewById(R.id.forgot_code_et);
        mCodeBtn = (Button) findViewById(R.id.forgot_code_btn);
        mConfirmBtn = (Button) findViewById(R.id.forgot_btn);
        setCanCancelToast(false);
    }

    @Override
    protected void initListener(){
        mCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mShowPasswordIv.setOnClickListener(this);
        mCountryTv.setOnClickListener(this);
        mUserEt.addTextChangedListener(mTextWatcher);
        mCodeEt.addTextChangedListener(mTextWatcher);
        mPasswordEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver(){
    }

    @Override
    protected void initData(Bundle savedInstanceState){
        Intent intent = getIntent();
        mAccount = intent.getStringExtra("account");
        mType = intent.getIntExtra("type", TYPE_REGISTER);
        // Only TYPE_FORGOT selects the reset texts. Any other value, including a missing extra,
        // gets the register title and button text.
        if (mType == TYPE_FORGOT) {
            setTitleText(R.string.qh_forgot_password);
            mConfirmBtn.setText(R.string.qh_confirm);
        } else {
            setTitleText(R.string.qh_register);
            mConfirmBtn.setText(R.string.qh_register);
        }
        // The presenter receives this activity as its view, so it must exist before any click
        // reaches onClick; onDestroy closes it.
        mPresenter = new ForgotPresenter(this, this);
        mPasswordEt.setFilters(new InputFilter[]{new  InputFilter.LengthFilter(MAX_TEXT_INPUT_LENGTH)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_country_tv://国家
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.forgot_code_btn://获取验证码
                // A previous countdown has its onFinish callback run before a new code is
                // requested; startTimer then replaces mTimer with a new timer.
                if (mTimer != null) {
                    mTimer.onFinish();
                }
                if (mType == TYPE_REGISTER) {
                    mPresenter.getSmsCodeByRegister();
                } else {
                    mPresenter.getSmsCodeByResetPassword();
                }
                break;
            case R.id.forgot_show_password_iv://显示/隐藏密码
                // The icon's selected state tracks visibility. Selected means plain text through
                // HideReturnsTransformationMethod, and unselected means masked.
                if (mShowPasswordIv.isSelected()) {
                    mShowPasswordIv.setSelected(false);
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mShowPasswordIv.setSelected(true);
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Swapping the transformation method moves the caret, so it is put back at the end
                // of the text; this is skipped when the field is empty.
                String text = mPasswordEt.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    mPasswordEt.setSelection(mPasswordEt.getText().toString().length());
                }
                break;
            case R.id.forgot_btn: //注册/重置密码
                showDialog();
                if (mType == TYPE_REGISTER) {
                    mPresenter.register();
                } else {
                    mPresenter.resetPassword();
                }
                break;
        }
    }

    @Override
    public void setCountry(Country country) {
        mCountry = country;
        if (mCountry != null) {
            // Shows the name, a space, a plus sign and the numeric code, so a country named
            // "China" with code 86 reads "China +86". A null country leaves the text unchanged but
            // still clears mCountry.
            mCountryTv.setText(String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode()));
        }
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    public String getAccount() {
        return mAccount;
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
    public String getPassword() {
        return mPasswordEt.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        mPasswordEt.setText(password);
    }

    @Override
    public String getSmsCode() {
        return mCodeEt.getText().toString();
    }

    @Override
    public void setSmsCode(String smsCode) {
        mCodeEt.setText(smsCode);
    }

    @Override
    public void setSmsEnable(boolean enable) {
        mCodeBtn.setEnabled(enable);
        // Focus moves to the code field whether the button is being enabled or disabled.
        mCodeEt.requestFocus();
    }

    /**
     * 启动验证码计时器
     */
    @Override
    public void startTimer() {
        // Built with 60 * 1000 = 60000 and a step of 1000, that is sixty one-second steps, and
        // given mCodeBtn to update.
        mTimer = new AuthLoginPresenter.SmsCodeTimer(60 * 1000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode) {
            case REQUEST_COUNTRY:
                // Only a RESULT_OK reply carrying a non-null "country" parcelable replaces the
                // selection; a cancelled picker keeps the previous country.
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
    public void onSuccess() {
        super.onSuccess();
        // The message shown depends on mType. Then RESULT_OK is set and the screen is closed,
        // handing control back to the activity that started it.
        if (mType == TYPE_FORGOT) {
            showMsg(R.string.qh_success_forgot_password);
        } else if (mType == TYPE_REGISTER) {
            showMsg(R.string.qh_success_register);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void saveData(Bundle outState){

    }

    @Override
    protected void onDestroy() {
        // The presenter is closed before the base teardown. The timer is cancelled only if
        // startTimer ever ran.
        mPresenter.close();
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
