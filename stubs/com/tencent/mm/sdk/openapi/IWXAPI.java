package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's API (the old WeChat open SDK is not served by any registry).
 * WeChat Pay is a billing service that is not rebuilt: see WXAPIFactory.
 */
public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    int getWXAppSupportAPI();
}
