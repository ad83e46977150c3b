/*
 * Routes permission outcomes for PictureActivity by request code. Code 10001 (camera) calls
 * requestAudioSuccess or requestAudioFailed, and code 10005 (storage) calls requestSdcardSuccess
 * or requestSdcardFailed. Other codes are ignored.
 */
package com.veldevel.sanlink.app.common.picture;

import com.zhy.m.permission.PermissionProxy;

public class PictureActivity$$PermissionProxy implements PermissionProxy<PictureActivity> {
  @Override
  public void grant(PictureActivity targetObject, int requestCode) {
    switch(requestCode) {
      // These cases must match REQUEST_CAMERA and REQUEST_CODE_SDCARD in PictureActivity.
      case 10001:
      targetObject.requestAudioSuccess();
      break;
      case 10005:
      targetObject.requestSdcardSuccess();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(PictureActivity targetObject, int requestCode) {
    switch(requestCode) {
      case 10001:
      targetObject.requestAudioFailed();
      break;
      case 10005:
      targetObject.requestSdcardFailed();
      break;
      default:
      break;
    }
  }
}
