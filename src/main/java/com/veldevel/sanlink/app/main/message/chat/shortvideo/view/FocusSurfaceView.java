package com.veldevel.sanlink.app.main.message.chat.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the short-video recorder's camera preview with touch focus (the camera is a
 * device): a plain SurfaceView that keeps the recorder it belongs to.
 */
public class FocusSurfaceView extends SurfaceView {

    private MovieRecorderView mRecorderView;

    public FocusSurfaceView(Context context) {
        super(context);
    }

    public FocusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchFocus(MovieRecorderView recorderView) {
        mRecorderView = recorderView;
    }
}
