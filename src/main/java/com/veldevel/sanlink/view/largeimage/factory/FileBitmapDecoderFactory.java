package com.veldevel.sanlink.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * Makes the region decoder of an image file for LargeImageView.
 */
public class FileBitmapDecoderFactory {
    private String mPath;

    public FileBitmapDecoderFactory(String path) {
        mPath = path;
    }

    public BitmapRegionDecoder made() throws IOException {
        return BitmapRegionDecoder.newInstance(mPath, false);
    }
}
