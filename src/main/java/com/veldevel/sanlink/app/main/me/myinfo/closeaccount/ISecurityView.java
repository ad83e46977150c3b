/*
 * Screen operations for verification: enabling the send and logout buttons, reading the phone
 * label, password and code, the loading dialog and the code countdown.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ISecurityView extends IBaseView {
    void setButtonEnable(boolean isEnable);
    void setLogoutEnable(boolean isEnable);
    TextView getTelView();
    String getPassword();
    String getCode();
    void showLoadding();
    void dismissLoadding();
    void startTimer();
    void closeTimer();
}
