/*
 * Six fields with plain getters and setters: company and department ids, the device uid, a numeric
 * type, a name and a text subType, none of them checked.
 */
package com.veldevel.net;

/**
 * A robot (device) put into a company's department.
 */
public class CompanyDevice {
    private int companyId;
    /**
     * Refers to a department within companyId; both stay 0 until set, and nothing here checks that
     * they belong together.
     */
    private int departId;
    private int uid;
    private int type;
    private String name;
    private String subType;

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

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
