package com.veldevel.sanlink.entity;

/**
 * A family member of the safe-home strategy: uid (as text), name and permission.
 */
public class FamilyMemberBean {
    private String uid;
    private String username;
    private int permission;

    public FamilyMemberBean(String uid, String username, int permission) {
        this.uid = uid;
        this.username = username;
        this.permission = permission;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
