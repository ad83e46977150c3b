/*
 * Drives the login screen: it restores the last saved user, password and country into an
 * ILoginView, checks the entered fields, clears cached server settings and hands the credentials
 * to BroadcastManager, then reacts to a numeric login result. Saved credentials live in the
 * inherited mPreference store, which init reads and saveUserInfo writes, so whatever was in the
 * fields at the last response is what appears next time. Background work runs on the io scheduler,
 * while view updates come back on the main thread. A forbidden-account result shows a reusable
 * dialog that leads to the forgot-password screen.
 */
package com.veldevel.sanlink.app.common.account.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.auth.AuthLoginActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Country;
import com.veldevel.sanlink.entity.ErrorBean;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.net.FriendNetManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.view.RemindDialog;

import org.reactivestreams.Subscription;

public class LoginPresenter extends BasePresenter {
    private static final String TAG = "LoginPresenter";
    /**
     * Built on the first forbidden-account result and reused afterwards, so at most one is created
     * per presenter.
     */
    private RemindDialog mExitDialog;
    private ILoginView mILoginView;

    private LoginPresenter(Context context) {
        super(context);
    }

    /**
     * The view must be non-null, because init at once schedules work that calls setUser,
     * setPassword and setCountry on it.
     */
    public LoginPresenter(Context context, ILoginView iLoginView) {
        this(context);
        this.mILoginView = iLoginView;
        init();
    }

    private void init() {
        // Flowable.empty emits nothing, so the doOnSubscribe hook loads the country list on the io
        // thread, and doOnComplete, switched to the main thread, runs only after that load
        // returns; the list is therefore ready before CountryUtil.get is called.
        Disposable temp = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription o) throws Exception {
                        CountryUtil.getList(mContext);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // If nothing was saved, user and password come back empty and the country
                        // falls back to index 217.
                        mPreference.readSharedPreferences(mContext);
                        mILoginView.setUser(mPreference.getValue("user", ""));
                        mILoginView.setPassword(mPreference.getValue("password", ""));
                        Country country =
                                CountryUtil.get(mPreference.getValue("country_index", 217));
                        mILoginView.setCountry(country);
                    }
                })
                .subscribe();
        // Added to the inherited mDisposable collection, which holds the subscription from here
        // on.
        mDisposable.add(temp);
    }

    /**
     * Checks the fields in the order name, password, country, and reports only the first empty one
     * before touching any setting; for example, an empty name with an empty password shows only
     * the account message. Nothing is returned here, and loginResponse is the method that
     * interprets a result code.
     */
    public void loginRequest() {
        DataStatisticsUtil.writeFunctionToDB(1,
                257, mContext);
        Log.i(TAG, "loginRequest");
        String name = mILoginView.getUserName();
        String psd = mILoginView.getPassword();
        Country country = mILoginView.getCountry();
        if (TextUtils.isEmpty(name)) {
            mILoginView.onFailed(R.string.qh_account_not_empty);
            return;
        }
        if (TextUtils.isEmpty(psd)) {
            mILoginView.onFailed(R.string.qh_password_not_empty);
            return;
        }
        if (country == null) {
            mILoginView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        // Wiped before the request, so the stored addresses and ports and the NetApi server info
        // start empty for this login.
        resetServerInfo();
        FriendNetManager.isChange = true;
        BroadcastManager.loginRequest(mContext, name, psd, country.getCode());
    }

    /**
     * Overwrites each cached server key with an empty string or zero in one batch and commits
     * once, then replaces the NetApi server info with a fresh ServerInfo. access_server_time is
     * written as a long (0L), unlike the int ports, so its stored type differs from theirs.
     */
    private void resetServerInfo() {
        SharedPreferencesUtil util = SharedPreferencesUtil.getInstance();
        util.writeSharedPreferences(mContext);
        util.putValue("access_server_address", "");
        util.putValue("access_server_port", 0);
        util.putValue("p2p_server_address", "");
        util.putValue("p2p_server_port", 0);
        util.putValue("mps_server_address", "");
        util.putValue("mps_server_port", 0);
        util.putValue("faq_server_address", "");
        util.putValue("faq_server_port", 0);
        util.putValue("server_uid", 0);
        util.putValue("address_info", "");
        util.putValue("access_server_time", 0L);
        util.commit();

        NetApi.getInstance().setServerInfo(new ServerInfo());
    }

    /**
     * Returns without saving or touching the view when isFinishing reports true. Otherwise the
     * typed credentials are saved before branching, so they persist even when the login fails.
     * Result 0 reports success and uploads version info; 201016 zeroes Constant.UID and switches
     * to AuthLoginActivity; 201076 clears the password and shows the forbidden dialog; any other
     * code is shown through ErrorMsgManager and also reported.
     */
    public void loginResponse(final int result) {
        Log.i(TAG, "loginResponse, result=" + result);

        if (isFinishing()) {
            return;
        }
        saveUserInfo();

        if (result == 0) {
            mILoginView.onSuccess();
            CommonUtil.uploadAppVersionInfo(mContext);
        } else if (result == 201016) {
            // re-authenticate via AuthLoginActivity
            Constant.UID = 0;
            AuthLoginActivity.startActivity(mContext);
            ((Activity) mContext).finish();
        } else if (result == 201076) {
            // account forbidden
            mILoginView.setPassword("");
            // Passes an empty message; the explanation is in the dialog shown next.
            mILoginView.onFailed("");
            showForbiddenDialog();
        } else {
            mILoginView.onFailed(ErrorMsgManager.getString(mContext, result));
            // The error report is built and uploaded on the io thread, with level 6, the current
            // UID, the code with its message, and the time in whole seconds (for example 5999 ms
            // becomes 5).
            Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription o) throws Exception {
                    ErrorBean errorBean = new ErrorBean();
                    errorBean.setLevel(6);
                    errorBean.setUid(Constant.UID);
                    errorBean.setMessage("login error result:" + result + ",info:" + ErrorMsgManager.getString(mContext, result));
                    errorBean.setTime((int) (System.currentTimeMillis() / 1000));
                    DataStatisticsUtil.uploadErrorToServer(errorBean, mContext);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * Creates the dialog only the first time and shows it only if it is not already up, so
     * repeated forbidden results never stack copies. Its right button dismisses it and opens the
     * forgot-password screen through the view.
     */
    private void showForbiddenDialog() {
        if (mExitDialog == null) {
            mExitDialog = new RemindDialog(mContext);
            mExitDialog.setDialogMessage(mContext.getString(R.string.login_forbidden));
            mExitDialog.setRightBtnText(mContext.getString(R.string.qh_forgot_password));
            mExitDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExitDialog.dismiss();
                    mILoginView.openForgetPassword();
                }
            });
        }
        if (!mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    /**
     * Writes the view's current values. country_index is left unchanged when no country is
     * selected, so init keeps restoring the previous one.
     */
    private void saveUserInfo() {
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("user", mILoginView.getUserName());
        mPreference.putValue("password", mILoginView.getPassword());
        Country country = mILoginView.getCountry();
        if (country != null) {
            mPreference.putValue("country_index", country.getIndex());
        }
        mPreference.commit();
    }
}
