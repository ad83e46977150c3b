/*
 * One company member: company and department ids, name, permission, student number, title, uid and
 * version. title and version have getters but no setters, so they keep their defaults, null or 0,
 * unless set from within this package.
 */
package com.veldevel.net;

public class CompanyMember {
    int companyId;
    int departmentId;
    String name;
    int permission;
    /**
     * Text, kept exactly as given, separate from the numeric uid.
     */
    String studentNo;
    String title;
    int uid;
    int version;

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

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getTitle() {
        return title;
    }

    public int getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
