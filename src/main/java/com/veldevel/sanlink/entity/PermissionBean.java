package com.veldevel.sanlink.entity;

import java.util.List;

/**
 * A robot's reply listing its permission groups (parsed with Gson).
 */
public class PermissionBean {
    private List<PermissionsBean> permissions;

    public List<PermissionsBean> getPermissions() {
        return permissions;
    }

    public static class PermissionsBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
