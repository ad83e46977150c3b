/*
 * View contract for the smart device settings screen: the presenter stores and reads the device
 * bean, sets the title, picks the visible container and updates switch images through these
 * getters.
 */
package com.veldevel.sanlink.app.main.circle.detail.smartdevice;

import android.widget.ImageView;

import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface ISmartDeviceSettingView extends ShowToastImpl {
    ImageView getChazuoSwitch();

    ImageView getPadLeftSwitch();

    ImageView getPadCenterSwitch();

    ImageView getPadRightSwitch();

    ImageView getChazuoBgImage();

    void setTitle(String title);

    void setDeviceBean(DeviceBean bean);

    DeviceBean getDeviceBean();

    void showContainer(boolean isShow);
}
