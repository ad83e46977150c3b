/*
 * Drives the change-phone screen: it asks the bind backend for an SMS code to a new number,
 * submits that number with the entered code, and reacts to the asynchronous replies. Each request
 * takes a sequence number from the base presenter. A nonzero immediate return means the request
 * failed, and the sequence is dropped at once; otherwise the matching response method finishes it
 * later. The view supplies the number, country and code, and is told to toggle the SMS button,
 * close its dialog, start the countdown or report success. Logout and a resend countdown timer are
 * handled here too.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.model.BindPhoneImp;
import com.veldevel.sanlink.manager.model.biz.IBind;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.Locale;

public class ChangePhonePresenter extends BasePresenter {
    private static final String TAG = "ChangePhonePresenter";

    private IChangePhoneView mIChangePhoneView;
    private IBind mIBind;

    public ChangePhonePresenter(Context context) {
        super(context);
    }

    public ChangePhonePresenter(Context context, IChangePhoneView iChangePhoneView) {
        this(context);
        this.mIChangePhoneView = iChangePhoneView;
        this.mIBind = new BindPhoneImp();
        // Loads saved preferences and preselects the country stored under country_index, falling
        // back to index 217 when none is saved.
        mPreference.readSharedPreferences(mContext);
        Country country = CountryUtil.get(mPreference.getValue("country_index", 217));
        mIChangePhoneView.setCountry(country);
    }

    /**
     * 根据手机获取验证码
     */
    public void getSmsCodeByChangePhone() {
        Country country = mIChangePhoneView.getCountry();
        long seq = getSeq();
        // The number goes through MatchUtil.replaceFirstZero before the empty check, so the check
        // applies to the processed value.
        String tel = MatchUtil.replaceFirstZero(mIChangePhoneView.getTel());
        if (TextUtils.isEmpty(tel)) {
            mIChangePhoneView.onFailed(R.string.qh_phone_not_empty);
            return;
        }
        if (country == null) {
            mIChangePhoneView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        String num;
        // Country code 86 sends the bare number; any other code is prefixed with + and the code
        // padded to four digits, e.g. code 44 with 7911123456 gives +00447911123456.
        if (country.getCode() == 86) {
            num = tel;
        } else {
            num = String.format(Locale.US, "+%04d%s", country.getCode(), tel);
        }
        // The button is disabled while the request is issued; on a nonzero result the failure
        // branch re-enables it, releases the sequence, closes the dialog and shows the mapped
        // error text.
        mIChangePhoneView.setSmsEnable(false);
        int result = mIBind.getNewPhoneIndetify(num, seq);
        mIChangePhoneView.setSmsEnable(result != 0);
        if (result != 0) {
            removeKey(seq);
            mIChangePhoneView.closeDialog();
            mIChangePhoneView.setSmsEnable(true);
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 获取验证码响应
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void getSmsCodeByChangePhoneResponse(int result, Object obj, long seq) {
        // Replies whose sequence this presenter no longer holds are ignored; removing the key
        // right after means a repeated reply for the same sequence is dropped too.
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        mIChangePhoneView.closeDialog();
        if (result != 0) {
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
            mIChangePhoneView.setSmsEnable(true);
        } else {
            // On success the SMS button is left disabled and the view starts its countdown
            // instead.
            mIChangePhoneView.startTimer();
            mIChangePhoneView.showMsg(mContext.getString(R.string.authcode_send_success));
        }
    }

    /**
     * 更换手机请求
     */
    public void changePhone() {
        long seq = getSeq();
        String tel = MatchUtil.replaceFirstZero(mIChangePhoneView.getTel());
        Country country = mIChangePhoneView.getCountry();
        String num;
        // Uses the same formatting as getSmsCodeByChangePhone, so both calls name the number
        // identically.
        if (country.getCode() == 86) {
            num = tel;
        } else {
            num = String.format(Locale.US, "+%04d%s", country.getCode(), tel);
        }
        String code = mIChangePhoneView.getSmsCode();
        // A nonzero return means the request was not sent, so it is ended here; a zero return
        // leaves the outcome to changePhoneResponse.
        int result = mIBind.bindNewData(1, num, code, seq);
        if (result != 0) {
            removeKey(seq);
            mIChangePhoneView.closeDialog();
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 更换手机响应
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void changePhoneResponse(int result, Object obj, long seq) {
        if (!containKey(seq)) {
            return;
        }
        removeKey(seq);
        mIChangePhoneView.closeDialog();
        if (result == 0) {
            mIChangePhoneView.changeSuccess();
        } else {
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void doLogout() {
        // The logout call runs on the io scheduler and its result is handled on the main thread;
        // the subscription is kept in mDisposable.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                return NetApi.getInstance().onLogout();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Only zero counts as logged out: push is unregistered, login
                                // state reset, the login screen opened and a logout broadcast
                                // sent, then notifications cleared. Other results show the failure
                                // text followed by the mapped error.
                                if (integer == 0) {
                                    AndroidRomUtil.unPush(mContext);
                                    logoutSuccess();
                                    NotificationManager.dismissAllNotification(mContext);
                                } else {
                                    mIChangePhoneView.showMsg(mContext.getString(R.string.logout_failed) + "：" + ErrorMsgManager.getString(mContext, integer));
                                }
                            }
                        })
        );
    }


    private void logoutSuccess() {
        CommonUtil.resetLoginState();
        LoginActivity.startActivity(mContext);
        BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.logout");
    }

    /**
     * 定时器
     */
    public static class SmsCodeTimer extends CountDownTimer {
        TextView button;

        /**
         * Counts down on the given view, disabling it and showing whole seconds left, then
         * restores the regain text and re-enables it when time runs out.
         */
        public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A null view is tolerated; the timer then ticks without showing anything.
            if (button != null) {
                button.setEnabled(false);
                // Integer division truncates, e.g. 59500 ms left shows (59s).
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
}
