/*
 * Lets the user replace the bound phone number. It shows the current number passed in by the
 * caller, collects a new number, a country and an SMS code, and hands the work to
 * ChangePhonePresenter. Server replies arrive here as local broadcasts carrying a JniResponse, and
 * the receiver forwards each reply's result, object and sequence to the matching presenter method.
 * The receiver is registered in initReceiver and removed in onDestroy, and a countdown timer locks
 * the code button between requests. A successful change shows a message and asks the presenter to
 * log out.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.Locale;

/**更改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener, IChangePhoneView {

    private static final int REQUEST_COUNTRY =1 ;
    private ChangePhonePresenter mPresenter;
    private EditText mNewPhone, mAuthCode;
    private Button mCodeBtn, mChangeBtn;
    private TextView mOldPhoneEt, mCountryTv;
    private Country mCountry;
    private ChangePhonePresenter.SmsCodeTimer mTimer;

    /**
     * 启动
     * @param context
     * @param oldPhone
     */
    public static void startActivity(Context context, String oldPhone) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("oldPhone", oldPhone);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_phone);
        mNewPhone = (EditText) findViewById(R.id.new_phone_et);
        mAuthCode = (EditText) findViewById(R.id.auth_et);
        mCodeBtn = (Button) findViewById(R.id.get_auth_btn);
        mChangeBtn = (Button) findViewById(R.id.change_btn);
        mOldPhoneEt = (TextView) findViewById(R.id.old_phone_et);
        mCountryTv = (TextView) findViewById(R.id.forgot_country_tv);
        // Both buttons start disabled; the text watcher enables the code button once a new number
        // is typed, and the change button once both fields have content.
        mChangeBtn.setEnabled(false);
        mCodeBtn.setEnabled(false);
    }

    @Override
    protected void initListener() {

        mCountryTv.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
        mNewPhone.addTextChangedListener(mTextWatcher);
        mAuthCode.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver() {

        // The actions are the response numbers turned into strings, so onReceive must compare
        // against the same String.valueOf values.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(154));
        filter.addAction(String.valueOf(59));
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangePhoneReceiver, filter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.change_phone_title);
        String oldPhone = getIntent().getStringExtra("oldPhone");
        if (oldPhone != null) {
            mOldPhoneEt.setText(getString(R.string.now_phone_number )+ ":" + oldPhone);
        }
        mPresenter = new ChangePhonePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_auth_btn:
                // Resetting the running countdown restores the retry label and enables the button
                // before a new code is requested.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.onFinish();
                }
                mPresenter.getSmsCodeByChangePhone();
                break;

            case R.id.change_btn:
                // closeDialog is the view hook that dismisses this progress dialog.
                showDialog();
                mPresenter.changePhone();
                break;
            case R.id.forgot_country_tv:
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
        }

    }

    @Override
    public String getTel() {
        // Returned untrimmed, unlike the trimmed value the text watcher checks.
        return mNewPhone.getText().toString();
    }

    @Override
    public String getSmsCode() {
        return mAuthCode.getText().toString();
    }

    @Override
    public void setSmsEnable(boolean enable) {
        mCodeBtn.setEnabled(enable);
    }

    @Override
    public void startTimer() {
        // Each call replaces mTimer, so only the latest countdown is cancelled in onDestroy;
        // onClick stops the old one before each new request.
        mTimer = new ChangePhonePresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mPresenter.close();
        // Pairs with the registration in initReceiver, so no broadcast is forwarded after the
        // presenter is closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangePhoneReceiver);
        super.onDestroy();
    }

    @Override
    public void changeSuccess() {   // 更改手机号成功
        showMsg("更改手机号成功");
        // After a successful change, the session ends through the presenter's logout.
        mPresenter.doLogout();
    }

    private BroadcastReceiver mChangePhoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Replies without a response extra are dropped; action 59 goes to the SMS-code handler
            // and 154 to the change handler.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(59).equals(action)) {
                if (response != null)
                    mPresenter.getSmsCodeByChangePhoneResponse(response.getResult(), response.getObj(), response.getSeq());

            } else if (String.valueOf(154).equals(action)) {
                if (response != null)
                    mPresenter.changePhoneResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    /**
     * 设置国家
     *
     * @param country
     */
    @Override
    public void setCountry(Country country) {
        mCountry = country;
        // A null country leaves the label unchanged; otherwise name and code are shown together,
        // so a country named Foo with code 7 reads Foo +7.
        if (mCountry != null)
            mCountryTv.setText(String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode()));
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Country country = data.getParcelableExtra("country");
                if (country != null) {
                    setCountry(country);
                }
            }
        }
    }

    /**
     * Same rule as the bind screen: the trimmed new number gates the code button, and both fields
     * together gate the change button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String phone = mNewPhone.getText().toString().trim();
            String code = mAuthCode.getText().toString();

            if (phone.length() <= 0) {
                mCodeBtn.setEnabled(false);
            } else {
                mCodeBtn.setEnabled(true);
            }
            if (phone.length() <= 0 || code.length() <= 0) {
                mChangeBtn.setEnabled(false);
            } else {
                mChangeBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
