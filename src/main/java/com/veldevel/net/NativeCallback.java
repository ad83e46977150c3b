/*
 * Callback that is handed a byte frame together with its width, height and signal ints.
 */
package com.veldevel.net;

/**
 * 数据回调
 */
public interface NativeCallback {
    public void onFrame(byte[] frame, int width, int height, int signal);
}
