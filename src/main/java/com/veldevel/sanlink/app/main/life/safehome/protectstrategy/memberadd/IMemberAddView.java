/*
 * Contract the member-add screen gives its presenter: dialog control, the device uid, the adapter,
 * the shared row list, the added and to-add user lists, and the add/remove split position.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.memberadd;

import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface IMemberAddView {
    void showDialog();
    void dismissDialog();
    int getDeviceUid();
    void setDeviceUid(int deviceUid);
    MemberAddAdapter getAdapter();
    void setDataList(List<Object> dataList);
    List<Object> getDataList();
    ArrayList<UserInfo> getAddedList();
    ArrayList<UserInfo> getToAddList();
    void setDevidePosition(int position);
}
