/*
 * Holds a company id and name with one department id and name through getters only; nothing links
 * the department to the company.
 */
package com.veldevel.net;

public class QueryCompanyInfo {
    int companyId;
    String name;
    int departId;
    String departName;

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public int getDepartId() {
        return departId;
    }

    public String getDepartName() {
        return departName;
    }
}
