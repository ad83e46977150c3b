/*
 * Lets the user bind a phone number. The user picks a country, types a number, requests an SMS
 * code and submits it. The activity is the passive view for BindPhonePresenter, which reads the
 * phone, code and country back through the getters here and reports through setSmsEnable,
 * startTimer, bindSuccess and onFailed. One text watcher enables the code and bind buttons only
 * when their fields have content, and a countdown timer owned here locks the code button between
 * requests. On success the formatted number is written through FriendDBManager under Constant.UID
 * and the screen closes.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.common.account.country.CountryActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.util.Locale;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, IBindPhoneView {

    private static final String TAG = "BindPhoneActivity";
    /**
     * Request code for the country picker; onActivityResult accepts a result only when it carries
     * this value and RESULT_OK.
     */
    private static final int REQUEST_COUNTRY = 1;
    private RelativeLayout mCountryPage;
    private TextView mCountryName; //国家名
    private TextView mCountryCode;
    private EditText mPhone;  //手机号码
    private EditText mAuthCode; //验证码
    private TextView mCodeBtn; //验证码按钮
    private Button mBindBtn; //绑定按钮

    private Country mCountry;
    private BindPhonePresenter mPresenter;
    /**
     * Created by startTimer after a code is sent, so it stays null until the first successful
     * request; it is cancelled in onDestroy so ticks stop updating the button.
     */
    private BindPhonePresenter.SmsCodeTimer mTimer;

    public static void startActivity(Context context){
        Intent intent=new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_phone);
        mCountryName=(TextView)findViewById(R.id.country_name);
        mCountryCode=(TextView)findViewById(R.id.countryCode);
        mPhone=(EditText)findViewById(R.id.phone);
        mAuthCode=(EditText)findViewById(R.id.code);
        mCodeBtn=(TextView)findViewById(R.id.btnCode);
        mBindBtn=(Button)findViewById(R.id.btnBind);
        mCountryPage=(RelativeLayout)findViewById(R.id.country_page);
        // Bind stays disabled until the text watcher sees both a phone number and a code.
        mBindBtn.setEnabled(false);
    }

    @Override
    protected void initListener() {
        mCodeBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mCountryPage.setOnClickListener(this);
        mCountryName.setOnClickListener(this);
        mPhone.addTextChangedListener(mTextWatcher);
        mAuthCode.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getResources().getString(R.string.bind_phone_number));
        // The presenter's constructor immediately calls setCountry with the saved or default
        // country, so the views found in initView must already be bound here.
        mPresenter = new BindPhonePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    public void setCountry(Country country) {
        mCountry = country;
        if(mCountry !=null){
            mCountryName.setText(mCountry.getName());
            mCountryCode.setText("+"+ String.valueOf(mCountry.getCode()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.country_page:
            case R.id.country_name:
            case R.id.country:
                CountryActivity.startActivityForResult(this,REQUEST_COUNTRY);
                break;
            case R.id.btnCode:
                // Stopping the running countdown and calling onFinish by hand restores the retry
                // label and enables the button. The presenter then disables it again while the new
                // request runs.
                if(mTimer !=null){
                    mTimer.cancel();
                    mTimer.onFinish();
                }
                mPresenter.getSmsCodeByBindPhone();
                break;
            case R.id.btnBind:
                // Checked before the progress dialog is shown, so an offline tap reports the error
                // and returns without opening a dialog.
                if(!NetworkUtil.isConnected(this)){
                    onFailed(getString(R.string.network_error));
                    return;
                }

                showDialog();
                mPresenter.bindPhone();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_COUNTRY &&resultCode == Activity.RESULT_OK){
            if(data !=null){
                Country country = data.getParcelableExtra("country");
                if(country !=null){
                    setCountry(country);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mTimer !=  null){
            mTimer.cancel();
        }
        mPresenter.close();
        super.onDestroy();
    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    public void setAccount(String value) {

    }

    @Override
    public String getTel() {
        return mPhone.getText().toString().trim();
    }

    @Override
    public void setTel(String value) {
        mPhone.setText(value);
    }

    @Override
    public String getSmsCode() {
        return mAuthCode.getText().toString().trim();
    }

    @Override
    public void setSmsCode(String value) {
        mAuthCode.setText(value);
    }

    @Override
    public void setSmsEnable(boolean enable) {
        mCodeBtn.setEnabled(enable);
    }

    @Override
    public void startTimer() {
        // Sixty seconds in one-second steps; until it finishes, the timer keeps mCodeBtn disabled
        // and shows the remaining seconds on it.
        mTimer = new BindPhonePresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    public void bindSuccess(){
        String tel = getTel();
        String account=tel;
        // Builds the stored account the same way the presenter built the number sent to the
        // server. Code 86 keeps the bare number, and any other code is zero-padded to four digits
        // in front, so code 1 with 5551234 becomes +00015551234.
        if(getCountry().getCode()!=86){
            account = String.format(Locale.US,"+%04d%s",getCountry().getCode(),tel);
        }
        FriendDBManager.getInstance(this).updateTel(Constant.UID,account);
        showMsg(getString(R.string.bind_success));
        finish();
    }

    /**
     * Shared by both fields; each change re-reads both fields, so it does not matter which one
     * fired. The phone is trimmed, so spaces alone leave both buttons disabled, while the code
     * length is taken as typed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String phone = mPhone.getText().toString().trim();
            String code = mAuthCode.getText().toString();

            if(phone.length()<=0){
                mCodeBtn.setEnabled(false);
            }else{
                mCodeBtn.setEnabled(true);
            }
            if(phone.length()<=0||code.length()<=0){
                mBindBtn.setEnabled(false);
            }else{
                mBindBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
