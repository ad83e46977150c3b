package com.veldevel.sanlink.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A robot's reply listing the permissions of one group (parsed with Gson).
 */
public class PermissionDetaillBean {
    private List<PermissionBean> permission;

    public List<PermissionBean> getPermission() {
        return permission;
    }

    public static class PermissionBean {
        @SerializedName("package")
        private String packageX;
        private String name;

        public String getPackageX() {
            return packageX;
        }

        public String getName() {
            return name;
        }
    }
}
