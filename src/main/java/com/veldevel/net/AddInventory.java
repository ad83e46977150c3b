package com.veldevel.net;

/**
 * Request to add an inventory (daily check) entry to a robot; data is the entry as JSON.
 */
public class AddInventory {
    private int companyId;
    private int uid;
    private int type;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
