/*
 * Drives the bind-phone screen. On creation it restores the last chosen country from preferences,
 * then turns button taps into blocking server calls on an IO thread and hands the integer result
 * back to the view on the main thread. Both requests read the username from preferences, derive an
 * account type from it and format the phone with the country code. A result of 0 means success,
 * and any other value is turned into a message by ErrorMsgManager. Subscriptions are added to
 * mDisposable, and SmsCodeTimer drives the countdown label on the code button.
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

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.BindPhoneImp;
import com.veldevel.sanlink.manager.model.biz.IBind;
import com.veldevel.sanlink.util.CountryUtil;

import java.util.Locale;

public class BindPhonePresenter extends BasePresenter {

    private static final String TAG = "BindPhonePresenter";
    private IBindPhoneView mIBindPhoneView;
    private IBind mIBind;


    /**
     * Leaves the view and the bind model unset; the methods below rely on the two-argument
     * constructor having filled them.
     */
    public BindPhonePresenter(Context context){
        super(context);
    }

    public BindPhonePresenter(Context context,IBindPhoneView iBindPhoneView) {
        this(context);
        mIBindPhoneView = iBindPhoneView;
        mIBind = new BindPhoneImp();
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Loads the stored preferences before reading country_index. When no index is stored, 217
        // is used, and the resulting Country is pushed straight into the view.
        mPreference.readSharedPreferences(mContext);
        int index = mPreference.getValue("country_index", 217);
        Country country = CountryUtil.get(index);
        mIBindPhoneView.setCountry(country);
    }

    /**
     * 获取绑定手机号的验证码
     */
    public void getSmsCodeByBindPhone(){
        String username = mPreference.getValue("user","");
        String accountType=AndroidUtil.getAccountType(username);
        String password = mPreference.getValue("password","");
        String tel = mIBindPhoneView.getTel();
        final Country country = mIBindPhoneView.getCountry();

        // The checks run in this order, so an empty number reports the empty-phone error even when
        // no country is chosen.
        if(TextUtils.isEmpty(tel)){
            mIBindPhoneView.onFailed(R.string.qh_phone_not_empty);
            return;
        }else if(!StringUtil.checkNumber(tel)){
            mIBindPhoneView.onFailed(R.string.qh_phone_invalid);
            return;
        }else if(country ==null){
            mIBindPhoneView.onFailed(R.string.qh_country_not_empty);
            return;
        }

        // Country code 86 sends the number unchanged; otherwise the code is zero-padded to four
        // digits in front, so code 44 with 7700900 gives +00447700900.
        final String finalTel = country.getCode()!= 86?String.format(Locale.US,"+%04d%s",country.getCode(),tel):tel;
        // Disabled before the request starts, so the button cannot be tapped again while the call
        // runs.
        mIBindPhoneView.setSmsEnable(false);
        mDisposable.add(Flowable.just(finalTel)
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String s) throws Exception {
                        return mIBind.getSmsCodeByBindPhone(finalTel,username,accountType,password);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        Log.i(TAG,"code:result="+result);
                        // On success the button stays disabled and the countdown takes over; on
                        // failure it is enabled again so the user can retry.
                        mIBindPhoneView.setSmsEnable((result!=0));
                        if(result == 0){
                            mIBindPhoneView.showMsg(mContext.getString(R.string.authcode_send_success));
                            mIBindPhoneView.startTimer();
                        }else
                            mIBindPhoneView.onFailed(ErrorMsgManager.getString(mContext,result));
                    }
                }));

    }

    /**
     * 绑定手机号
     */
    public void bindPhone(){

        String username = mPreference.getValue("user","");
        String accountType=AndroidUtil.getAccountType(username);
        String code = mIBindPhoneView.getSmsCode();
        // No input checks run here, so getCountry must not be null. The number is formatted by the
        // same rule as the SMS request, so the server sees matching values.
        final String tel = mIBindPhoneView.getCountry().getCode() == 86?mIBindPhoneView.getTel():String.format(Locale.US,"+%04d%s",mIBindPhoneView.getCountry().getCode(),mIBindPhoneView.getTel());

        // The emitted 1 is only a trigger; map ignores it and makes the blocking bind call on the
        // IO thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return mIBind.bindPhone(username,accountType,tel,code);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        Log.i(TAG,"code:result="+result);
                        if(result == 0){
                            mIBindPhoneView.bindSuccess();
                        }else
                            mIBindPhoneView.onFailed(ErrorMsgManager.getString(mContext,result));
                    }
                }));
    }

    /**
     * Static, so it keeps only the button it updates and no presenter reference; the activity
     * creates, cancels and holds each instance.
     */
    public static class SmsCodeTimer extends CountDownTimer {

        TextView button;

        public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long l) {

            if(button!=null){
                button.setEnabled(false);
                // Integer division drops the fraction, so 42,700 ms left shows (42s).
                button.setText(String.format(Locale.getDefault(),"(%ds)", l/1000));
            }

        }

        @Override
        public void onFinish() {

            if(button!=null){
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }

}
