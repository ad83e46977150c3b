package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's UnRegisterStatus (the SDK is not served).
 */
public class UnRegisterStatus extends BasicPushStatus {

    public UnRegisterStatus(String code) {
        super(code);
    }
}
