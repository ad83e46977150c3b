/*
 * Holds company and department ids, a member id, name, title, student id, department name and
 * permission, all set independently and none readable through this class.
 */
package com.veldevel.net;

public class ModifyCompanyMember {
    String title;
    int companyId;
    int departmentId;
    String deptName;
    int memberId;
    String name;
    int permission;
    /**
     * srcDeptId is a second department id stored beside departmentId; the two are set
     * independently and nothing compares them.
     */
    int srcDeptId;
    String studentId;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setSrcDeptId(int srcDeptId) {
        this.srcDeptId = srcDeptId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
