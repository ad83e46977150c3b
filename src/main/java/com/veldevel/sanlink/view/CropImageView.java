/*
 * Loads a picture from a Uri on a worker thread, downsampling large ones, and shows it fitted and
 * centred through a matrix that maps bitmap pixels to view coordinates. resetFrame rebuilds that
 * matrix, the picture's on-screen rectangle and a centred crop frame whenever the bitmap, the view
 * size or the ratio changes. Touches move or resize the frame, always clamped inside the picture's
 * rectangle. startCrop maps the frame back through the inverse matrix to bitmap pixels, then cuts,
 * scales and saves on a worker thread. Every callback is posted to the main thread, except the
 * early no-image error, which runs on the caller's thread.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.veldevel.sanlink.view.viewcallback.CropCallback;
import com.veldevel.sanlink.view.viewcallback.LoadCallback;
import com.veldevel.sanlink.view.viewcallback.SaveCallback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture with a crop frame over it. The frame keeps the custom ratio; dragging inside it
 * moves it and dragging near a corner resizes it (never below the minimum size). startCrop cuts
 * the framed part, scales it to the output size and saves it as JPEG to the given Uri.
 */
public class CropImageView extends ImageView {

    public enum CropMode {CUSTOM}

    public enum ShowMode {SHOW_ON_TOUCH}

    /**
     * Largest side, in pixels, a picture is decoded at; larger pictures are downsampled by powers
     * of two.
     */
    private static final int MAX_LOAD_SIZE = 2048;
    /**
     * Distance from a frame edge within which a touch counts as being near it; converted to pixels
     * with the screen density.
     */
    private static final float TOUCH_CORNER_DP = 24;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint();
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates: fit scale, then centring offset.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * The shown picture's bounds in view coordinates; the frame is always kept inside it.
     */
    private final RectF mImageRect = new RectF();
    /** The frame in view coordinates. */
    private RectF mFrameRect;
    private int mOutputMaxWidth;
    private int mOutputMaxHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * The frame's starting size as a fraction of the picture, clamped by its setter to 0.01..1.
     */
    private float mInitialFrameScale = 1f;
    /**
     * The frame keeps height = width * mRatioY / mRatioX.
     */
    private int mRatioX = 1;
    private int mRatioY = 1;
    private float mMinFrameSize;
    private CropMode mCropMode = CropMode.CUSTOM;
    private ShowMode mGuideShowMode = ShowMode.SHOW_ON_TOUCH;
    private boolean mTouching;
    /**
     * Chosen at finger down: true means corner resize, false means move.
     */
    private boolean mResizing;
    /**
     * Pointer position of the previous event, used for move deltas and resize distances.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Translucent black drawn over the picture outside the frame.
        mMaskPaint.setColor(0x99000000);
        // Stored in pixels, so the minimum tracks the screen density.
        setMinFrameSizeInDp(50);
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        mOutputMaxWidth = maxWidth;
        mOutputMaxHeight = maxHeight;
    }

    public void setOutputWidth(int width) {
        mOutputWidth = width;
    }

    public void setOutputHeight(int height) {
        mOutputHeight = height;
    }

    public void setInitialFrameScale(float scale) {
        // Takes effect the next time resetFrame runs.
        mInitialFrameScale = Math.max(0.01f, Math.min(1f, scale));
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        mRatioX = ratioX;
        mRatioY = ratioY;
        mCropMode = CropMode.CUSTOM;
        // resetFrame returns at once without a bitmap or a laid-out size, so a ratio set before
        // loading applies when the load finishes.
        resetFrame();
    }

    public void setMinFrameSizeInDp(int minDp) {
        // Changes only later resizes; the current frame is left as it is.
        mMinFrameSize = minDp * getResources().getDisplayMetrics().density;
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        resetFrame();
    }

    public void setGuideShowMode(ShowMode mode) {
        mGuideShowMode = mode;
        invalidate();
    }

    /** Reads the picture at the Uri off the main thread and shows it. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        // Decoding runs off the main thread; the result is applied through mHandler because the
        // view may only be changed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(uri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null bitmap, from a stream the decoder cannot read, is reported as
                            // an error rather than shown.
                            if (bitmap == null) {
                                callback.onError("cannot load " + uri);
                                return;
                            }
                            mBitmap = bitmap;
                            setImageBitmap(bitmap);
                            resetFrame();
                            callback.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    // Exceptions such as an unopenable Uri reach callback.onError on the main
                    // thread.
                    postError(callback, e);
                }
            }
        }).start();
    }

    /** Cuts the framed part, scales it to the output size and saves it to saveUri as JPEG. */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        // Called synchronously on the caller's thread; saveCallback is not told.
        if (mBitmap == null || mFrameRect == null) {
            cropCallback.onError("no image");
            return;
        }
        // Maps the frame from view to bitmap pixels. For a 2000 x 1000 bitmap in a 1000 x 1000
        // view (scale 0.5, offset 0, 250), the frame (100, 300)-(500, 700) becomes (200,
        // 100)-(1000, 900).
        final RectF source = new RectF();
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        inverse.mapRect(source, mFrameRect);
        // Captured now, so a later load does not change which bitmap this crop cuts.
        final Bitmap bitmap = mBitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean cropDone = false;
                try {
                    final Bitmap cropped = crop(bitmap, source);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cropCallback.onSuccess(cropped);
                        }
                    });
                    // Set once the crop result has been posted. A failure after this point goes
                    // only to saveCallback, while a failure during cutting goes to both callbacks.
                    cropDone = true;
                    // A file Uri is written through its path; any other scheme goes through the
                    // ContentResolver.
                    OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                            : getContext().getContentResolver().openOutputStream(saveUri);
                    try {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        // The stream is closed even when compressing throws.
                        out.close();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCallback.onSuccess(saveUri);
                        }
                    });
                } catch (final Exception e) {
                    if (!cropDone) {
                        postError(cropCallback, e);
                    }
                    postError(saveCallback, e);
                }
            }
        }).start();
    }

    /**
     * Two passes: the first reads only the size, and the second decodes with the sample found. A
     * 5000 x 3000 picture tries 1 and 2 (2500 > 2048) and stops at 4, decoding about 1250 x 750.
     */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        while (options.outWidth / sample > MAX_LOAD_SIZE || options.outHeight / sample > MAX_LOAD_SIZE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap crop(Bitmap bitmap, RectF source) {
        // Rounding can push the rectangle slightly past the bitmap, so it is clamped to start at 0
        // and to end inside the bitmap, with at least 1 pixel on each side.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(source.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(source.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        int outWidth = width;
        int outHeight = height;
        // An exact output size takes precedence and may change the aspect ratio; a maximum size
        // only shrinks and keeps the ratio.
        if (mOutputWidth > 0 && mOutputHeight > 0) {
            outWidth = mOutputWidth;
            outHeight = mOutputHeight;
        } else if (mOutputMaxWidth > 0 && mOutputMaxHeight > 0) {
            // A 1600 x 1200 crop with maximum 800 x 800 gets scale min(0.5, 0.667) = 0.5, giving
            // 800 x 600; a crop already smaller keeps scale 1.
            float scale = Math.min(1f, Math.min((float) mOutputMaxWidth / width, (float) mOutputMaxHeight / height));
            outWidth = Math.max(1, Math.round(width * scale));
            outHeight = Math.max(1, Math.round(height * scale));
        }
        // Skips the extra scaled copy when the size is unchanged.
        if (outWidth == width && outHeight == height) {
            return cropped;
        }
        return Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);
    }

    private void postError(final com.veldevel.sanlink.view.viewcallback.Callback callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null message into the text "null".
                callback.onError(String.valueOf(e.getMessage()));
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits the picture and recentres the frame, discarding any move or resize
        // made by the user.
        resetFrame();
    }

    /** Fits the picture in the view and puts the frame, at the initial scale, in its middle. */
    private void resetFrame() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit-centre scale: a 2000 x 1000 bitmap in a 1000 x 1000 view gets scale 0.5, dx 0 and dy
        // 250.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        // The ImageView draws through mMatrix, so the picture on screen and the crop mapping stay
        // in step.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(mMatrix);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        // Width is tried first, and height limits it if needed. A 16:9 ratio in a 1000 x 500
        // picture at scale 0.8 gives 800 x 450; 450 exceeds 400, so the frame becomes 711 x 400.
        float frameW = mImageRect.width() * mInitialFrameScale;
        float frameH = frameW * mRatioY / mRatioX;
        if (frameH > mImageRect.height() * mInitialFrameScale) {
            frameH = mImageRect.height() * mInitialFrameScale;
            frameW = frameH * mRatioX / mRatioY;
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mFrameRect = new RectF(cx - frameW / 2, cy - frameH / 2, cx + frameW / 2, cy + frameH / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrameRect == null) {
            return;
        }
        // Four bands darken the picture around the frame: above it, below it, and the strips to
        // its left and right.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrameRect.top, mMaskPaint);
        canvas.drawRect(mImageRect.left, mFrameRect.bottom, mImageRect.right, mImageRect.bottom, mMaskPaint);
        canvas.drawRect(mImageRect.left, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mMaskPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, mImageRect.right, mFrameRect.bottom, mMaskPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
        // While touching, lines split the frame into thirds each way.
        if (mGuideShowMode == ShowMode.SHOW_ON_TOUCH && mTouching) {
            for (int i = 1; i < 3; i++) {
                float x = mFrameRect.left + mFrameRect.width() * i / 3;
                float y = mFrameRect.top + mFrameRect.height() * i / 3;
                canvas.drawLine(x, mFrameRect.top, x, mFrameRect.bottom, mFramePaint);
                canvas.drawLine(mFrameRect.left, y, mFrameRect.right, y, mFramePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No frame means there is no picture yet, so touches are left to others.
        if (mFrameRect == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float corner = TOUCH_CORNER_DP * getResources().getDisplayMetrics().density;
                // A corner is hit when x is near a left or right edge and y is near a top or
                // bottom edge; this is tested before contains, so a touch just outside a corner
                // still resizes.
                mResizing = (Math.abs(x - mFrameRect.right) < corner || Math.abs(x - mFrameRect.left) < corner)
                        && (Math.abs(y - mFrameRect.bottom) < corner || Math.abs(y - mFrameRect.top) < corner);
                // Returning false on down means the rest of this gesture is not received.
                if (!mResizing && !mFrameRect.contains(x, y)) {
                    return false;
                }
                mTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mResizing) {
                    // dw is the change in horizontal distance from the frame's centre, and both
                    // sides move, so width changes by 2 * dw. Going from 10 to 30 px away adds 40
                    // px of width; vertical motion alone does not resize.
                    resizeFrame(Math.abs(x - mFrameRect.centerX()) - Math.abs(mLastX - mFrameRect.centerX()));
                } else {
                    moveFrame(x - mLastX, y - mLastY);
                }
                break;
            default:
                // Up, cancel and any other action end the touch and hide the guides; mResizing is
                // chosen again on the next down.
                mTouching = false;
                break;
        }
        // Stored for every action, including down, so the first move's delta is measured from the
        // down point.
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the shift so the frame stays inside the picture: with the frame 5 px from the
        // picture's left edge, a dx of -20 becomes -5.
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(mImageRect.right - mFrameRect.right, dx));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(mImageRect.bottom - mFrameRect.bottom, dy));
        mFrameRect.offset(dx, dy);
    }

    /** Grows or shrinks the frame around its centre, keeping the ratio, inside the picture. */
    private void resizeFrame(float dw) {
        float width = mFrameRect.width() + 2 * dw;
        // The minimum never exceeds the picture's shorter side, so the clamp below cannot demand a
        // frame larger than the picture.
        float min = Math.min(mMinFrameSize, Math.min(mImageRect.width(), mImageRect.height()));
        width = Math.max(min, Math.min(mImageRect.width(), width));
        float height = width * mRatioY / mRatioX;
        if (height > mImageRect.height()) {
            height = mImageRect.height();
            width = height * mRatioX / mRatioY;
        }
        float cx = mFrameRect.centerX();
        float cy = mFrameRect.centerY();
        mFrameRect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        // Growing around the centre can push the frame past an edge; a zero move shifts it back
        // inside, which always works because it is no larger than the picture.
        moveFrame(0, 0);
    }
}
