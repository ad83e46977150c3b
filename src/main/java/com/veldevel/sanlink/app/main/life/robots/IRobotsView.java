/*
 * Operations a robot-list screen offers its presenter: loading and refresh indicators, replacing
 * the list or the current robot, per-position battery and online updates, and moving to a
 * position.
 */
package com.veldevel.sanlink.app.main.life.robots;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IRobotsView extends IBaseView {

    RobotAdapter getAdapter();
    void showLoadding();

    void hideLoadding();

    void updateBatteryView(int position, int power);


    void stopRefresh();

    void setRobotList(List<RobotItemInfo> robotItemInfos);

    void setRobotInfo(RobotItemInfo robotItemInfos);

    void setRobotOnLine(int position, boolean isOnLine);

    void goPosition(int position);
}
