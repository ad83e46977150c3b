/*
 * Routes MPermissions results to ChatActivity: request code 1 calls requestAudioSuccess when
 * granted and requestAudioFailed when denied, and other codes are ignored.
 */
package com.veldevel.sanlink.app.main.message.chat;

import com.zhy.m.permission.PermissionProxy;

public class ChatActivity$$PermissionProxy implements PermissionProxy<ChatActivity>{
  @Override
  public void grant(ChatActivity target, int requestCode) {
    if(requestCode == 1) target.requestAudioSuccess();
  }

  @Override
  public void denied(ChatActivity target, int requestCode) {
    if(requestCode == 1) target.requestAudioFailed();
  }
}
