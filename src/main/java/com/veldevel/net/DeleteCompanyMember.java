/*
 * Integer member ids to remove from a company and its srcDeptId department; members starts empty
 * and setMembers keeps the caller's list.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class DeleteCompanyMember {
    List<Integer> members = new ArrayList<>();
    int companyId;
    int srcDeptId;

    public List<Integer> getMembers() {
        return members;
    }

    public void setMembers(List<Integer> members) {
        this.members = members;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setSrcDeptId(int srcDeptId) {
        this.srcDeptId = srcDeptId;
    }
}
