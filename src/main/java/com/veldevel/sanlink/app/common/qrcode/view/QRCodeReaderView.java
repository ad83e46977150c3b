/*
 * Camera preview that reads QR codes. startCamera opens the camera, attaches it to this surface,
 * registers this view for preview frames and starts the optional autofocus loop. Each frame goes
 * to onPreviewFrame, which decodes the full luminance image and, on success, passes the text and
 * view-mapped corner points to the listener. Decoding keeps running after a hit, so the listener
 * fires for every frame with a code until setQRDecodingEnabled(false). stopCamera, which
 * surfaceDestroyed also calls, ends the loop and releases the camera. The surface callbacks never
 * start it, so the owner must call startCamera again.
 */
package com.veldevel.sanlink.app.common.qrcode.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Camera preview that decodes each preview frame with zxing's QRCodeReader and reports the first
 * QR code it reads, with its points mapped onto this view.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener mListener;
    private Camera mCamera;
    private int mCameraId = 0;
    private boolean mDecodingEnabled = true;
    /**
     * Zero by default, which turns autofocus off: startCamera still posts the runnable, but it
     * returns at once without posting itself again.
     */
    private long mAutofocusInterval;
    private final QRCodeReader mReader = new QRCodeReader();
    private final QRToViewPointTransformer mTransformer = new QRToViewPointTransformer();

    /**
     * Re-posts itself every mAutofocusInterval ms for as long as a camera is open; removeCallbacks
     * in startCamera and stopCamera keeps only one loop alive.
     */
    private final Runnable mAutofocus = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && mAutofocusInterval > 0) {
                try {
                    // A null callback requests focus without waiting for its outcome; cameras
                    // without autofocus throw RuntimeException, which is swallowed so the loop
                    // goes on.
                    mCamera.autoFocus(null);
                } catch (RuntimeException ignored) {
                    // focus is not supported by this camera
                }
                postDelayed(this, mAutofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        mListener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        mDecodingEnabled = enabled;
    }

    public void setAutofocusInterval(long interval) {
        mAutofocusInterval = interval;
    }

    public void setBackCamera() {
        mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void startCamera() {
        // Calling it again while a camera is open does nothing, so the camera is never opened
        // twice.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open throws RuntimeException when the camera is busy or missing; the view
            // then stays without a camera, and later calls can try again.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (java.io.IOException ignored) {
            // the preview still delivers frames to the callback
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        // Drops a loop left from earlier before posting a new one, so two loops never run at once.
        removeCallbacks(mAutofocus);
        postDelayed(mAutofocus, mAutofocusInterval);
    }

    public void stopCamera() {
        removeCallbacks(mAutofocus);
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera; release also frees the camera for other apps.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setTorchEnabled(boolean enabled) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mDecodingEnabled || mListener == null || data == null) {
            return;
        }
        // The frame is in NV21 by default, whose first width*height bytes are luminance; the
        // source crops nothing and does not mirror (false).
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // The reader throws a ReaderException subclass (not found, checksum or format) when
            // the frame holds no readable code.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Orientation orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
            // Result points are in camera-preview pixels; the transformer maps them onto this
            // view's size, using orientation and the front-facing flag to rotate or mirror them.
            PointF[] points = mTransformer.transform(result.getResultPoints(),
                    mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, orientation,
                    new Point(getWidth(), getHeight()), new Point(size.width, size.height));
            // Runs on the thread whose looper called Camera.open, the main thread when startCamera
            // is called from the UI.
            mListener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Clears the reader's state after every frame, including failures, so one frame's data
            // never affects the next.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera together with the surface; once a new surface exists, startCamera
        // must be called again.
        stopCamera();
    }
}
