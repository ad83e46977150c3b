/*
 * Defines what the device and training-item screen must give its presenter: control of the loading
 * indicator, the add button, the device, robot and item lists with the item adapter, a click
 * listener and a device dialog it can store and return.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.view.View;
import android.widget.Button;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.List;

public interface ZhiyinInfoView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    Button getAddButton();

    void setDeviceList(List<UserInfo> userInfoList);

    int getCompanyId();

    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();

    void setZhiyinItem(List<ZhiyinItem> zhiyinItems);

    ZhiyinItemAdater getAdater();

    View.OnClickListener getOnclickListener();

    DeviceListDialog getDeviceDialog();

    void setDeviceDialog(DeviceListDialog mDeviceDialog);

    void setRobotData(List<ZhiyinRobot> zhiyinItemList);
}
