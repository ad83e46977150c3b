package com.veldevel.sanlink.app.main.life.robots;

import com.veldevel.sanlink.entity.DBCompanyRobot;

/**
 * One tile of a robot's function menu: its title, icon and whether it needs the robot online.
 */
public class FunctionItemInfo {
    private DBCompanyRobot companyRobot;
    private boolean needOnline;
    private int resId;
    private String title;

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNeedOnline() {
        return needOnline;
    }

    public void setCompanyRobot(DBCompanyRobot companyRobot) {
        this.companyRobot = companyRobot;
    }

    public void setNeedOnline(boolean needOnline) {
        this.needOnline = needOnline;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
