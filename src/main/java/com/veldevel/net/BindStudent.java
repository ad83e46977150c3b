/*
 * Mutable bean for one binding between a student and a guardian, holding company, department and
 * uid identifiers plus the relationship code between the two. Each field is read and written
 * through a plain getter and setter, with no validation anywhere.
 */
package com.veldevel.net;

public class BindStudent {
    // 亲子关系
    public static final int RELATIONSHIP_FAMILY = 1;
    // 父子
    public static final int RELATIONSHIP_FATHER = 3;
    // 母子
    public static final int RELATIONSHIP_MOTHER = 5;

    private int companyId;
    private int deptId;
    private int uid;
    /** 学生ID */
    private int studentUid;
    /** 监护人ID */
    private int parentUid;
    /** 亲子关系 */
    private int relationship;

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

    public int getRelationship() {
        return relationship;
    }

    /**
     * Stores any int as given. Nothing here checks it against the RELATIONSHIP_ constants, so
     * callers must pass 1, 3 or 5 themselves.
     */
    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
