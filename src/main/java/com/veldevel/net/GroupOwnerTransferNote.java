/*
 * Carries a company id, a group id, and old and new owner uids, each with a getter and a setter.
 * Nothing checks that the two owners differ or are nonzero, and uids never set read 0.
 */
package com.veldevel.net;

public class GroupOwnerTransferNote {
    int companyId;
    int groupId;
    int newOwner;
    int oldOwner;

    public int getCompanyId() {
        return companyId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getNewOwner() {
        return newOwner;
    }

    public int getOldOwner() {
        return oldOwner;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setNewOwner(int newOwner) {
        this.newOwner = newOwner;
    }

    public void setOldOwner(int oldOwner) {
        this.oldOwner = oldOwner;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
}
