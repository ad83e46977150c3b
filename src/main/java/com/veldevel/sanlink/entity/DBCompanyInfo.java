/*
 * Carries one company row as a mutable bean with eleven fields, each reached through a plain
 * getter and setter. No method computes, checks or converts anything, so a value read back is
 * exactly the last one set. Unset ints read as 0 and unset strings as null.
 */
package com.veldevel.sanlink.entity;

/**
 * A company (team) as the company table holds it.
 */
public class DBCompanyInfo {
    /**
     * id and companyId are separate ints and nothing here links them, so callers must set each one
     * themselves.
     */
    private int id;
    private int ownerId;
    private int companyId;
    private String name;
    private int type;
    private int yuyiType;
    private int yuyiStatus;
    private int permission;
    /**
     * size is stored as given, with no range check; nothing here derives it.
     */
    private int size;
    /**
     * version is only stored and returned; no comparison or increment happens in this class.
     */
    private int version;
    /**
     * logoUrl is kept as given, so null is accepted and returned unchanged.
     */
    private String logoUrl;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getYuyiType() {
        return yuyiType;
    }

    public void setYuyiType(int yuyiType) {
        this.yuyiType = yuyiType;
    }

    public int getYuyiStatus() {
        return yuyiStatus;
    }

    public void setYuyiStatus(int yuyiStatus) {
        this.yuyiStatus = yuyiStatus;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
