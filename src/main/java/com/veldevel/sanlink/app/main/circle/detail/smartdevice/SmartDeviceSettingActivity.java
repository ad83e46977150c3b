/*
 * Activity that hosts the smart device settings screen and serves as the presenter's view.
 * initView finds the receptacle and pad containers and the switch images, and initListener routes
 * switch clicks to this class. initData creates the presenter and passes it the launch intent.
 * Clicks are mapped by view id to the presenter's toggle methods, which call back into the getters
 * here to change images.
 */
package com.veldevel.sanlink.app.main.circle.detail.smartdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.DeviceBean;

public class SmartDeviceSettingActivity extends BaseActivity implements View.OnClickListener, ISmartDeviceSettingView {

    /**
     * Indexes passed to switchPadState; they must match the cases the presenter switches on.
     */
    public static final int PAD_LEFT_SWITCH = 0;
    public static final int PAD_CENTER_SWITCH = 1;
    public static final int PAD_RIGHT_SWITCH = 2;

    private SmartDeviceSetPresenter mPresenter;

    private View mChazuoContainer;
    private ImageView mChazuoBg;
    private ImageView mChazuoSwitch;
    private View mPadContainer;
    private ImageView mPadLeftSwitch;
    private ImageView mPadCenterSwitch;
    private ImageView mPadRightSwitch;

    private DeviceBean mDeviceBean;

    @Override
    public void show(String msg) {
        // Delegates to BaseActivity's message display.
        super.showMsg(msg);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_smartdevice_setting);
        mChazuoContainer = findViewById(R.id.container_smartchazuo);
        mPadContainer = findViewById(R.id.container_smartpad);

        mChazuoBg = (ImageView) findViewById(R.id.bg_chazuo);
        mChazuoSwitch = (ImageView) findViewById(R.id.bg_switch);

        mPadLeftSwitch = (ImageView) findViewById(R.id.left_switch);
        mPadCenterSwitch = (ImageView) findViewById(R.id.center_switch);
        mPadRightSwitch = (ImageView) findViewById(R.id.right_switch);
    }

    @Override
    protected void initListener() {
        mChazuoSwitch.setOnClickListener(this);
        mPadLeftSwitch.setOnClickListener(this);
        mPadCenterSwitch.setOnClickListener(this);
        mPadRightSwitch.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Default title, kept when the presenter rejects the intent and so never calls setTitle.
        setTitleText(getString(R.string.outter_device));
        mPresenter = new SmartDeviceSetPresenter(this, this);
        // The presenter calls showContainer and the getters, so the views from initView must
        // already be set by this point.
        mPresenter.doInit(getIntent());
    }

    @Override
    public void setTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void setDeviceBean(DeviceBean bean) {
        this.mDeviceBean = bean;
    }

    @Override
    public DeviceBean getDeviceBean() {
        return mDeviceBean;
    }

    @Override
    public void showContainer(boolean isShow) {
        // The two containers are exclusive: true shows the receptacle one, false the pad one.
        mChazuoContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mPadContainer.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the four switch views are registered in initListener; any other id changes nothing.
        switch (v.getId()) {
            case R.id.bg_switch:
                mPresenter.switchChaZuoState();
                break;
            case R.id.left_switch:
                mPresenter.switchPadState(PAD_LEFT_SWITCH);
                break;
            case R.id.center_switch:
                mPresenter.switchPadState(PAD_CENTER_SWITCH);
                break;
            case R.id.right_switch:
                mPresenter.switchPadState(PAD_RIGHT_SWITCH);
                break;
        }
    }

    @Override
    public ImageView getChazuoSwitch() {
        return mChazuoSwitch;
    }

    @Override
    public ImageView getPadLeftSwitch() {
        return mPadLeftSwitch;
    }

    @Override
    public ImageView getPadCenterSwitch() {
        return mPadCenterSwitch;
    }

    @Override
    public ImageView getPadRightSwitch() {
        return mPadRightSwitch;
    }

    @Override
    public ImageView getChazuoBgImage() {
        return mChazuoBg;
    }
}
