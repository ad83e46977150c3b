/*
 * Read-only company id, version, status and member ids; members starts as an empty ArrayList and
 * getMembers returns it directly.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfo {
    int companyId;
    int companyVersion;
    ArrayList<Integer> members = new ArrayList<>();
    int status;

    public int getCompanyId() {
        return companyId;
    }

    public int getCompanyVersion() {
        return companyVersion;
    }

    public ArrayList<Integer> getMembers() {
        return members;
    }

    public int getStatus() {
        return status;
    }
}
