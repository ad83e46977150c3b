package com.veldevel.sanlink.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A robot's reply listing every permission that can be granted (parsed with Gson).
 */
public class AllPermissionBean {
    private List<PermissionsBean> permissions;

    public List<PermissionsBean> getPermissions() {
        return permissions;
    }

    public static class PermissionsBean {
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
