/*
 * Read-only account profile: account and type, alias, birthday as text, height and weight as ints,
 * logo URL, mail, permission, sex, telephone, type and uid. No setters exist, so values stay at
 * their defaults, null or 0, unless set by code in this package.
 */
package com.veldevel.net;

public class BaseInfo {
    String account;
    String accountType;
    String alias;
    String birthday;
    int height;
    String logoUrl;
    String mail;
    int permission;
    int sex;
    String tel;
    int type;
    int uid;
    int weight;

    public String getAccount() {
        return account;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAlias() {
        return alias;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getHeight() {
        return height;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMail() {
        return mail;
    }

    public int getPermission() {
        return permission;
    }

    public int getSex() {
        return sex;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getWeight() {
        return weight;
    }
}
