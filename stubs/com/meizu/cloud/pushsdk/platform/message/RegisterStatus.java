package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's RegisterStatus (the SDK is not served).
 */
public class RegisterStatus extends BasicPushStatus {

    private String pushId;

    public RegisterStatus(String code, String pushId) {
        super(code);
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
