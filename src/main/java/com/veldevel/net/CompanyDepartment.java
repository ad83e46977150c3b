/*
 * Company id, department name and admin uid, each with a plain getter and setter; nothing checks
 * them, so an unset adminUid is 0 and an unset name is null.
 */
package com.veldevel.net;

/**
 * Request to create a department (class) in a company.
 */
public class CompanyDepartment {
    private int companyId;
    private String name;
    private int adminUid;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }
}
