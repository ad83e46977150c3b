/*
 * Stand-in for the Peergine SDK's pgDevVideoOut (com.peergine.plugin.android), the hook through
 * which the native engine hands decoded video frames to the app. The engine is not served, so
 * this plain stand-in only keeps the callback; no frames arrive.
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
}
