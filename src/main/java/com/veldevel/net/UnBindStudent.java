/*
 * Carries the ids of a company, department, acting user, student and parent as plain int
 * properties, each defaulting to 0 until set.
 */
package com.veldevel.net;

public class UnBindStudent {

    /**
     * No checks are made on these ids; zero or negative values are stored as given.
     */
    private int companyId;
    private int deptId;
    private int uid;
    private int studentUid;
    private int parentUid;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getStudentUid() {
        return studentUid;
    }

    public void setStudentUid(int studentUid) {
        this.studentUid = studentUid;
    }

    public int getParentUid() {
        return parentUid;
    }

    public void setParentUid(int parentUid) {
        this.parentUid = parentUid;
    }
}
