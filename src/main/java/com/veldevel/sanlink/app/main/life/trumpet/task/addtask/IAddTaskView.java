/*
 * Contract between the add-task screen and AddTaskPresenter. The presenter reads form state
 * through it, such as the device, default task, wheel flag, selected time and play list, and
 * pushes updates back.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.addtask;

import android.os.Handler;

import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.entity.SelectTimeBean;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;

public interface IAddTaskView{
    void setDeviceInfo(UserInfo info);
    UserInfo getDeviceInfo();
    void setEditMode(boolean isEdit);
    void setDefaultTask(HornTaskListBean.TaskBean bean);
    boolean isEditMode();
    HornTaskListBean.TaskBean getDefaultTask();

    /**
     * 设置添加按钮文字
     */
    void setAddBtnText();
    int getWheelSelectFlag();

    void setWheelSelectFlag(int flag);

    void setSelectTime(SelectTimeBean timeBean);

    SelectTimeBean getSelectedTime();

    /**
     * 更新设置界面的执行时间
     */
    void setExecuteDateText();

    void setTouYingYiSwitch();

    void setRepeatDayText(String text);

    void setPlayModeText(String text);

    /**
     * Handler on which the presenter queues work. The activity returns a static one that it clears
     * on destroy.
     */
    Handler getHandler();

    /**
     * isSyncChange true means the list from getPlayList was edited in place and only needs
     * redrawing.
     */
    void setPlayList(ArrayList<Object> list, boolean isSyncChange);

    ArrayList<Object> getPlayList();

    void showDialog();

    void dismissDialog();

    /**
     * 重置触摸模式
     */
    void setTouchMode(int value);

    boolean showToast();
}
