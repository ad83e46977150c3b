package com.veldevel.net;

public class CompanyRobot {
    int departId;
    int devUid;
    String name;
    int type;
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

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
