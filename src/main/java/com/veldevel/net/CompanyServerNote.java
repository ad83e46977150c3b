/*
 * Read-only account, company id, name and uid; with no setters, fields start at null or 0.
 */
package com.veldevel.net;

public class CompanyServerNote {
    String account;
    int companyId;
    String name;
    int uid;

    public String getAccount() {
        return account;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }
}
