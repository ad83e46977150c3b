/*
 * Holds one robot entry: an integer id, a display name, a drawable resource id for its logo, an
 * admin flag and a linked UserInfo. All of these are plain fields with accessors, except userInfo,
 * which can be set but has no getter.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import com.veldevel.sanlink.entity.UserInfo;

public class ZhiyinRobot {
    int id;
    String name;
    int logoResId;
    boolean admin;
    UserInfo userInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLogoResId() {
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
