/*
 * Widgets and state that MyFriendDetailPresenter reads and writes on the friend detail screen,
 * including the UserInfo being shown; it also extends ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.myfriends.frienddetail;

import android.widget.Button;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface IMyFriendDetailView extends ShowToastImpl{
    TextView getTitleTv();
    TextView getMoreTv();
    void setUserInfo(UserInfo userInfo);
    UserInfo getUserInfo();
    CircleImageView getPhotoView();
    TextView getRemark();
    TextView getAccount();
    TextView getNickName();
    Button getSendBtn();

}
