/*
 * Exposes the profile screen to its presenter: the current UserInfo, the ErWeiMa bitmap, the
 * photo, id, alias, phone and title widgets, a progress dialog, a Handler and the screen's click
 * listener, with message display from ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.myinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IMyInfoView extends ShowToastImpl {
    void setUserInfo(UserInfo userInfo);

    UserInfo getUserInfo();

    TextView getTitleView();

    CircleImageView getPhotoView();

    TextView getIdText();

    TextView getAliasText();

    TextView getPhoneText();

    Bitmap getErWeiMa();

    void setErWeiMa(Bitmap bitmap);


    void showDialog();

    void dismissDialog();

    Handler getHandler();

    View.OnClickListener getClickListener();

}
