/*
 * View contract for the device list screen: it exposes the title, count and photo views, holds the
 * current UserInfo, shows toasts and receives the device list to display.
 */
package com.veldevel.sanlink.app.main.me.mydevices;

import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IMyDeviceView extends ShowToastImpl {
    TextView getTitleTv();
    void setUserInfo(UserInfo userInfo);
    UserInfo getUserInfo();
    ImageView getPhotoView();
    TextView getCountTv();
    void setDeviceList(ArrayList<UserInfo> userInfoList);
}
