package com.veldevel.sanlink.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The permissions to set for one group, sent to a robot as JSON (written with Gson).
 */
public class ModifiedPermissionBean {
    private String id;
    private List<PermissionsBean> permissions;

    public void setId(String id) {
        this.id = id;
    }

    public void setPermissions(List<PermissionsBean> permissions) {
        this.permissions = permissions;
    }

    public static class PermissionsBean {
        @SerializedName("package")
        private String packageX;
        private String name;

        public PermissionsBean(String packageX, String name) {
            this.packageX = packageX;
            this.name = name;
        }
    }
}
