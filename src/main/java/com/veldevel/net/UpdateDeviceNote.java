/*
 * Read-only device-note update with a company id, department id, name, operator uid, sub-type,
 * type and uid; it has getters only, so values arrive through the package-private fields.
 */
package com.veldevel.net;

public class UpdateDeviceNote {
    int companyId;
    int dept_id;
    String name;
    int opt_uid;
    int subType;
    int type;
    int uid;

    public int getCompanyId() {
        return companyId;
    }

    public int getDept_id() {
        return dept_id;
    }

    public String getName() {
        return name;
    }

    public int getOpt_uid() {
        return opt_uid;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }
}
