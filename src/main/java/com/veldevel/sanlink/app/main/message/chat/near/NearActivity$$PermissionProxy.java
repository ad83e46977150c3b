/*
 * Dispatches NearActivity permission results for request code 100. grant calls requestGPSSuccess
 * and denied calls requestGPSFailed, which call the presenter's onRefresh with true and false
 * respectively. Other request codes do nothing.
 */
package com.veldevel.sanlink.app.main.message.chat.near;

import com.zhy.m.permission.PermissionProxy;

public class NearActivity$$PermissionProxy implements PermissionProxy<NearActivity> {
    @Override
    public void grant(NearActivity source, int requestCode) {
        switch (requestCode) {
            case 100: // PERMISSION_REQUEST_GPS
                source.requestGPSSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(NearActivity source, int requestCode) {
        switch (requestCode) {
            case 100: // PERMISSION_REQUEST_GPS
                source.requestGPSFailed();
                break;
            default:
                break;
        }
    }
}
