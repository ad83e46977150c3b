/*
 * Stand-in for the Peergine SDK's VideoPlayViewGL (com.peergine.devextend), an OpenGL view that
 * renders the engine's video frames. A renderer is not rebuilt: this plain view keeps the size
 * of the last frame and draws nothing.
 */
package com.peergine.devextend;

import android.content.Context;
import android.view.SurfaceView;

public class VideoPlayViewGL extends SurfaceView {

    private int mFrameWidth;
    private int mFrameHeight;

    public VideoPlayViewGL(Context context) {
        super(context);
    }

    public void DrawBitmap(byte[] pImage, int iWidth, int iHeight, int iFacing, int iAngle, int iFillMode) {
        mFrameWidth = iWidth;
        mFrameHeight = iHeight;
    }

    public void DrawClean() {
        mFrameWidth = 0;
        mFrameHeight = 0;
    }
}
