package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's SubTagsStatus (the SDK is not served).
 */
public class SubTagsStatus extends BasicPushStatus {

    public SubTagsStatus(String code) {
        super(code);
    }
}
