/*
 * A robot entry of a company: identify value, department id, device uid, name, text type and
 * version. identify is set only, while departId and version have only getters.
 */
package com.veldevel.net;

public class CompanyRobot {
    String identify;
    int departId;
    int devUid;
    String name;
    /**
     * A String here, unlike the int type fields of other classes in this package.
     */
    String type;
    int version;

    public int getDepartId() {
        return departId;
    }

    public int getDevUid() {
        return devUid;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
