/*
 * Routes permission callbacks for ServiceActivity. A grant with request code 1 calls
 * requestSdcardSuccess, other codes are ignored, and a denial does nothing.
 */
package com.veldevel.sanlink.app.main.life.retail.service;

import com.zhy.m.permission.PermissionProxy;

public class ServiceActivity$$PermissionProxy implements PermissionProxy<ServiceActivity> {
    @Override
    public void grant(ServiceActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestSdcardSuccess();
                break;
        }
    }

    @Override
    public void denied(ServiceActivity source, int requestCode) {

    }
}
