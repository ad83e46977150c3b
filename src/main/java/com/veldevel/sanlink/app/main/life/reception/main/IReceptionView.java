/*
 * Callbacks the reception settings presenter uses to reach its screen: the dialog, a main-thread
 * Handler for posting results, the shared click listener, the avatar view and the user info.
 */
package com.veldevel.sanlink.app.main.life.reception.main;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.veldevel.sanlink.entity.UserInfo;

public interface IReceptionView {

    void showDialog();

    void dismissDialog();

    Handler getHandler();

    View.OnClickListener getClickListener();

    ImageView getPhotoView();

    UserInfo getUserInfo();

    void setUserInfo(UserInfo info);

}
