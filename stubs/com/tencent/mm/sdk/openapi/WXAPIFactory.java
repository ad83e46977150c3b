package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (the old WeChat open SDK is not served by any registry).
 * WeChat Pay is a billing service and is not rebuilt: the API it makes reports a WeChat app that
 * supports payment (support level {@link #PAY_SUPPORTED_SDK_INT}), and a pay result that reaches
 * the app through an intent (extra {@link #EXTRA_RESP_TYPE}) is always answered as unpaid
 * (errCode {@link BaseResp#ERR_COMM}). A payment never succeeds.
 */
public class WXAPIFactory {
    public static final String EXTRA_RESP_TYPE = "wx_resp_type";
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_RESP_TYPE, PayReq.TYPE);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = BaseResp.ERR_COMM;
                resp.errStr = "unpaid";
                handler.onResp(resp);
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return PAY_SUPPORTED_SDK_INT;
            }
        };
    }
}
