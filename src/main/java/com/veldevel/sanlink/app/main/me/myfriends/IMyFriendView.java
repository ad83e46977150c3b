/*
 * Contract the friend-list presenter uses to read the search field and title, replace the full and
 * filtered friend lists, show or hide a progress dialog and ask the screen to redraw; toasts come
 * through ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.me.myfriends;

import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IMyFriendView extends ShowToastImpl {
    ArrayList<UserInfo> getUserInfoList();

    EditText getSearchEt();

    TextView getTitleTv();

    void showDialog();

    void dismissDialog();

    void setFriendsList(ArrayList<UserInfo> friendList);

    void setAllFriendList(ArrayList<UserInfo> friendList);

    ArrayList<UserInfo> getAllFriendList();

    void notifyData();
}
