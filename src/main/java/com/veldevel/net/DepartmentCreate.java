/*
 * Pairs a company id with a department id through plain getters and setters that do no checks; an
 * id never set reads 0, the int default.
 */
package com.veldevel.net;

/**
 * Reply to a department creation: the new department's id.
 */
public class DepartmentCreate {
    private int companyId;
    private int departmentId;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }
}
