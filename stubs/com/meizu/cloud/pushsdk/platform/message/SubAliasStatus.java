package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's SubAliasStatus (the SDK is not served).
 */
public class SubAliasStatus extends BasicPushStatus {

    public SubAliasStatus(String code) {
        super(code);
    }
}
