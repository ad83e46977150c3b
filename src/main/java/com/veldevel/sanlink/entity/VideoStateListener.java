/*
 * Callback set for video events: start, end, pause, restart, play error, record check, capture
 * result and play position.
 */
package com.veldevel.sanlink.entity;

public interface VideoStateListener {

    void onVideoEnd();

    void onVideoStart();

    void onVideoPlayError();

    void onRecordCheck();

    void onVideoPause();

    void onVideoRestart();

    void onCaptureFinish(boolean result);

    void onPlayPosition(int position);

}
