/*
 * Lists members to add to one company department.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class AddCompanyMember {
    int companyId;
    int departmentId;
    /**
     * Empty rather than null by default; setMembers keeps the caller's list, not a copy.
     */
    List<CompanyMember> members = new ArrayList<>();

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setMembers(List<CompanyMember> members) {
        this.members = members;
    }
}
