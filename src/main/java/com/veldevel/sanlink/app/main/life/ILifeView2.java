package com.veldevel.sanlink.app.main.life;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;
import com.veldevel.sanlink.app.main.life.robottheader.CardPagerAdapter;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.List;

/**
 * 发现页ui接口
 */

public interface ILifeView2 extends IBaseView {

    /**
     * 获取主界面整个布局容器
     *
     * @return
     */
    LinearLayout getMainLayout();

    /**
     * 获取校园、公司布局容器
     *
     * @return
     */
    LinearLayout getEmptyLayout();

    /**
     * 设置校园、公司位置显示
     *
     * @param position
     * @param avatarId 头像id
     */
    void setCurrentRobotSelected(int position, int avatarId);

    /**
     * 获取当前设备列表Dialog
     *
     * @return
     */
    DeviceListDialog getDeviceDialog();

    /**
     * 设置当前所选择的设备列表Dialog
     *
     * @param deviceDialog
     */
    void setDeviceDialog(DeviceListDialog deviceDialog);

    /**
     * 底部tab选项卡选择位置
     *
     * @param currentMenuId
     */
    void changeParentBackground(int currentMenuId);

    /**
     * 设置设备列表内容
     *
     * @param objList
     */
    void setDeviceList(List<DBCompanyRobot> objList);

    /**
     * Shows the loading state. Each call is meant to be paired with hideLoadding.
     */
    void showLoadding();

    /**
     * Ends the loading state started by showLoadding.
     */
    void hideLoadding();


    /**
     * 机器人展示列表
     *
     * @param list
     */
    void setRobotList(List<CardItem> list);

    /**
     * 知音版块是否隐藏
     *
     * @param isShow
     */
    void hideZhiyinLayout(boolean isShow);

    /**
     * 设置知音内容列表信息
     *
     * @param list
     */
    void setZhiyinList(List<Object> list);

    /**
     * 获取异常提示弹窗弹窗的点击监听
     *
     * @return
     */
    View.OnClickListener getOnclickListener();

    /**
     * 知音版块点击查看更多
     *
     * @return
     */
    TextView getZhiyinAllBtn();

    /**
     * 获取当前卡片适配器
     *
     * @return
     */
    CardPagerAdapter getCardAdapter();

    /**
     * 获取设备列表点击监听
     *
     * @return
     */
    DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener();

    /**
     * 设置首页内容列表
     *
     * @param list
     */
    void setHomeList(List<LifeAppItem> list);

    /**
     * 防控版块是否隐藏
     *
     * @param b
     */
    void hideProtectLayout(boolean b);

    /**
     * 是否为管理员
     *
     * @param b
     */
    void isAdmin(boolean b);

    /**
     * 设置防控列表信息
     *
     * @param list
     */
    void setProtectList(List<Object> list);

    /**
     * 健康版块是否隐藏
     *
     * @param b
     */
    void hideHealthlistLayout(boolean b);

    /**
     * 设置亲情健康列表信息
     *
     * @param list
     */
    void setHealthList(List<Object> list);

    /**
     * 门锁版块是否隐藏
     *
     * @param b
     */
    void hideRetlLayout(boolean b);

    /**
     * 门锁展示列表
     *
     * @param list
     */
    void setLockList(List<Object> list);

    /**
     * 所有机器人按钮
     *
     * @return
     */
    TextView getAllBtn();

    /**
     * 应用版块是否隐藏
     *
     * @param b
     */
    void hideApplistLayout(boolean b);

    /**
     * 接待功能是否隐藏
     *
     * @param b
     */
    void hideReceptionLayout(boolean b);

    /**
     * 服务版块是否隐藏
     *
     * @param b
     */
    void hideServiceLayout(boolean b);

    /**
     * 教学助手版块是否隐藏
     *
     * @param b
     */
    void hideTeachAssistant(boolean b);

    /**
     * 课程提醒是否隐藏
     *
     * @param b
     */
    void hideReminderLayout(boolean b);

    /**
     * 更新电量view
     */
    void updateBatteryView(int power, int charingState);

    /**
     * 结束刷新
     */
    void stopRefresh();
}
