package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's PushSwitchStatus (the SDK is not served).
 */
public class PushSwitchStatus extends BasicPushStatus {

    public PushSwitchStatus(String code) {
        super(code);
    }
}
