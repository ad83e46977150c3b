package com.veldevel.net;

public class CompanyAdmin {
    String name;
    int permission;

    public String getName() {
        return name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
