/*
 * Routes permission results for DecoderActivity. Request code 1 calls requestSdcardSuccess on
 * grant and requestSdcardFailed on denial, and any other code is ignored.
 */
package com.veldevel.sanlink.app.common.qrcode;

import com.zhy.m.permission.PermissionProxy;

public class DecoderActivity$$PermissionProxy implements PermissionProxy<DecoderActivity> {

    @Override
    public void grant(DecoderActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(DecoderActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardFailed();
                break;
            default:
                break;
        }
    }
}
