/*
 * Defines the view contract MPSMainActivity implements: it exposes the robot list, its adapter,
 * the empty-state widgets and the robot count label, plus getters and setters for the current
 * group, current page, group list and robot list, so whoever holds it can read and update that
 * screen state.
 */
package com.veldevel.sanlink.app.main.me.mps.main;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.DeviceAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;

import java.util.List;

/**
 * MPSMainActivity对应的View层接口
 */
public interface IMPSMainView extends IBaseView{
    //ListView
    ListView getListView();

    //ListView对应的Adapter
    DeviceAdapter getAdapter();

    //当前分组
    RobotGroup getCurrGroup();

    //当前分组信息
    void setCurrGroup(RobotGroup currGroup);

    //当前分页
    Page getCurrPage();

    //当前分页信息
    void setCurrPage(Page currPage);

    //分组列表
    void setRobotGroupInfo(List<RobotGroup> mRobotGroupList);

    //分组列表
    List<RobotGroup> getRobotGroup();

    //显示当前机器人数
    void setCurrentGroupRobotListCount(String count);

    //设置当前分组内的所有机器人列表
    void setRobotList(List<Device> mRobotList);

    //获取当前分组内的所有机器人列表
    List<Device> getRobotList();

    //配置分组点击事件是否可点
    void setGroupButtonEnable(boolean isEnable);

    /**
     * In MPSMainActivity this pushes the stored robot list into the adapter and then asks the
     * presenter to refresh the online and total device counts.
     */
    void updateUi();

    //空数据相关
    RelativeLayout getNullLayout();

    ImageView getNullImg();

    TextView getNullTv();

    //刷新或加载完成回调
    void onFinishRequest();

    /**
     * Same label that setCurrentGroupRobotListCount writes to in MPSMainActivity.
     */
    TextView getRobotCountTv();
}
