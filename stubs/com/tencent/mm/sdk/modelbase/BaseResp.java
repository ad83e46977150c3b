package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base class (the old WeChat open SDK is not served by any
 * registry). errCode 0 means success; the stand-in SDK never answers with it.
 */
public abstract class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;

    public abstract int getType();
}
