/*
 * Callbacks through which a presenter updates the products screen: the loading dialog, the product
 * list, the device list and its selection adapter, and the device bar.
 */
package com.veldevel.sanlink.app.main.life.retail;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface IProductsView extends IBaseView {
    void showLoading();
    void hideLoading();
    void setAdapter(List<ProductItem> mProductList);
    //设置机器人列表
    void updateDeviceRecyclerView(ArrayList<UserInfo> deviceList);

    DeviceListAdapter getAdapter();

    void hideRobotLayout(boolean hide);
}
