/*
 * Holds a company id and name, a department id and name, and a uid and user name, all set but not
 * read back. Each id and name is set separately, so nothing keeps a name matching its id.
 */
package com.veldevel.net;

public class JoinCompany {
    int companyId;
    String companyName;
    int departId;
    String departName;
    int uid;
    String userName;

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartId(int departId) {
        this.departId = departId;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
