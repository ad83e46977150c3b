/*
 * Contract for the personal-center screen: setters push user data and menu rows in, getters expose
 * the avatar and text views so a caller can fill them directly, and the rest show a dialog or a
 * message.
 */
package com.veldevel.sanlink.app.main.me;

import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.MenuItem;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;

public interface IMyCenterView extends IBaseView {

    //设置用户信息
    void setUserInfo(UserInfo userInfo);

    //设置底部菜单布局相关
    void setMenuList(ArrayList<MenuItem> list);

    CircleImageView getPhotoView();

    UserInfo getUserInfo();

    TextView getNickNameTv();

    TextView getAccountTv();

    void showDialog();

    void hideDialog();

    void show(String msg);
}
