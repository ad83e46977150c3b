/*
 * Carries a user id, a robot uid and two int type codes for capture and render, with plain getters
 * and setters and no validation.
 */
package com.veldevel.net;

public class VideoTalkGreeting {
    private int userId;
    private int robotUid;
    /**
     * Both type codes default to 0 until set.
     */
    private int captureType;
    private int renderType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRobotUid() {
        return robotUid;
    }

    public void setRobotUid(int robotUid) {
        this.robotUid = robotUid;
    }

    public int getCaptureType() {
        return captureType;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }
}
