/*
 * Routes permission results for request code 1, the value VideoActivity uses for its camera and
 * microphone request, to requestCameraSuccess when granted and to requestCameraFailed when denied;
 * any other code is ignored.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import com.zhy.m.permission.PermissionProxy;

public class VideoActivity$$PermissionProxy implements PermissionProxy<VideoActivity> {
    @Override
    public void grant(VideoActivity target, int requestCode) {
        switch (requestCode) {
        case 1:
            target.requestCameraSuccess();
            break;
        default:
            break;

        }
    }

    @Override
    public void denied(VideoActivity target, int requestCode) {
        switch (requestCode) {
        case 1:
            target.requestCameraFailed();
            break;
        default:
            break;

        }
    }
}
