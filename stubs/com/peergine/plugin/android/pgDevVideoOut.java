/*
 * Stand-in for the Peergine SDK's pgDevVideoOut (com.peergine.plugin.android), the hook through
 * which the native engine hands decoded video frames to the app. The engine is not served, so
 * this plain stand-in keeps the callback and hands it the frames of the stand-in engine
 * (pgLibLive).
 */
package com.peergine.plugin.android;

public class pgDevVideoOut {

    public interface OnCallback {
        int Open(int iDevID);

        void Close(int iDevID);

        void Image(int iDevID, byte[] pImage, int iMode, int iSize, int iWidth, int iHeight,
                   int iFacing, int iAngle, int iFillMode, int iFlip);

        void Clean(int iDevID);
    }

    private static OnCallback sCallback;

    public static void SetCallback(OnCallback callback) {
        sCallback = callback;
    }

    /** The engine hands over a frame; it goes nowhere while no callback is set. */
    public static void Image(int iDevID, byte[] pImage, int iMode, int iSize, int iWidth, int iHeight,
                             int iFacing, int iAngle, int iFillMode, int iFlip) {
        OnCallback callback = sCallback;
        if (callback != null) {
            callback.Image(iDevID, pImage, iMode, iSize, iWidth, iHeight, iFacing, iAngle, iFillMode, iFlip);
        }
    }
}
