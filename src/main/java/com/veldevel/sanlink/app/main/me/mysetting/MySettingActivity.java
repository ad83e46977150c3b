/*
 * Provides the settings screen. initView finds the rows, initListener sends their clicks here, and
 * initData creates a MySettingPresenter that each click is forwarded to. The presenter calls back
 * through IMySettingView to store the auto-open flag and the current user and to paint the bind
 * label. The logged-in user is fetched again on every onResume, so the bind row shows changes made
 * elsewhere. Permission results are passed to the presenter along with their request code.
 */
package com.veldevel.sanlink.app.main.me.mysetting;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.SeeDBUtils;

public class MySettingActivity extends BaseActivity implements View.OnClickListener, IMySettingView {

    private ImageButton mAutoOpenBtn;
    private RelativeLayout mCheckUpdate, mAboutQlink, mAboutProtocol, mSafeExit,mPhoneBind;
    /**
     * Changes only through setOpenFlag; a click sends the presenter its negation without changing
     * it here.
     */
    private boolean mOpenVideoFlag;
    private TextView mNewVersionImage;
    private MySettingPresenter mSettingPresenter;
    private UserInfo mCurrentUser;
    private TextView mBindFlagTv;

    /**
     * Counts taps on the about row; at 15 taps it calls SeeDBUtils.getDbFiles and is reset to 0.
     */
    private int mCounter = 0;

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mysetting);
        mAutoOpenBtn = (ImageButton) findViewById(R.id.auto_open_video);
        mCheckUpdate = (RelativeLayout) findViewById(R.id.check_update);
        mAboutQlink = (RelativeLayout) findViewById(R.id.about_qlink);
        mAboutProtocol = (RelativeLayout) findViewById(R.id.about_protocol);
        mSafeExit = (RelativeLayout) findViewById(R.id.safe_exit);
        mNewVersionImage = (TextView) findViewById(R.id.find_newversion);
        mPhoneBind = (RelativeLayout) findViewById(R.id.bind_phone);
        mBindFlagTv = (TextView) findViewById(R.id.bind_flag);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initListener() {
        mAutoOpenBtn.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        mAboutQlink.setOnClickListener(this);
        mAboutProtocol.setOnClickListener(this);
        mSafeExit.setOnClickListener(this);
        mPhoneBind.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle data) {
        // The activity serves as both the presenter's view and its context.
        mSettingPresenter = new MySettingPresenter(this, this);
        mSettingPresenter.doInit();
        //如果是特殊版本就去掉版本更新
        if (Constant.isNanoVersion || Constant.isKO) {
            mCheckUpdate.setVisibility(View.GONE);
        }
        //指定应用商店渠道去掉版本更新
        try {
            // A second, independent check hides the update row for one store value; if
            // NameNotFoundException is thrown it is only printed and the row stays visible.
            if (AndroidUtil.getAppStore(this) == 101122304) {
                mCheckUpdate.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_open_video:
                mSettingPresenter.setOpenState(!mOpenVideoFlag);
                break;
            case R.id.check_update:
                mSettingPresenter.checkUpdate();
                break;
            case R.id.about_qlink:
                // For example, the 15th tap runs getDbFiles and resets the count to 0, and
                // aboutQlink still runs on that tap as on every other.
                mCounter++;
                if(mCounter==15){
                    SeeDBUtils.getDbFiles(this);
                    mCounter = 0;
                }
                mSettingPresenter.aboutQlink();
                break;
            case R.id.about_protocol:
                mSettingPresenter.openProtocol();
                break;
            case R.id.safe_exit:
                //退出本应用
                mSettingPresenter.showLogoutDialog();
                break;
            case R.id.bind_phone:
                //绑定手机号
                mSettingPresenter.bindPhone(mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getTel()));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first, then the presenter gets the request code and
        // grant results.
        mSettingPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on every resume so the stored user and bind label stay current.
        mSettingPresenter.getLoginUser();
    }

    @Override
    public ImageButton getOpenVideoBtn() {
        return mAutoOpenBtn;
    }

    @Override
    public void setOpenFlag(boolean flag) {
        mOpenVideoFlag = flag;
    }

    @Override
    public boolean getOpenFlag() {
        return mOpenVideoFlag;
    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public TextView getNewVersionImage() {
        return mNewVersionImage;
    }

    @Override
    public void setCurrentUser(UserInfo user) {
        this.mCurrentUser = user;
    }

    @Override
    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public void setBindInfo(boolean bindFlag) {
        // When bound, the has_bind text is shown in color_333333; otherwise not_bind is shown in
        // red.
        mBindFlagTv.setText(getString(bindFlag ? R.string.has_bind: R.string.not_bind));
        mBindFlagTv.setTextColor(getResources().getColor(bindFlag? R.color.color_333333 : R.color.red));
    }
}
