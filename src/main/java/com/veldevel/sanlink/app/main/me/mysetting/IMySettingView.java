/*
 * Declares what MySettingPresenter needs from the settings screen: its widgets and dialog control,
 * storage for the auto-open flag and current user, and rendering of the phone-bind state.
 */
package com.veldevel.sanlink.app.main.me.mysetting;

import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IMySettingView extends ShowToastImpl {

    ImageButton getOpenVideoBtn();

    void setOpenFlag(boolean flag);

    boolean getOpenFlag();

    TextView getTitleTv();

    void showDialog();

    void dismissDialog();

    TextView getNewVersionImage();

    void setCurrentUser(UserInfo user);

    UserInfo getCurrentUser();

    void setBindInfo(boolean bindFlag);
}
