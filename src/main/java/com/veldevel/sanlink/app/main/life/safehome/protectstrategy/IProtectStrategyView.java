/*
 * Contract for the protection-strategy screen. Through it, the screen shows and hides progress,
 * stores and returns the device and strategy data, and redraws each strategy widget. In the
 * implementing activity, an int state of 1 means on.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy;

import android.widget.ListView;

import com.veldevel.sanlink.entity.DefenceBasicBean;
import com.veldevel.sanlink.entity.FamilyMemberBean;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public interface IProtectStrategyView {

    void showDialog();

    void dismissDialog();

    void setDeviceInfo(UserInfo info);

    UserInfo getDeviceInfo();

    void setProtectStatus(DefenceBasicBean bean);

    DefenceBasicBean getProtectStatus();

    /**
     * Unlike setProtectStatus, which only stores the bean, this redraws every strategy widget from
     * the given bean.
     */
    void updateProtectStatus(DefenceBasicBean bean);

    void setAlarmList(ArrayList<String> alarms);

    ArrayList<String> getAlarmList();

    ListView getAlarmListView();

    void changeAlarmSound(int i);

    void setAlarmSoundSwitchState(int status);

    void setMembersText(List<FamilyMemberBean> list);

    void setVideoStorageInfo(int status);

    void setPictureStorageInfo(int status);

    void setZheDangStateInfo(int status);

    void setYueJieStateInfo(int status);

    void setQuQinStateInfo(int status);

    void setSendAlarmSwitchState(int status);
}
