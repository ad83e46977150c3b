/*
 * Screen contract the presenter calls to fill, read and trim the SMS list and to get the list
 * type.
 */
package com.veldevel.sanlink.app.main.robot.newrobot.robotsms;

import com.veldevel.sanlink.entity.RobotSmsBean;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IRobotSmsView extends ShowToastImpl {

    void setQuickList(ArrayList<RobotSmsBean> popList);
    ArrayList<Object> getQuickList();
    void deleteItem(int position);
    int getType();
}
