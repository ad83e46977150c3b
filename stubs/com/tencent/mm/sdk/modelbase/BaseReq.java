package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base class (the old WeChat open SDK is not served by any
 * registry). A request the app would send to WeChat.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", transaction=" + transaction + "}";
    }
}
