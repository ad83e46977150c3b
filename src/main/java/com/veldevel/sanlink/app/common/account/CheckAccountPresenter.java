/*
 * Validates the account typed on the check screen and, when it passes, asks IForgot on an I/O
 * thread whether it can be registered, delivering the integer result on the main thread. Zero
 * calls the view's onSuccess; any other code becomes a message through ErrorMsgManager. The check
 * button is disabled while the request runs and enabled again when the result arrives.
 */
package com.veldevel.sanlink.app.common.account;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.model.ForgotImp;
import com.veldevel.sanlink.manager.model.biz.IForgot;
import com.veldevel.sanlink.util.MatchUtil;

public class CheckAccountPresenter extends BasePresenter {

    private final static String TAG = "CheckAccountPresenter";

    private ICheckAccountView mICheckAccountView;
    private IForgot mIForgot;

    public CheckAccountPresenter(Context context, ICheckAccountView ICheckAccountView) {
        super(context);
        mICheckAccountView = ICheckAccountView;
        mIForgot = new ForgotImp();
    }

    public void checkAccount() {
        final String account = mICheckAccountView.getAccount();
        if (TextUtils.isEmpty(account)) {
            mICheckAccountView.onFailed(R.string.qh_account_not_empty);
            return;
        }


        // Both the pattern check and an 18-character limit apply, so a 19-character name is
        // refused even if MatchUtil accepts it.
        if (!MatchUtil.isUserName(account) || account.length() > 18) {
            mICheckAccountView.onFailed(R.string.qh_username_hint);
            return;
        }


        mICheckAccountView.setCheckEnable(false);

        // Flowable.just(1) only seeds the chain; the value is ignored and map performs the
        // blocking checkAccount call on the I/O scheduler.
        Disposable disposable = Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mIForgot.checkAccount(account, "qlink_id");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()). //指定请求结果回调运行在ui线程
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                    Log.i(TAG, "code:result=" + integer);
                    mICheckAccountView.setCheckEnable(true);
                    if (integer == 0) {
                        mICheckAccountView.onSuccess();
                    } else {
                        mICheckAccountView.onFailed(ErrorMsgManager.getString(mContext, integer));
                    }
                }

            });

        // Kept in the inherited mDisposable so this subscription is tracked together with the
        // presenter's others.
        mDisposable.add(disposable);

    }

}
