/*
 * Settings request carrying a company id, user id, company mode, package name, params string,
 * sub-command and type, each written through its setter. Only companyId and uid have getters; the
 * other fields can be read only by code in this package or by reflection.
 */
package com.veldevel.net;

public class Settings {
    int companyId;
    int uid;
    int companyMode;
    String packageName;
    String params;
    int subCmd;
    int type;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSubCmd(int subCmd) {
        this.subCmd = subCmd;
    }

    public void setType(int type) {
        this.type = type;
    }
}
