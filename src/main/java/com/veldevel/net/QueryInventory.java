/*
 * Holds a company id, a uid, a type and a time for one query, each a plain int with a getter and a
 * setter and no checks.
 */
package com.veldevel.net;

/**
 * Request for a robot's inventory entries of one type since a time (seconds).
 */
public class QueryInventory {
    private int companyId;
    private int uid;
    private int type;
    /**
     * As a signed int it holds up to 2147483647 seconds, about 68 years counted from zero.
     */
    private int time;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
