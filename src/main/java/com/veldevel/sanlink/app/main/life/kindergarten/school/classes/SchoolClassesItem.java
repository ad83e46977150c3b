/*
 * A plain holder for one school class row, with one getter and setter per field and no checks.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes;

/**
 * A class of the school with its teacher, student and robot counts, and the user's rights on it.
 */
public class SchoolClassesItem {
    private String className;
    /**
     * The company and department ids are stored as given; this class does not check that they
     * match each other.
     */
    private int companyId;
    private int departId;
    /**
     * The three counts are set from outside, not computed here, so they stay as set until the
     * setters are called again.
     */
    private int teacherCount;
    private int studentCount;
    private int robotCount;
    /**
     * admin and the permission int are separate fields, and nothing here ties one to the other.
     */
    private boolean admin;
    private int permission;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDepartId() {
        return departId;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public int getTeacherCount() {
        return teacherCount;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getRobotCount() {
        return robotCount;
    }

    public void setRobotCount(int robotCount) {
        this.robotCount = robotCount;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
