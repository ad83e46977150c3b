/*
 * Lets the safe-home presenter drive its screen: storing device and on/off state, updating switch
 * and name, and toggling a dialog.
 */
package com.veldevel.sanlink.app.main.life.safehome;

import com.veldevel.sanlink.entity.UserInfo;

/**
 * 安全模式界面接口
 */

public interface ISafeHomeView {
    void setOpenSwitchState(boolean openOrClose);

    boolean getOpenState();

    UserInfo getDeviceInfo();

    void setDeviceInfo(UserInfo deviceInfo);

    void setOpenState(boolean openState);

    void showDialog();

    void dismissDialog();

    void setRobotName(String s);
}
