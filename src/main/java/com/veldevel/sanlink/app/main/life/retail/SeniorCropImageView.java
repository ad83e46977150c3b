/*
 * Fits a decoded picture to a centred crop frame and cuts that region back out of the picture's
 * pixels. setImagePath decodes into mOriginBitmap and calls updateMatrix, which builds mMatrix
 * from the frame that getCropRect derives from the view size, padding and ratio. onDraw shades
 * around the same frame, and saveCrop inverts mMatrix to map the frame back into bitmap pixels.
 * setCropRatio and setCropRectPadding only redraw, so the picture is refitted only on setImagePath
 * or a size change: set them before loading.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a picture fitted to the view with a crop frame of the set width/height ratio in the
 * middle; saveCrop cuts the part of the picture under the frame.
 */
public class SeniorCropImageView extends ImageView {

    public interface onBitmapLoadListener {
        void onLoadPrepare();

        void onLoadFinish();
    }

    /**
     * Width divided by height of the crop frame; setCropRatio replaces zero or negative values
     * with 1.
     */
    private float mCropRatio = 1.0f;
    /**
     * Gap in pixels kept between each view edge and the largest frame that fits.
     */
    private float mCropRectPadding;
    private onBitmapLoadListener mListener;
    private Bitmap mOriginBitmap;
    /**
     * Bitmap-to-view transform built by updateMatrix; saveCrop inverts it to map view coordinates
     * back to bitmap pixels.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeniorCropImageView(Context context) {
        this(context, null);
    }

    public SeniorCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the matrix from updateMatrix instead of
        // fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke converted to pixels, so the outline has the same physical width on any
        // screen density.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropRatio(float ratio) {
        mCropRatio = ratio > 0 ? ratio : 1.0f;
        invalidate();
    }

    public void setCropRectPadding(float padding) {
        mCropRectPadding = padding;
        invalidate();
    }

    public void setBitmapLoadingListener(onBitmapLoadListener listener) {
        mListener = listener;
    }

    /**
     * Decodes the file, scaled down to about the screen's size, and shows it.
     */
    public void setImagePath(String path) {
        if (mListener != null) {
            mListener.onLoadPrepare();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass only reads the picture's dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubles the sample size while halving again would still reach the longer screen side.
        // For example, with a 1920 max and a 4000x3000 file, sample 1 gives 2000 ≥ 1920, so sample
        // becomes 2. Then 1000 and 750 are both below 1920, so the loop stops and the file decodes
        // at 2000x1500.
        while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // decodeFile returns null if the file can't be decoded; updateMatrix then leaves the
        // matrix reset, and saveCrop returns null.
        mOriginBitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(mOriginBitmap);
        // Must follow the new bitmap, since the scale depends on its size.
        updateMatrix();
        if (mListener != null) {
            mListener.onLoadFinish();
        }
    }

    public Bitmap getOriginBitmap() {
        return mOriginBitmap;
    }

    /**
     * The part of the original picture under the crop frame, or the whole picture while the view
     * has no size yet.
     */
    public Bitmap saveCrop() {
        if (mOriginBitmap == null) {
            return null;
        }
        RectF frame = getCropRect();
        Matrix inverse = new Matrix();
        // An empty frame (no size yet) or a matrix that can't be inverted gives no mapping, so the
        // whole bitmap is returned.
        if (frame.isEmpty() || !mMatrix.invert(inverse)) {
            return mOriginBitmap;
        }
        RectF src = new RectF(frame);
        // Maps the frame from view coordinates into the bitmap's pixel space.
        inverse.mapRect(src);
        // Rounded and clamped to the bitmap's bounds so createBitmap gets an area inside the
        // bitmap.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(mOriginBitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(mOriginBitmap.getHeight(), Math.round(src.bottom));
        // A frame lying wholly outside the bitmap leaves nothing to cut.
        if (right <= left || bottom <= top) {
            return mOriginBitmap;
        }
        return Bitmap.createBitmap(mOriginBitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, so the fit is recomputed whenever the size changes.
        updateMatrix();
    }

    /**
     * Scales the picture so that it covers the crop frame and centres it.
     */
    private void updateMatrix() {
        mMatrix.reset();
        RectF frame = getCropRect();
        if (mOriginBitmap != null && !frame.isEmpty()) {
            // Takes the larger of the two ratios so that both sides cover the frame. For example,
            // a 900x900 frame and a 2000x1500 bitmap give max(0.45, 0.6) = 0.6, which scales the
            // bitmap to 1200x900; the translation then centres it on the frame.
            float scale = Math.max(frame.width() / mOriginBitmap.getWidth(), frame.height() / mOriginBitmap.getHeight());
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(frame.centerX() - mOriginBitmap.getWidth() * scale / 2,
                    frame.centerY() - mOriginBitmap.getHeight() * scale / 2);
        }
        setImageMatrix(mMatrix);
    }

    private RectF getCropRect() {
        // For example, a 1080x1920 view with 40 padding gives w=1000 and h=1840. Ratio 1 gives a
        // 1000x1000 frame at left 40, top 460. Ratio 0.5 would need frameH=2000 > 1840, so it
        // becomes 920x1840.
        float w = getWidth() - 2 * mCropRectPadding;
        float h = getHeight() - 2 * mCropRectPadding;
        // Before layout, or when padding uses up the view, an empty rect is returned; every caller
        // treats it as no frame.
        if (w <= 0 || h <= 0) {
            return new RectF();
        }
        float frameW = w;
        float frameH = w / mCropRatio;
        if (frameH > h) {
            frameH = h;
            frameW = h * mCropRatio;
        }
        float left = (getWidth() - frameW) / 2;
        float top = (getHeight() - frameH) / 2;
        return new RectF(left, top, left + frameW, top + frameH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getCropRect();
        if (frame.isEmpty()) {
            return;
        }
        // Four bands shade everything outside the frame without covering it: above, below, and
        // left and right between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
        canvas.drawRect(frame, mFramePaint);
    }
}
