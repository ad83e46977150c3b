/*
 * Company id plus an ArrayList of department ids; departments has no initial value, so it and
 * getDepartments are null until setDepartments runs.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * Request to delete departments of a company by id.
 */
public class DeleteCompanyDepartment {
    private int companyId;
    private ArrayList<Integer> departments;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<Integer> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<Integer> departments) {
        this.departments = departments;
    }
}
