/*
 * Read-only account, name, uid and version; no setters, so fields start at null or 0.
 */
package com.veldevel.net;

public class CompanyServer {
    String account;
    String name;
    int uid;
    int version;

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public int getVersion() {
        return version;
    }
}
