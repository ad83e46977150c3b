/*
 * Routes permission results for ProductActivity: request code 1 calls requestSdcardSuccess when
 * granted and requestSdcardFailed when denied, and any other code is ignored.
 */
package com.veldevel.sanlink.app.main.life.retail.product;

import com.zhy.m.permission.PermissionProxy;

public class ProductActivity$$PermissionProxy implements PermissionProxy<ProductActivity> {
    @Override
    public void grant(ProductActivity target, int requestCode) {
                if(requestCode == 1) {
                        	target.requestSdcardSuccess();
                        }
            }

    @Override
    public void denied(ProductActivity target, int requestCode) {
                if(requestCode == 1) {
                        	target.requestSdcardFailed();
                        }
    }
}
