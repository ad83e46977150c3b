/*
 * Glide bitmap transformation that crops a decoded picture to a circle through
 * TransformationUtils.circleCrop. Its fixed ID feeds both the disk cache key and equals and
 * hashCode, so Glide treats all instances as one transformation and can reuse cached results.
 */
package com.veldevel.sanlink.manager;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Crops a picture to the circle that fills its size (round avatars). */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.veldevel.sanlink.manager.GlideCircleTransform";
    /**
     * Bytes of ID, computed once; updateDiskCacheKey writes them so cached circle crops are keyed
     * apart from other transformations of the same source.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal because the transform has no settings; hashCode agrees with
        // this by hashing the same ID.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
