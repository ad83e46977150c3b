/*
 * Decodes the image file on the first draw after setImage and then draws it. The factory is stored
 * and the bitmap cleared; onDraw calls decode while no bitmap exists. Decode shrinks the image by
 * a power-of-two sample size until each side is smaller than twice the view's side. The result is
 * scaled to fit and centred. Decode consumes the factory, so it runs at most once for each image,
 * and after a failed decode nothing is drawn.
 */
package com.veldevel.sanlink.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.sanlink.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.IOException;

/**
 * Shows an image too large to load whole: the region decoder reads it subsampled to the view's
 * size, and the result is drawn fitted and centred.
 */
public class LargeImageView extends View {
    private FileBitmapDecoderFactory mFactory;
    private Bitmap mBitmap;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(FileBitmapDecoderFactory factory) {
        mFactory = factory;
        mBitmap = null;
        requestLayout();
        invalidate();
    }

    private void decode() {
        // A view with no size yet has no target size, so decode returns early and keeps the
        // factory, and a later draw tries again.
        if (mFactory == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        BitmapRegionDecoder decoder = null;
        try {
            decoder = mFactory.made();
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 4000x3000 image in a 1000x800 view. 4000/2=2000 is at least 1000, so the
            // sample becomes 2; 4000/4=1000 still is, so it becomes 4; 4000/8=500 and 3000/8=375
            // are both below the view, so the bitmap decodes at 1000x750.
            while (width / (options.inSampleSize * 2) >= getWidth() || height / (options.inSampleSize * 2) >= getHeight()) {
                options.inSampleSize *= 2;
            }
            mBitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
        } catch (IOException e) {
            mBitmap = null;
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        // Dropping the factory here, even after an IOException, stops decode from being attempted
        // again on every later draw.
        mFactory = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            decode();
        }
        if (mBitmap == null) {
            return;
        }
        // The smaller of the two ratios keeps the whole bitmap inside the view. A 1000x750 bitmap
        // in a 1000x800 view gets scale 1 and a 25 px gap above and below it.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        RectF dst = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(mBitmap, null, dst, null);
    }
}
