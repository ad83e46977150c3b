/*
 * Plain data holder for a company admin switch, carrying the operating uid, the company, the new
 * admin uid and a permission value. Each is exposed through an unchecked getter and setter pair.
 */
package com.veldevel.net;

public class CompanySwitchAdminNote {
    private int operUid;
    private int companyId;
    /** 新管理者UID */
    private int newAdminUid;
    /** 权限 */
    private int permission;

    public int getOperUid() {
        return operUid;
    }

    public void setOperUid(int operUid) {
        this.operUid = operUid;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getNewAdminUid() {
        return newAdminUid;
    }

    public void setNewAdminUid(int newAdminUid) {
        this.newAdminUid = newAdminUid;
    }

    public int getPermission() {
        return permission;
    }

    /**
     * Kept as a raw int; no permission codes are defined here.
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }
}
