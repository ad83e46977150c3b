/*
 * Company id with a logo URL, name and size, each with a plain getter and setter. Unset strings
 * stay null and an unset size stays 0, and nothing here tells an unset value from a real one.
 */
package com.veldevel.net;

public class CompanyUpdateInfo {
    int companyId;
    String logoUrl;
    String name;
    int size;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
