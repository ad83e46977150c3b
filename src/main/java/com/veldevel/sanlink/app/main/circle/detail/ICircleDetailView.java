/*
 * Contract between the device detail screen and its presenter. Setters push device, battery, row
 * and smart-device data to the screen, while getters return the lists, views and refresh layout
 * the presenter works on directly. In the activity shown, the list getters return the same objects
 * the adapters render, so edits through them need notifyContentItem or notifySmartDelete
 * afterwards. That activity ignores null device info and null lists passed to the setters.
 */
package com.veldevel.sanlink.app.main.circle.detail;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface ICircleDetailView extends ShowToastImpl {
    /**
     * 设置设备信息
     *
     * @param deviceInfo 需要显示的设备信息
     */
    void setDeviceInfo(UserInfo deviceInfo);
    /***
     * 获取显示的用户信息
     */
    UserInfo getDeviceInfo();

    /**
     * 设置电池信息
     *
     * @param level 电量
     */
    void setBatteryInfo(int level);

    /**
     * 更新最常用的界面显示
     */
    void setContentItemList(ArrayList<CircleDetailItemBean> itemList);

    /**
     * 刷新最常用界面
     */
    void notifyContentItem();

    /**
     * 获取最常用界面显示信息
     */
    ArrayList<CircleDetailItemBean> getContentItemList();

    /***
     * 设置机器人列表信息
     * @param smartList 返回的机器人列表数据
     */
    void setSmartDeviceList(ArrayList<DeviceBean> smartList);

    /***
     * 设置新名字
     * @param newRemark 新名字
     */
    void setNewRemark(String newRemark);

    /***
     * 获取机器人列表实体
     */
    RecyclerView getSmartListView();

    /***
     * 获取机器人列表数据
     */
    ArrayList<DeviceBean> getSmartList();

    /***
     * 显示dialog
     */
    void showDialog();

    /**
     * 隐藏dialog
     */
    void dismissDialog();

    /**
     * 下拉刷新
     */
    PullRefreshLayout getFreshLayout();

    //设备状态
    TextView getStatus();

    /**
     * 删除后刷新列表
     */
    void notifySmartDelete(int position);

    //更新机器人的名字到界面
    void updateSmartRemark(int position, String noticeContent);
}
