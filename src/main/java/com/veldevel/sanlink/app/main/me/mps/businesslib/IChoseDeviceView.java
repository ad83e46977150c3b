/*
 * Defines what the device-choosing screen offers its presenter: access to the list, adapter,
 * empty-state views, paging state, the group list and the current group. Through these setters the
 * presenter stores fetched devices and groups. It then asks for a redraw with UpdateUI and reports
 * the end of a request with onFinishRequest. The push and group buttons can be enabled or disabled
 * through the view.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.ChooseDeviceAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;

import java.util.List;

public interface IChoseDeviceView extends IBaseView {
    /**
     * 完成刷新
     */
    void onFinishRequest();

    /**
     * 更改推送按钮的状态
     *
     * @param isEnable 是否可用
     */
    void setPushButtonEnable(boolean isEnable);

    /**
     * 获取页面上控件ListView
     */
    ListView getListView();

    /**
     * 获取机器人的分组列表
     */
    List<RobotGroup> getGroupList();

    /**
     * 设置机器人分组列表
     *
     * @param mRobotGroupList 分组列表
     */
    void setRobotGroupList(List<RobotGroup> mRobotGroupList);

    /**
     * 获取分页数据
     */
    Page getPage();

    /**
     * 设置数据源
     *
     * @param robotList 机器人列表
     */
    void setRobotList(List<Device> robotList);

    /**
     * 获取当前数据
     */
    List<Device> getRobotList();

    /**
     * 更新界面
     */
    void UpdateUI();

    /**
     * 设置当前机器人分组
     */
    void setCurrRobotGroup(RobotGroup mRobotGroup);

    /**
     * 获取当前机器人分组
     */
    RobotGroup getCurrRobotGroup();


    /**
     * 更改分组按钮的状态
     *
     * @param isEnable 是否可用
     */
    void setGroupButtonEnable(boolean isEnable);

    /**
     * 获取页面上控件 空布局
     */
    RelativeLayout getNullLayout();

    /**
     * 获取页面上控件 为空时的image
     */
    ImageView getNullImg();

    /**
     * 获取页面上控件 为空时的text
     */
    TextView getNullTv();

    /**
     * 获取列表适配器
     */
    ChooseDeviceAdapter getAdapter();


    /**
     * Returns the business type the screen was opened for; the shown implementation reads it from
     * the launching intent and gives -1 when it is missing.
     */
    int getBusinessType();

    /**
     * Exposes the select-all/deselect-all toggle so its label, which also serves as the toggle's
     * state, can be reset from outside.
     */
    TextView getCheckTextView();
}
