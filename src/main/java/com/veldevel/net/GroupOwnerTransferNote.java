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
}
