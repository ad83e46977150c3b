/*
 * Drives the password-change screen through IChangePwdView. It loads the UserInfo from the intent,
 * sets the title, checks the three password fields and sends an AccountModifyPwd through NetApi on
 * an IO thread. The view's dialog is shown while the call runs and is dismissed on the main thread
 * whatever code comes back. Non-zero codes go to CmdConvert. The activity handles the final
 * success and then calls doLogout, which clears the stored login and opens the login screen.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changepwd;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;


import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.AccountModifyPwd;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.common.account.forgot.ForgotPwdActivity;
import com.veldevel.sanlink.app.common.account.login.LoginActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.util.CmdConvert;
import com.veldevel.sanlink.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePwdPresenter extends BasePresenter {
    private IChangePwdView mChangePwdView ;
    public ChangePwdPresenter(Context context,IChangePwdView changePwdView) {
        super(context);
        mChangePwdView = changePwdView ;
    }

    public void doInit(Intent intent) {
        readIntent(intent);
        initTitleView();
    }

    private void readIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // If the extras or the "userinfo" entry are missing, the view's user info is left unset.
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("userinfo");
            if (null != parcelable) {
                mChangePwdView.setUserInfo((UserInfo) parcelable);
            }
        }
    }
    private void initTitleView() {
        mChangePwdView.getTitleView().setText(mContext.getString(R.string.user_editpwd));
        mChangePwdView.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * 修改密码
     * @param accountType 帐号类型
     */
    public void submitPwdChange(String accountType,String account) {

        // A failed check has already shown its own message, so this just returns.
        if(!checkPwdFormat(mChangePwdView.getOldPwd(), mChangePwdView.getNewPwd(), mChangePwdView.getConfirmPwd())) {
            return ;
        }
        LogUtils.e(null,"accountType="+accountType);
        final AccountModifyPwd modifyPwd = new AccountModifyPwd();
        modifyPwd.setAccountType(accountType);
        modifyPwd.setAccount(account);
        modifyPwd.setOldPassword(mChangePwdView.getOldPwd());
        modifyPwd.setNewPassword(mChangePwdView.getNewPwd());
        // The dialog is dismissed in the subscriber below, on the main thread.
        mChangePwdView.showDialog();
        mDisposable.add(Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().modifyPassword(modifyPwd,AndroidUtil.getSEQ());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mChangePwdView.dismissDialog();
                        if(integer!=0){
                            CmdConvert.showError(mContext,integer);
                        }
                        LogUtils.e(null,"=========integer="+integer);
                    }
                }));
    }

    /**
     * 检测密码格式
     */
    public boolean checkPwdFormat(String oldPassword, String confirm, String newPassowrd) {

        if (TextUtils.isEmpty(oldPassword)) {
            mChangePwdView.show(mContext.getString(R.string.current_pwd_can_not_benull));
            return false;
        }
        if (TextUtils.isEmpty(confirm)) {
            mChangePwdView.show(mContext.getString(R.string.new_pwd_can_not_benull));
            return false;
        }
        if (TextUtils.isEmpty(newPassowrd)) {
            mChangePwdView.show(mContext.getString(R.string.confirm_pwd_can_not_benull));
            return false;
        }

        return checkOldPwd(oldPassword,confirm,newPassowrd) ;

    }
    /**
     * The old password gets no check beyond being non-empty. This method only passes the other two
     * values on.
     */
    private boolean checkOldPwd(String oldPwd,String newPwd,String confirmPwd) {

        return checkNewPwd(newPwd,confirmPwd);
    }
    private boolean checkNewPwd(String newPwd,String confirmPwd) {

        // Only the new password is format-checked. The confirmation must then equal it exactly.
        if(!isDigitOrLetter(newPwd)){
            mChangePwdView.show(mContext.getString(R.string.new_pwd_format_wrong));
            return false;
        }
        return checkConfirmPwd(confirmPwd,newPwd);
    }
    private boolean checkConfirmPwd(String newPwd,String confirmPwd){
        // Both strings are non-empty at this point, so equals is never called on null.
        if(!newPwd.equals(confirmPwd)){
            mChangePwdView.show(mContext.getString(R.string.confirm_pwd_not_same));
            return false;
        }
        return true;
    }
    private boolean isDigitOrLetter(String str){

        // Allows 6 to 18 ASCII letters or digits, but rejects strings made only of digits or only
        // of letters. "abc123" passes, "123456" and "abcdef" fail, and "ab12" is too short.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 忘记密码
     */
    public void goForgetPwd(){
        Intent intent = new Intent(mContext, ForgotPwdActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 退出登录
     */
    public void doLogout() {
        // Login state is cleared in memory first, then NetApi is told, then the stored uid is set
        // to 0 and the stored password to empty between writeSharedPreferences and commit.
        Constant.UID = 0;
        Constant.LOGIN_STATE = 0;
        NetApi.getInstance().onLogout();
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance();
        preferencesUtil.writeSharedPreferences(mContext);
        preferencesUtil.putValue("uid", 0);
        preferencesUtil.putValue("password", "");
        preferencesUtil.commit();
        // Opens the login screen, tells other parts of the app through the logout broadcast, then
        // dismisses all notifications.
        LoginActivity.startActivity(mContext);
        //发送广播
        BroadcastManager.sendAction(mContext, "com.qhcloud.lib.app.logout");
        NotificationManager.dismissAllNotification(mContext);
    }
}
