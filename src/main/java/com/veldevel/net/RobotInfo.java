/*
 * Holds a device uid, a name, a type string and an identify string, each set separately and none
 * readable through this class.
 */
package com.veldevel.net;

public class RobotInfo {
    String identify;
    int devUid;
    String name;
    String type;

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
