/*
 * Bundles a company id, a department id and a name through plain accessors that do no checks; an
 * id never set reads 0 and a name never set reads null, and those defaults stay in place.
 */
package com.veldevel.net;

/**
 * Request to rename a department of a company.
 */
public class DepartmentInfo {
    private int companyId;
    private int departmentId;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
