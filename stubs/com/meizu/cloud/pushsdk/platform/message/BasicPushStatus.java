package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu push SDK's status base (the SDK is not served): the code the push
 * service answered with.
 */
public class BasicPushStatus {
    private final String code;

    public BasicPushStatus(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + "}";
    }
}
