/*
 * Collects what is needed to create a company: type, name, size, yuyiType, and lists of robots and
 * admins.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CreateCompany {
    int companyType;
    String name;
    /**
     * Both lists start empty; setRobots and setAdmins store the caller's list itself, so later
     * changes to that list show in this request.
     */
    List<CompanyRobot> robots = new ArrayList<>();
    int size;
    int yuyiType;
    List<CompanyAdmin> admins = new ArrayList<>();

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CompanyRobot> getRobots() {
        return robots;
    }

    public void setRobots(List<CompanyRobot> robots) {
        this.robots = robots;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getYuyiType() {
        return yuyiType;
    }

    public void setYuyiType(int yuyiType) {
        this.yuyiType = yuyiType;
    }

    /**
     * admins can be replaced here but has no getter.
     */
    public void setAdmins(List<CompanyAdmin> admins) {
        this.admins = admins;
    }
}
