/*
 * Read-only summary of a company: id, type, name, logo URL, size, permission, yuyiStatus and
 * yuyiType, plus its departments and robots.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CompanyBaseInfo {
    int companyId;
    int companyType;
    /**
     * Both lists start empty; the getters return the stored lists, not copies, so changes made by
     * callers show here.
     */
    ArrayList<Department> departments = new ArrayList<>();
    String logoUrl;
    String name;
    int permission;
    List<CompanyRobot> robots = new ArrayList<>();
    int size;
    int yuyiStatus;
    int yuyiType;

    public int getCompanyId() {
        return companyId;
    }

    public int getCompanyType() {
        return companyType;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public int getPermission() {
        return permission;
    }

    public List<CompanyRobot> getRobots() {
        return robots;
    }

    public int getSize() {
        return size;
    }

    public int getYuyiStatus() {
        return yuyiStatus;
    }

    public int getYuyiType() {
        return yuyiType;
    }
}
