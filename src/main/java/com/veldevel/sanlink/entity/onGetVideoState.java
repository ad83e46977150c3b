/*
 * Lets a caller start and stop video recording, take an image, and ask whether recording or
 * playback is running, with each action reporting a boolean. It can also switch fragments by a
 * boolean status and obtain the ImageButtons returned by getLandLightBtn and getLandRecordBtn.
 */
package com.veldevel.sanlink.entity;

import android.widget.ImageButton;

public interface onGetVideoState {
    boolean doRecordVideo();

    boolean stopRecordVideo();

    boolean isRecordingVideo();

    boolean isVideoPlaying();

    boolean doRecordImage();

    void switchFragment(boolean status);

    ImageButton getLandLightBtn();

    ImageButton getLandRecordBtn();

}
