/*
 * Holds the student's company, department, name, student number and uid, each behind a plain
 * getter and setter with no checks; numeric fields stay 0 until set.
 */
package com.veldevel.net;

/**
 * Request to add a student to a class (department) of a company.
 */
public class AddStudent {
    private int companyId;
    private int deptId;
    private String name;
    /**
     * Text, not a number, so it is kept exactly as given and is separate from the numeric uid.
     */
    private String studentId;
    private int uid;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
