/*
 * Declares the callbacks that the alarm presenter uses to read the request parameters from the
 * screen and to report files, an empty result or errors back to it.
 */
package com.veldevel.sanlink.app.main.message.alarm;

import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IShowAlarmView extends IBaseView {
    int getRobotId();

    int getAlarmType();

    long getAlarmTime();

    void initFragment(List<AlarmFileInfo> pictureList, List<AlarmFileInfo> videoList);

    void openFragment(int index);

    void noRecord();
}
