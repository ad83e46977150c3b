/*
 * Contract between the QR code screen and its presenter: it holds the loaded user and the
 * generated QR bitmap, and hands out the views the presenter fills.
 */
package com.veldevel.sanlink.app.main.me.myinfo.myqrcode;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

public interface IMyQRCodeView extends IBaseView {

    void setUserInfo(UserInfo info);

    void showDialog();

    void dismissDialog();
    UserInfo getUserInfo();

    TextView getNickNameView();

    TextView getAccountView();

    CircleImageView getPhotoView();

    ImageView getQRCode();

    Bitmap getErWeiMa();

    void setErWeiMa(Bitmap bitmap);
}
