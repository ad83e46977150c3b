/*
 * Exposes the screen elements and play-complete flag that `AlarmVideoPresenter` drives.
 */
package com.veldevel.sanlink.app.main.message.alarm.video;

import android.view.SurfaceView;
import android.widget.ImageButton;

import com.veldevel.sanlink.view.TimelineLayout;

import java.util.Calendar;

public interface IAlarmVideoView {
    int getRobotId();

    void closeDialog();

    void showVideoPage();

    Calendar getCurrentTime();

    TimelineLayout getTimeLayout();

    ImageButton getPlayBtn();

    ImageButton getSlienceBtn();

    ImageButton getCaptureBtn();

    SurfaceView getSurface();

    /**
     * The presenter clears this flag when playback starts and reads it before capture, pause and
     * icon changes.
     */
    boolean isPlayComplete();

    void setPlayComplete(boolean isComplete);
}
