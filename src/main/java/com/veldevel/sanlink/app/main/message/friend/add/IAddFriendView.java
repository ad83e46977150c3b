/*
 * Screen callbacks for showing the user's account text and QR code bitmap.
 */
package com.veldevel.sanlink.app.main.message.friend.add;

import android.graphics.Bitmap;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 添加好友,扫一扫
 */
public interface IAddFriendView extends IBaseView {

    void setInfo(String account);

    void setQRCode(Bitmap bitmap);
}
