/*
 * Contract the SMS edit screen offers its presenter: it stores and returns the SMS being edited
 * and hands out the three text views that show the chosen light, action and motion.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms.editsms;

import android.widget.TextView;

import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.view.ShowToastImpl;

public interface ISmsEditView extends ShowToastImpl
{
    /**
     * 设置默认数据
     */
    void setDefaultSms(RobotSmsBean robotSmsBean);

    /**
     * 获取默认数据
     * @return 默认数据
     */
    RobotSmsBean getDefaultSmsBean();

    /**
     * 获取灯光显示项
     * @return
     */
    TextView getLightView();

    /**
     * 获取动作显示项
     * @return
     */
    TextView getActionView();

    /**
     * 获取动画显示项
     * @return
     */
    TextView getMotionView();
}
