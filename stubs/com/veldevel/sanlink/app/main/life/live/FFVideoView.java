/*
 * Stand-in for the FFmpeg-based video view that plays an RTSP stream (a renderer, not served by
 * any registry): it keeps the address it was asked to play and draws nothing.
 */
package com.veldevel.sanlink.app.main.life.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FFVideoView extends SurfaceView {
    private String mUrl;

    public FFVideoView(Context context) {
        super(context);
    }

    public FFVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playVideo(String url) {
        mUrl = url;
    }
}
