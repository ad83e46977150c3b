/*
 * View contract the alarm record presenter drives, giving it the robot id, shown items, selection
 * and list updates.
 */
package com.veldevel.sanlink.app.main.message.alarm.record;

import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IAlarmSafeRecordView extends IBaseView{
    int getRobotId();

    int getCount();

    List<AlarmFileInfo> getList();

    List<Long> getSelectList();

    void setAdapter(List<AlarmFileInfo> list);
    void addAdapter(List<AlarmFileInfo> list);

    void resetSelect();
}
