package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's callback (the old WeChat open SDK is not served by any registry):
 * receives what WeChat sends back to the app.
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
