/*
 * Read-only company id, type and member list; members starts empty, and getMembers returns the
 * stored list itself.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CompanyDeleteInfo {
    int companyId;
    List<Member> members = new ArrayList<>();
    int type;

    public int getCompanyId() {
        return companyId;
    }

    public List<Member> getMembers() {
        return members;
    }

    public int getType() {
        return type;
    }
}
