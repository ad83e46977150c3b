/*
 * Holds a company id plus a list of Integer values, each with a getter and a setter.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class QueryCompanyMember {
    int companyId;
    /**
     * setMembers stores the caller's list itself, and getMembers returns that same live list.
     */
    List<Integer> members = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public List<Integer> getMembers() {
        return members;
    }

    public void setMembers(List<Integer> members) {
        this.members = members;
    }
}
