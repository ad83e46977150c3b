/*
 * Holds company id and mode, device uid, body part, move command, speed and send type, all ints.
 * Only bodyPart can be read back; every other field can only be set, and no value is
 * range-checked.
 */
package com.veldevel.net;

public class RobotCmd {
    int bodyPart;
    int companyId;
    int companyMode;
    int devUid;
    int moveCmd;
    int sendType;
    int speed;

    public int getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(int bodyPart) {
        this.bodyPart = bodyPart;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setMoveCmd(int moveCmd) {
        this.moveCmd = moveCmd;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
