/*
 * Declares what DevFriendPresenter needs from its screen: the adapter, the total and loaded ID
 * counts used for paging, list and search output, and refresh and dialog control.
 */
package com.veldevel.sanlink.app.main.life.devicefriends;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsAdapter;

import java.util.List;

/**
 * 类描述：设备朋友view
 */


public interface IDevFriendView extends IBaseView {

    DeviceFriendsAdapter getDevAdapter();

    int getRecordSize();

    void setRecordSize(int size);

    int getCurrentSize();

    void setCurrentSize(int size);

    void setDataList(List<Object> data);

    void setSearchResult(int postion);

    void stopRefresh(boolean hasRefresh);

    void showDevDialog();
}
