/*
 * Lists robots to add to one company; the robot list starts empty, not null, and setRobots keeps
 * the caller's list itself.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class AddCompanyRobot {
    int companyId;
    List<RobotInfo> robots = new ArrayList<>();

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setRobots(List<RobotInfo> robots) {
        this.robots = robots;
    }
}
