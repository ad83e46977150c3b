/*
 * Drives SMS-code login: it preloads the country and last phone number into the view, validates
 * and sends SMS code requests on an I/O thread, and forwards login requests through
 * BroadcastManager. Login results do not return here directly; the view receives them by broadcast
 * and calls loginByAuthResponse, which stores the user id in Constant.UID on success. Each input
 * check fails through the view's onFailed with a string resource and returns before any request is
 * made.
 */
package com.veldevel.sanlink.app.common.account.auth;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.AuthImp;
import com.veldevel.sanlink.manager.model.biz.IAuth;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.Locale;

public class AuthLoginPresenter extends BasePresenter {

    private static final String TAG = "AuthLoginPresenter";

    private IAuthLoginView mIAuthLoginView;
    private IAuth mIAuth;

    public AuthLoginPresenter(Context context) {
        super(context);
    }

    /**
     * mIAuth and the view must be assigned before init runs, since init fills the view from
     * preferences and may look up a UserInfo; the one-argument constructor leaves both unset.
     */
    public AuthLoginPresenter(Context context, IAuthLoginView authLoginView) {
        this(context);
        mIAuth = new AuthImp(context);
        mIAuthLoginView = authLoginView;
        init();
    }

    private void init() {
        mPreference.readSharedPreferences(mContext);

        // Reads the saved country index, falling back to 217 when none is stored, and maps it to a
        // Country through CountryUtil.
        Country country = CountryUtil.get(mPreference.getValue("country_index", 217));
        mIAuthLoginView.setCountry(country);

        String user;
        user = mPreference.getValue("user", "");
        // A saved value that fails checkNumber is treated as an account name and replaced by that
        // user's stored phone number, or cleared when no UserInfo is found.
        if (!StringUtil.checkNumber(user)) {
            UserInfo userInfo = mIAuth.getUserInfo(user);
            if (userInfo != null) {
                user = userInfo.getTel();
            } else {
                user = "";
            }
        }

        mIAuthLoginView.setUser(user);
    }

    public void getSmsCode() {
        final String number = mIAuthLoginView.getUserName();
        final Country country = mIAuthLoginView.getCountry();
        if (TextUtils.isEmpty(number)) {
            mIAuthLoginView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        if (!StringUtil.checkNumber(number)) {
            mIAuthLoginView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        //兼容外国号码
        final String phone = MatchUtil.replaceFirstZero(number);
        if (country == null) {
            mIAuthLoginView.onFailed(R.string.qh_country_not_empty);
            return;
        }

        final String user;
        // Codes other than 86 get a plus sign and the code padded to four digits: code 44 and
        // phone 7911123456 give +00447911123456, while code 86 sends the phone alone.
        if (country.getCode() != 86) {
            user = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
        } else {
            user = phone;
        }

        mIAuthLoginView.setSmsEnable(false);

        Disposable disposable = Flowable.just(user).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                return mIAuth.getSmsCode(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).//指定请求结果回调运行在ui线程
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                    Log.i(TAG, "onNext: i=" + integer);
                    // On success the button stays disabled because the countdown takes it over; on
                    // failure it is enabled again for a retry.
                    mIAuthLoginView.setSmsEnable(integer != 0);
                    if (integer == 0) {
                        mIAuthLoginView.startTimer();
                        mIAuthLoginView.showMsg(R.string.qh_success_send);
                        mIAuthLoginView.setSmsFocus();
                    } else
                        mIAuthLoginView.onFailed(ErrorMsgManager.getString(mContext,integer));
                }

            });

        mDisposable.add(disposable);


    }

    /**
     * Shows whole remaining seconds on the button at each tick and restores the regain label at
     * the end; integer division means 42300 ms left shows (42s).
     */
    public static class SmsCodeTimer extends CountDownTimer {
        Button button;

        public SmsCodeTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }

    public void loginByAuthRequest() {
        Log.i(TAG, "loginByAuthRequest");
        String user = mIAuthLoginView.getUserName();
        String password = mIAuthLoginView.getSmsCode();
        // Unlike getSmsCode, there is no digit check here. The number goes out as typed, and code
        // and area code are sent separately: LoginNetManager drops one leading zero and adds the
        // prefix, so the number matches the one getSmsCode sent the code to.
        if (TextUtils.isEmpty(user)) {
            mIAuthLoginView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mIAuthLoginView.onFailed(R.string.qh_password_not_empty);
            return;
        }

        Country country = mIAuthLoginView.getCountry();
        if (country == null) {
            mIAuthLoginView.onFailed(R.string.qh_country_not_empty);
            return;
        }

        // Only sends the request; the answer is a later local broadcast that the activity routes
        // to loginByAuthResponse.
        BroadcastManager.loginByAuthRequest(mContext, user, password, country.getCode(),
                country.getAreaCode());
    }

    public void loginByAuthResponse(int result) {
        Log.i(TAG, "loginByAuthResponse, result=" + result);

        // A response that arrives while the screen is closing is dropped without touching the
        // view.
        if (isFinishing()) return;

        if (result == 0){

            // The user id is read from NetApi and stored before onSuccess runs, so it is already
            // set when the view opens the next screen.
            Constant.UID=NetApi.getInstance().onGetUID();
            mIAuthLoginView.onSuccess();
        }else{
            mIAuthLoginView.onFailed(ErrorMsgManager.getString(mContext, result));
        }

    }
}
