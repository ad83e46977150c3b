/*
 * Lists what the foot presenter needs from its screen: the callback that reaches the current
 * device, switches for the loading, list and page states, and plain widget getters whose images
 * and visibility the presenter sets directly. It extends ShowToastImpl, whose show method the
 * presenter uses for short messages.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.net.RobotPositionBean;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.List;

public interface IFootCmdView extends ShowToastImpl {

    /**
     * 获取当前fragment的回调
     *
     * @return 当前fragment的回调
     */
    FragmentCallBack getCallBack();

    /**
     * 切换机器人
     * @param isShowEye 是否展示眼睛相关
     */
    void onChangeRobot(boolean isShowEye);
    /**
     * 显示加载dialog
     */
    void showProgressBar();

    /**
     * 取消dialog
     */
    void dismissProgressBar();

    /**
     * 展示数据列表
     *
     * @param list 地图点位列表
     */
    void setMapdataList(List<RobotPositionBean> list);

    /**
     * 设置分页fragment
     *
     * @param mFragments 分页fragment
     */
    void setFootFragment(Fragment[] mFragments);

    /**
     * 获取公司id
     *
     * @return 公司id
     */
    int getCompanyId();

    /**
     * Hidden by doInit for a robotD type and shown for other types.
     */
    LinearLayout getContainer();

    /**
     * The up, left and right button images, each switched between the normal and the big resource.
     */
    ImageView getFootUp();

    ImageView getFootLeft();

    ImageView getFootRight();

    /**
     * Holds the error message, then the refresh prompt after 1500 ms.
     */
    TextView getErrorText();

    /**
     * Shown when the map list is empty; error, empty and list views are never visible together.
     */
    RelativeLayout getNoPositionText();

    RelativeLayout getRefreshLayout();

    ViewPager getFragmentViewPager();
}
