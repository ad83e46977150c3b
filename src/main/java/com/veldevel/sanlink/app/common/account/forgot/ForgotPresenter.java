/*
 * Drives the registration and forgot-password screens. It reads input from an IForgotView,
 * validates it, and calls the IForgot model on an RxJava io thread, then hands the result back to
 * the view on the main thread. Every action follows the same path: read the fields, reject empty
 * or malformed input with a string resource through onFailed, strip a leading zero, build the
 * dialed number from the country code, run the model call, and treat a result of 0 as success.
 * Subscriptions are collected in the inherited mDisposable. The view and model come from the
 * two-argument constructor, and every action method needs both.
 */
package com.veldevel.sanlink.app.common.account.forgot;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.entity.ErrorBean;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ForgotImp;
import com.veldevel.sanlink.manager.model.biz.IForgot;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.Locale;

/**
 * 忘记密码/注册
 */
public class ForgotPresenter extends BasePresenter {
    private final static String TAG = "ForgotPresenter";
    /**
     * Set only by the two-argument constructor. Every action method and init dereference it, as
     * they do the model below.
     */
    private IForgotView mIForgotView;
    private IForgot mIForgot;

    /**
     * The view and model are assigned before init runs, because init reads the view's type and
     * pushes values into the view.
     */
    public ForgotPresenter(Context context, IForgotView mIForgotView) {
        this(context);
        this.mIForgotView = mIForgotView;
        mIForgot = new ForgotImp();
        init();
    }

    public ForgotPresenter(Context context) {
        super(context);
    }

    /**
     * 初始化
     */
    private void init() {
        //类型：注册/忘记密码
        int type = mIForgotView.getType();
        // Preferences have to be loaded before the getValue calls below can read them.
        mPreference.readSharedPreferences(mContext);
        // On the forgot-password screen, the stored user is pre-filled only if it passes
        // checkNumber; otherwise an empty string is shown. Registration leaves the field
        // untouched.
        if (type != ForgotPwdActivity.TYPE_REGISTER) {
            //忘记密码
            //电话号码
            String phone = mPreference.getValue("user", "");
            if (!StringUtil.checkNumber(phone)) {
                phone = "";
            }
            mIForgotView.setUser(phone);
        }
        //读取国家
        Country country = CountryUtil.get(mPreference.getValue("country_index", 217));
        // The country comes from the stored country_index, with 217 passed as the default when
        // nothing is stored.
        mIForgotView.setCountry(country);
    }

    /**
     * 获取验证码——————忘记密码前重置密码
     */
    public void getSmsCodeByResetPassword() {
        // Checks run in this order: empty phone, then checkNumber on the raw input, then the
        // leading zero is dropped, then a missing country is rejected. Each failure reports one
        // string and returns.
        Country country = mIForgotView.getCountry();
        String phone = mIForgotView.getUserName();
        if (TextUtils.isEmpty(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        //校验电话号码
        if (!StringUtil.checkNumber(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        //去掉开头“0”
        phone = MatchUtil.replaceFirstZero(phone);
        //获取国家
        if (country == null) {
            mIForgotView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        String number;
        // Country code 86 sends the bare phone. Any other code gets a plus sign and the code
        // zero-padded to four digits, so code 1 with phone 5551234 becomes +00015551234.
        if (country.getCode() != 86) {
            //是非中国地区
            number = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
        } else {
            number = phone;
        }
        final String phoneNumber = number;
        //设置按钮
        mIForgotView.setSmsEnable(false);
        // The SMS button has already been disabled at this point. The model call runs on an io
        // thread, and its integer result is handled on the main thread.
        mDisposable.add(
                Flowable.just(phoneNumber).map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        return (mIForgot.getSmsCodeByResetPassword(
                                s));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        Log.i(TAG, "code:result=" + code);
                        // A result of 0 keeps the button disabled and starts the view's timer. Any
                        // other result re-enables the button and shows the text ErrorMsgManager
                        // maps for that code.
                        mIForgotView.setSmsEnable(!(code == 0));
                        if (code == 0) {
                            mIForgotView.showMsg(R.string.qh_success_send);
                            mIForgotView.startTimer();
                        } else {
                            mIForgotView.onFailed(
                                    ErrorMsgManager.getString(mContext, code));
                        }
                    }
                }));
    }

    /**
     * 获取验证码——————注册
     */
    public void getSmsCodeByRegister() {
        // Unlike the reset flow, this one reads the area code up front (0 when there is no
        // country) and requires a non-empty account. It also strips the leading zero before
        // checkNumber runs.
        Country country = mIForgotView.getCountry();
        int countryCode = 0;
        if (country != null) {
            countryCode = country.getAreaCode();
        }
        final String userAccount = mIForgotView.getAccount();
        String phone = mIForgotView.getUserName();
        if (TextUtils.isEmpty(userAccount)) {
            mIForgotView.onFailed(R.string.qh_account_not_empty);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        //校验电话号码
        phone = MatchUtil.replaceFirstZero(phone);
        if (!StringUtil.checkNumber(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_invalid);
            return;
        }

        //获取国家
        if (country == null) {
            mIForgotView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        String number;
        if (country.getCode() != 86) {
            //是非中国地区
            number = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
        } else {
            number = phone;
        }
        final String phoneNumber = number;
        // These finals let the anonymous Function capture the area code, number and account.
        final int finalCountryCode = countryCode;
        //设置按钮
        mIForgotView.setSmsEnable(false);
        mDisposable.add(
                Flowable.just(phoneNumber).map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        // The model receives getAreaCode separately, beside a number that was
                        // built from getCode.
                        return (mIForgot.getSmsCodeByRegister(userAccount,
                                s, finalCountryCode));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        Log.i(TAG, "code:result=" + code);
                        // Same result handling as the reset-password SMS request: 0 means sent and
                        // starts the timer, other codes re-enable the button.
                        mIForgotView.setSmsEnable(!(code == 0));
                        if (code == 0) {
                            mIForgotView.showMsg(R.string.qh_success_send);
                            mIForgotView.startTimer();
                        } else {
                            mIForgotView.onFailed(
                                    ErrorMsgManager.getString(mContext, code));
                        }
                    }
                }));
    }

    /**
     * 重置密码————————忘记密码后重置处理
     */
    public void resetPassword() {
        // Checks run in this order: phone, SMS code and password non-empty; phone numeric;
        // password format; country. The first failure reports its message and stops the method.
        String phone = mIForgotView.getUserName();
        final String password = mIForgotView.getPassword();
        final String code = mIForgotView.getSmsCode();
        Country country = mIForgotView.getCountry();
        int countryCode = 0;
        if (country != null) {
            countryCode = country.getAreaCode();
        }
        //手机
        if (TextUtils.isEmpty(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_not_empty);
            return;
        }

        //验证码
        if (TextUtils.isEmpty(code)) {
            mIForgotView.onFailed(R.string.qh_auth_code_not_empty);
            return;
        }
        //密码
        if (TextUtils.isEmpty(password)) {
            mIForgotView.onFailed(R.string.qh_password_not_empty);
            return;
        }
        //校验电话号码
        if (!StringUtil.checkNumber(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        //去掉开头“0”
        phone = MatchUtil.replaceFirstZero(phone);
        //判断密码格式
        if (!StringUtil.isPasswrod(password) || StringUtil.isAllCharacter(password) || StringUtil.isAllNumber(password)) {
            mIForgotView.onFailed(R.string.new_pwd_format_wrong);
            return;
        }

        //获取国家
        if (country == null) {
            mIForgotView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        String number;
        if (country.getCode() != 86) {
            //是非中国地区
            number = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
        } else {
            number = phone;
        }
        final String phoneNumber = number;
        final int finalCountryCode = countryCode;
        // The model gets the formatted number, password, SMS code and area code. No button state
        // is changed around this request.
        mDisposable.add(
                Flowable.just(phoneNumber).map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        return (mIForgot.resetPassword(s,
                                password, code, finalCountryCode));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        Log.i(TAG, "code:result=" + code);
                        // Here 0 ends the flow through onSuccess. Any other code is shown through
                        // its ErrorMsgManager text.
                        if (code == 0) {

                            mIForgotView.onSuccess();
                        } else {
                            mIForgotView.onFailed(
                                    ErrorMsgManager.getString(mContext, code));
                        }
                    }
                }));
    }

    /**
     * 注册
     */
    public void register() {
        // Checks run in this order: account, phone, SMS code and password non-empty;
        // MatchUtil.isPasswrod; checkNumber on the raw phone; then country.
        final String account = mIForgotView.getAccount();
        String phone = mIForgotView.getUserName();
        final String password = mIForgotView.getPassword();
        final String code = mIForgotView.getSmsCode();
        Country country = mIForgotView.getCountry();
        int countryCode = 0;
        if (country != null) {
            countryCode = country.getAreaCode();
        }
        //用户名
        if (TextUtils.isEmpty(account)) {
            mIForgotView.onFailed(R.string.qh_account_not_empty);
            return;
        }
        //手机
        if (TextUtils.isEmpty(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        //验证码
        if (TextUtils.isEmpty(code)) {
            mIForgotView.onFailed(R.string.qh_auth_code_not_empty);
            return;
        }
        //密码
        if (TextUtils.isEmpty(password)) {
            mIForgotView.onFailed(R.string.qh_password_not_empty);
            return;
        }
        // A password that fails MatchUtil.isPasswrod is reported with qh_username_hint.
        if (!MatchUtil.isPasswrod(password)) {
            mIForgotView.onFailed(R.string.qh_username_hint);
            return;
        }

        //校验电话号码
        if (!StringUtil.checkNumber(phone)) {
            mIForgotView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        //去掉开头“0”
        phone = MatchUtil.replaceFirstZero(phone);

        //获取国家
        if (country == null) {
            mIForgotView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        String number;
        if (country.getCode() != 86) {
            //是非中国地区
            number = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
        } else {
            number = phone;
        }
        final String phoneNumber = number;
        final int finalCountryCode = countryCode;
        mDisposable.add(
                Flowable.just(phoneNumber).map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        return (mIForgot.register(account,
                                s, password, code, finalCountryCode));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        Log.i(TAG, "code:result=" + code);
                        if (code == 0) {

                            mIForgotView.onSuccess();
                        } else {
                            // On failure, an ErrorBean is filled with level 6, Constant.UID, the
                            // code with its mapped message, and the current time in whole seconds
                            // since the epoch, cast to int.
                            final ErrorBean errorBean = new ErrorBean();
                            errorBean.setLevel(6);
                            errorBean.setUid(Constant.UID);
                            errorBean.setMessage("register error code:" + code + ",info:" + ErrorMsgManager.getString(mContext, code));
                            errorBean.setTime((int) (System.currentTimeMillis() / 1000));
                            // The upload runs on a new plain thread so it stays off the main
                            // thread, where this consumer runs. The failure is shown to the user
                            // right away without waiting for the upload.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DataStatisticsUtil.uploadErrorToServer(errorBean, mContext);
                                }
                            }).start();

                            mIForgotView.onFailed(
                                    ErrorMsgManager.getString(mContext, code));
                        }
                    }
                }));
    }

}
