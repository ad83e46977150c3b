/*
 * Routes permission outcomes for FileSystemActivity: request code 1 calls requestSdcardSuccess
 * when granted and requestSdcardFailed when denied, and any other code is ignored.
 */
package com.veldevel.sanlink.app.common.file;

import com.zhy.m.permission.PermissionProxy;

public class FileSystemActivity$$PermissionProxy implements PermissionProxy<FileSystemActivity> {
  @Override
  public void grant(FileSystemActivity targetObject, int requestCode) {
    switch(requestCode) {
      case 1:
      targetObject.requestSdcardSuccess();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(FileSystemActivity targetObject, int requestCode) {
    switch(requestCode) {
      case 1:
      targetObject.requestSdcardFailed();
      break;
      default:
      break;
    }
  }
}
