/*
 * Declares what a member detail screen must offer: the header button, permission toggle and bar,
 * its department id, ways to show member and user data, friend-button state, and loading.
 */
package com.veldevel.sanlink.app.main.message.company.member;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.UserInfo;

public interface IMemberDetailView extends IBaseView {
    ImageView getRightBtn();

    ImageButton getCheckBox();

    RelativeLayout getPermissionBar();

    int getDepartId();

    void setFriendButtonVisible(boolean friend);

    void initView(DBMember dbMember,
                  UserInfo mUserInfo);

    void initView(UserInfo mUserInfo);

    void showLoadding();

    void hideLoadding();
}
