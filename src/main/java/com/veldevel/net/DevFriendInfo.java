/*
 * Holds one entry keyed by friend_uid: account, alias, birthday, tel, logo URL, remarks,
 * permission, type and two version counters. It has getters only over package-private fields, so
 * only code in this package or reflection fills them. FriendVersion holds the same base_version
 * and remarks_version pair next to a uid.
 */
package com.veldevel.net;

public class DevFriendInfo {
    String account;
    String alias;
    int base_version;
    String birthday;
    int friend_uid;
    String logoUrl;
    int permission;
    String remarks;
    int remarks_version;
    String tel;
    int type;

    public String getAccount() {
        return account;
    }

    public String getAlias() {
        return alias;
    }

    public int getBase_version() {
        return base_version;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getFriend_uid() {
        return friend_uid;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPermission() {
        return permission;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getRemarks_version() {
        return remarks_version;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }
}
