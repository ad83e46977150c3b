/*
 * Uid, name and permission of a company admin; only name has a getter, the rest are set only.
 */
package com.veldevel.net;

public class CompanyAdmin {
    int uid;
    String name;
    int permission;

    public String getName() {
        return name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
