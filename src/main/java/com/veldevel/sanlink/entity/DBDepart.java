/*
 * Holds one department row as a mutable bean. Each of its eight fields has a getter and setter
 * that only store or return it; unset ints read as 0 and unset strings as null.
 */
package com.veldevel.sanlink.entity;

/**
 * A department of a company as the depart table holds it.
 */
public class DBDepart {
    private int id;
    private int companyId;
    /**
     * id, departId and sourceDepartId are three independent ints. No method here relates them, so
     * callers must keep them consistent.
     */
    private int departId;
    private int sourceDepartId;
    private int size;
    private String name;
    /**
     * desc may be null; the getter returns whatever was last set.
     */
    private String desc;
    private int adminUid;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSourceDepartId() {
        return sourceDepartId;
    }

    public void setSourceDepartId(int sourceDepartId) {
        this.sourceDepartId = sourceDepartId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }
}
