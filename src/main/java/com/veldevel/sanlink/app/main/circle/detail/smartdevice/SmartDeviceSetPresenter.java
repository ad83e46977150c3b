/*
 * Presenter that reads a device uid and bean from the launching intent and stores the bean in the
 * view. It then titles the screen and shows either the receptacle or the pad container, depending
 * on device type. The toggle methods flip local on/off flags and swap switch images through the
 * view's getters.
 */
package com.veldevel.sanlink.app.main.circle.detail.smartdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.DeviceBean;

public class SmartDeviceSetPresenter extends BasePresenter {
    private ISmartDeviceSettingView mSettingView;

    /**
     * Local per-switch state, all starting off; each flag changes only by toggling and only
     * decides which image is shown.
     */
    private boolean mIsChazuoOpen = false;
    private boolean mIsLeftOpen = false;
    private boolean mIsRightOpen = false;
    private boolean mIsCenterOpen = false;

    private int mUid;

    public SmartDeviceSetPresenter(ISmartDeviceSettingView view, Context context) {
        super(context);
        this.mSettingView = view;
    }

    public void doInit(Intent intent) {
        // If the intent lacks either extra, the title and containers are left as they were.
        if (!readIntent(intent)) return;
        initContainer();
    }

    private boolean readIntent(Intent intent) {
        // -9999 is the default returned when the extra is missing, so that value counts as no uid.
        mUid = intent.getIntExtra("deviceuid", -9999);
        if (mUid == -9999) return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;
        Parcelable parcelable = bundle.getParcelable("devicebean");
        // The instanceof test also rejects null; only a DeviceBean reaches the view.
        if (parcelable == null || !(parcelable instanceof DeviceBean)) return false;
        mSettingView.setDeviceBean((DeviceBean) parcelable);
        return true;
    }

    private void initContainer() {
        // Type 0 means pad: it gets the smart_pad title, and showContainer(false) shows the pad
        // container. Any other type, for example 1, gets the receptacle title and container.
        mSettingView.setTitle((mContext.getString(mSettingView.getDeviceBean().getDevice_type() == 0 ? R.string.smart_pad : R.string.smart_receptacle)));
        mSettingView.showContainer(mSettingView.getDeviceBean().getDevice_type() != 0);

    }

    public void switchChaZuoState() {
        mIsChazuoOpen = !mIsChazuoOpen;
        mSettingView.getChazuoSwitch().setImageResource(mIsChazuoOpen ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
        mSettingView.getChazuoBgImage().setImageResource(mIsChazuoOpen ? R.mipmap.bg_chazuo_open : R.mipmap.bg_chazuo_close);
    }

    /**
     * The index must be one of the activity's three pad constants; any other value changes
     * nothing.
     */
    public void switchPadState(int index) {
        switch (index) {
            case SmartDeviceSettingActivity.PAD_LEFT_SWITCH:
                mIsLeftOpen = !mIsLeftOpen;
                mSettingView.getPadLeftSwitch().setImageResource(mIsLeftOpen ? R.mipmap.bg_mianban_switch_on : R.mipmap.bg_mianban_switch_off);
                break;
            case SmartDeviceSettingActivity.PAD_CENTER_SWITCH:
                mIsCenterOpen = !mIsCenterOpen;
                mSettingView.getPadCenterSwitch().setImageResource(mIsCenterOpen ? R.mipmap.bg_mianban_switch_on : R.mipmap.bg_mianban_switch_off);
                break;
            case SmartDeviceSettingActivity.PAD_RIGHT_SWITCH:
                mIsRightOpen = !mIsRightOpen;
                mSettingView.getPadRightSwitch().setImageResource(mIsRightOpen ? R.mipmap.bg_mianban_switch_on : R.mipmap.bg_mianban_switch_off);
                break;
        }
    }
}
