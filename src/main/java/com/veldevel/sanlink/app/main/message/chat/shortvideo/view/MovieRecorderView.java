/*
 * Camera preview layout that records short MP4 clips with the legacy Camera and MediaRecorder
 * APIs. Surface callbacks open and free the camera when isOpenCamera is set. When it is not set,
 * record() opens the camera itself. Opening picks the preview and video sizes whose height/width
 * ratio is closest to RecordUtil.getPhoneRatio, then leaves the camera unlocked so MediaRecorder
 * can take it. record() names a file, starts the recorder and a 100 ms timer that reports progress
 * and calls stop() after recordMaxTime ticks. stop() cancels the timer, stops and releases the
 * recorder, then frees the camera, in that order.
 */
package com.veldevel.sanlink.app.main.message.chat.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.shortvideo.util.RecordUtil;
import com.veldevel.sanlink.util.FileUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

    private final static String LOG_TAG = "MovieRecorderView";
    private Context context;
    private FocusSurfaceView surfaceView;
    private MediaRecorder mediaRecorder;
    private File recordFile = null;
    private Camera camera;
    private Camera.Parameters params;
    /**
     * Largest preview area in pixels found by setCameraParams; it only grows and selects the
     * encoding bitrate bucket in initRecord.
     */
    private long sizePicture = 0;
    private boolean isView = false;
    /**
     * 0 opens the back camera and any other value the front one; it also gates the flash and the
     * recording orientation hint.
     */
    protected int mCameraId = 0;
    private SurfaceHolder surfaceHolder;
    /**
     * Counted in 100 ms timer ticks, so the default 110 stops recording about 11 seconds in.
     */
    private int recordMaxTime;
    private Timer timer;

    private OnRecordProgressListener onRecordProgressListener;
    private OnRecordFinishListener onRecordFinishListener;

    /**
     * Ticks elapsed since record() started; reset to 0 on each recording.
     */
    private int timeCount;
    /**
     * Starts as the styled width and is overwritten by size selection before it reaches
     * MediaRecorder.setVideoSize.
     */
    private int mWidth;

    public interface OnRecordProgressListener {
        void onProgressChanged(int maxTime, int passTime);
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();
    }

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The indices below follow the attribute order of the MovieRecorderView styleable: 3 width
        // (default 640), 1 height (default 360), 0 open on surface creation (default true), 2 max
        // ticks (default 110).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MovieRecorderView, defStyleAttr, 0);
        mWidth = array.getInteger(3, 640);
        mHeight = array.getInteger(1, 360);
        isOpenCamera = array.getBoolean(0, true);
        recordMaxTime = array.getInteger(2, 110);
        LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);

        surfaceView = (FocusSurfaceView) findViewById(R.id.surface_view);
        surfaceView.setTouchFocus(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new CustomCallBack());
        // Older platforms need push buffers for a camera preview surface; newer ones set this
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        array.recycle();
    }

    private class CustomCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // With isOpenCamera false, the camera is opened lazily by record() instead of here.
            if (!isOpenCamera) return;
            try {
                initCamera();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (!isOpenCamera) return;
            // Releasing on surface loss lets the next surfaceCreated reopen a camera that is not
            // still held.
            freeCameraResource();
        }
    }

    public void initCamera() throws IOException {
        // A camera held by this process cannot be opened again, so any current one is released
        // first; this also makes switchCamera work.
        if (camera != null) {
            freeCameraResource();
        }
        try {
            if (mCameraId == 0) {
                camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open(CameraInfo.CAMERA_FACING_FRONT);
            }
            isView = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            freeCameraResource();
            ((Activity) context).finish();
        }

        if (camera == null) return;

        // Order matters: parameters and portrait rotation are set before the preview starts, and
        // unlock comes last so MediaRecorder.setCamera can take the camera while the preview keeps
        // running.
        try {
            setCameraParams();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.unlock();
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
            freeCameraResource();
            // A RuntimeException during setup releases the camera and repeats the whole open once.
            if (!isRetryingInit) {
                isRetryingInit = true;
                try {
                    initCamera();
                } finally {
                    isRetryingInit = false;
                }
            }
        }
    }

    public void switchCamera() {
        // Toggles between back (0) and front (1), then reopens through initCamera, which releases
        // the current camera first.
        if (mCameraId == 0) {
            mCameraId = 1;
        } else {
            mCameraId = 0;
        }

        try {
            initCamera();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 开启或关闭闪光灯
     */
    public boolean changeFlash(Context context) {
        boolean isOpen = false;
        if (flashEnable(context)) {
            // Parameters can only be changed while this process holds the lock; unlocking
            // afterwards restores the state recording expects.
            camera.lock();
            Parameters parameters;
            parameters = camera.getParameters();
            // 在手电筒模式与关闭之间切换
            if (Parameters.FLASH_MODE_TORCH.equals((parameters.getFlashMode()))) {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                isOpen = false;
            } else {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                isOpen = true;
            }
            camera.setParameters(parameters);
            camera.unlock();
        }
        return isOpen;
    }

    public boolean flashEnable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && mCameraId == 0;
    }

    /**
     * 初始化摄像头参数
     */
    private void setCameraParams() {
        if (camera != null) {
            params = camera.getParameters();
            // Raw parameter key and value passed straight to the camera driver.
            params.set("orientation", "portrait");
            List<Size> sizeList = params.getSupportedPreviewSizes();
            for (Size size : sizeList) {
                // For example, a largest size of 1920x1080 gives 2,073,600, which falls in the
                // middle bitrate bucket in initRecord.
                sizePicture = size.height * size.width > sizePicture ? size.height * size.width : sizePicture;
            }
            Log.e(LOG_TAG, "手机支持的最大像素supportedPictureSizes====" + sizePicture);
            setPreviewSize(params);
            // Null when no preferred mode is supported, in which case the driver's current focus
            // mode is kept.
            String focusMode = getAutoFocusMode(params);
            if (!TextUtils.isEmpty(focusMode)) {
                params.setFocusMode(focusMode);
            }
            camera.setParameters(params);
        }
    }

    /**
     * Sets the preview size and, through setVideoSize or resizeVideo, the mWidth and mHeight later
     * given to MediaRecorder.
     */
    private void setPreviewSize(Parameters parameters) {
        if (camera == null) return;
        List<Size> sizeList = parameters.getSupportedPreviewSizes();
        // Sorting widest first makes ties keep the widest size, because the loop below replaces
        // the best size only on a strictly smaller difference.
        Collections.sort(sizeList, new Comparator<Size>() {
            @Override
            public int compare(Size size, Size size2) {
                return size.width > size2.width ? -1 : size.width == size2.width ? 0 : 1;
            }
        });
        // The start value of 100 is far above any real ratio difference, so the first listed size
        // always becomes the initial best.
        float mRatio = 100.0f;
        float mDeltaRatio;
        Size bestSize = null;
        float mAnimationRatio = RecordUtil.getPhoneRatio(context);
        for (Size s : sizeList) {
            // For example, 1920x1080 and 1280x720 both give 0.5625; with a phone ratio of 0.5625
            // both differ by 0, and the 1920 entry wins because it is earlier.
            mDeltaRatio = Math.abs((float) s.height / s.width - mAnimationRatio);
            Log.e(LOG_TAG, "setPreviewSize" + ": width:" + s.width + "...height:" + s.height);
            if (mDeltaRatio < mRatio) {
                mRatio = mDeltaRatio;
                bestSize = s;
            }
        }
        parameters.setPreviewSize(bestSize.width, bestSize.height);
        // When the camera reports no separate video sizes, the video is recorded at the chosen
        // preview size.
        if (parameters.getSupportedVideoSizes() == null || parameters.getSupportedVideoSizes().size() == 0) {
            mWidth = bestSize.width;
            mHeight = bestSize.height;
            resizeVideo(mWidth, mHeight);
        } else {
            setVideoSize(parameters);
        }
        Log.e(LOG_TAG, "setPreviewSize BestSize: width:" + bestSize.width + "...height:" + bestSize.height);
    }

    /**
     * Chooses the video size with the same closest-ratio, widest-on-tie rule as the preview and
     * stores it in mWidth and mHeight.
     */
    private void setVideoSize(Parameters parameters) {
        if (camera == null) return;

        List<Size> sizeList = parameters.getSupportedVideoSizes();
        Collections.sort(sizeList, new Comparator<Size>() {
            @Override
            public int compare(Size size, Size size2) {
                return size.width > size2.width ? -1 : size.width == size2.width ? 0 : 1;
            }
        });
        float mRatio = 100.0f;
        float mDeltaRatio;
        Size BestSize = null;
        float mAnimationRatio = RecordUtil.getPhoneRatio(context);
        for (Size s : sizeList) {
            mDeltaRatio = Math.abs((float) s.height / s.width - mAnimationRatio);
            Log.e(LOG_TAG, "setVideoSize" + ": width:" + s.width + "...height:" + s.height);
            if (mDeltaRatio < mRatio ) {
                mRatio = mDeltaRatio;
                BestSize = s;
            }
        }
        Log.e(LOG_TAG, "setVideoSize BestSize: width:" + BestSize.width + "...height:" + BestSize.height);
        mWidth = BestSize.width;
        mHeight = BestSize.height;
        resizeVideo(mWidth, mHeight);
    }

    /**
     * Caps width at 1920 only if some supported video size is exactly 1920 wide, and height at
     * 1080 likewise, each checked on its own. For example, 3840x2160 with a 1920x1080 entry
     * becomes 1920x1080. It reads the params field, which setCameraParams assigns before this
     * runs.
     */
    private void resizeVideo(int width, int height) {
        List<Size> sizeList = params.getSupportedVideoSizes();
        if (sizeList == null) return;
        if (width > 1920) {
            for (Size size : sizeList) {
                if (size.width == 1920) {
                    mWidth = 1920;
                    break;
                }
            }
        }
        if (height > 1080) {
            for (Size size : sizeList) {
                if (size.height == 1080) {
                    mHeight = 1080;
                    break;
                }
            }
        }
    }

    /**
     * Prefers continuous-picture on the listed models, then continuous-video, then auto. It
     * returns null when params is null or none of these is supported.
     */
    public String getAutoFocusMode(Parameters params) {
        String FOCUS_MODE_AUTO_ = null;
        if (params != null) {
            List<String> focusModes = params.getSupportedFocusModes();
            LogUtils.i(LOG_TAG, "focusModes: " + focusModes.toString());
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) &&
                    isSupported(focusModes, Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                FOCUS_MODE_AUTO_ = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (isSupported(focusModes, Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                FOCUS_MODE_AUTO_ = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (isSupported(focusModes, Parameters.FOCUS_MODE_AUTO)) {
                FOCUS_MODE_AUTO_ = Parameters.FOCUS_MODE_AUTO;
            }
        }
        return FOCUS_MODE_AUTO_;
    }

    public boolean isSupported(List<String> list, String key) {
        // A null list counts as supporting nothing.
        return list != null && list.contains(key);
    }

    /**
     * Returns the parameters cached by the last setCameraParams, not a fresh read from the camera.
     */
    public Parameters getCameraParameters() {
        return params;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 释放摄像头资源
     */
    public void freeCameraResource() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            camera = null;
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // True only in the mounted read-write state.
        return Environment.MEDIA_MOUNTED.equals(state) ?  true : false;
    }

    /**
     * When false, surface callbacks leave the camera alone and record() opens it.
     */
    private boolean isOpenCamera;
    private int mHeight;
    private boolean isRetryingInit = false;

    /**
     * Creates the short-video directory if needed and sets recordFile to a new .mp4 named from the
     * current time down to the second. When the directory still does not exist, it returns null
     * and recordFile keeps its previous value.
     */
    private File createRecordDir() {
        File sampleDir = new File(FileUtil.getShortVideoPath(context));
        Log.e(LOG_TAG, "sampleDir: " + sampleDir.getAbsolutePath());
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
            Log.e(LOG_TAG, "isCreate: " + sampleDir.mkdirs());
        }
        try {
            if (!sampleDir.exists()) return null;
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            recordFile = new File(sampleDir, File.separator + format.format(System.currentTimeMillis()) + ".mp4");
            LogUtils.e(LOG_TAG, "recorfile:" + recordFile.exists());
            return recordFile;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return recordFile;
    }

    /**
     * 初始化录制设置对象参数
     */
    private void initRecord() throws Exception {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (camera != null) mediaRecorder.setCamera(camera);
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        // MediaRecorder requires this order: sources before the output format, then size, bitrate
        // and encoders, then the output file, prepare and start; otherwise it throws
        // IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(mWidth, mHeight);
        // Bitrate steps with sizePicture: under 1,000,000 px gets 1,048,576 bps, up to 3,000,000
        // gets 1,572,864, and larger sizes 2,097,152.
        if (sizePicture < 1000000) {
            mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
        } else if (sizePicture <= 3000000) {
            mediaRecorder.setVideoEncodingBitRate(1024 * 1536);
        } else {
            mediaRecorder.setVideoEncodingBitRate(1024 * 2048);
        }
        // Matches the portrait preview: 90 degrees for the back camera, 270 for the front.
        mediaRecorder.setOrientationHint(mCameraId == 0 ? 90 : 270);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
    }

    /**
     * @param onFinishListener 完成后回调接口
     */
    public void record(OnRecordFinishListener onFinishListener) {
        Log.e("1234", "record time: " + System.currentTimeMillis());
        this.onRecordFinishListener = onFinishListener;
        // Only the recordFile field set here is used later (by initRecord); the return value is
        // ignored.
        createRecordDir();
        try {
            // Needed when surface callbacks were told not to open the camera.
            if (!isOpenCamera) initCamera();
            initRecord();

            timeCount = 0;
            timer = new Timer();
            Log.e("1234", "onProgressChanged: " + System.currentTimeMillis());
            // The task runs on the Timer's own thread, so both listeners and stop() are called off
            // the UI thread. It fires first at 0 ms, making timeCount 1, so with 110 ticks the
            // last one lands at 10,900 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeCount++;
                    if (onRecordProgressListener != null) {
                        onRecordProgressListener.onProgressChanged(recordMaxTime, timeCount);
                    }
                    if (timeCount == recordMaxTime) {
                        stop();
                        if (onRecordFinishListener != null) {
                            onRecordFinishListener.onRecordFinish();
                        }
                    }
                }
            }, 0, 100);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // On failure, both the recorder and the camera are released so a later record() can
            // reopen the camera.
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            freeCameraResource();
        }

    }

    /**
     * 停止录制
     */
    public synchronized void stop() {
        stopTimer();
        stopRecord();
        releaseRecord();
            freeCameraResource();
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // Listener and preview are detached first so a stop error does not re-enter onError. The
        // RuntimeException that stop throws, for example when stopping right after start, is
        // printed and swallowed.
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 释放资源
     */
    private void releaseRecord() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Cleared even if release throws, so getMediaRecorder returns null after any stop().
        mediaRecorder = null;
    }

    private ValueAnimator va;
    private ImageView imageView;

    /**
     * 将摄像头聚焦的图片显示在界面
     */
    public void addFocusToWindow(float x, float y) {
        // Only one indicator shows at a time: while va is non-null, further taps are ignored until
        // the animation ends and clears it.
        if (va == null) {
            imageView = new ImageView(getContext());
            imageView.setImageResource(R.mipmap.video_focus);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring with unspecified size gives the image's natural size, used to centre it on
            // (x, y) in the parent's coordinates. This view must have a ViewGroup parent.
            imageView.measure(0, 0);
            imageView.setX(x - imageView.getMeasuredWidth() / 2);
            imageView.setY(y - imageView.getMeasuredHeight() / 2);
            final ViewGroup parent = (ViewGroup) getParent();
            parent.addView(imageView);
            va = ValueAnimator.ofFloat(0, 1).setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (imageView != null) {
                        float num = (float) animation.getAnimatedValue();
                        // Scale rises from 1.0 to 1.5 at the midpoint, then falls back to 1.0. For
                        // example, 0.25 gives 1.25 and 0.75 also gives 1.25.
                        if (num <= 0.5f) {
                            imageView.setScaleX(1 + num);
                            imageView.setScaleY(1 + num);
                        } else {
                            imageView.setScaleX(2 - num);
                            imageView.setScaleY(2 - num);
                        }
                    }
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (imageView != null) {
                        parent.removeView(imageView);
                        va = null;
                    }
                }
            });
            va.start();
        }
    }

    /**
     * In 100 ms ticks; multiply by 100 for milliseconds.
     */
    public int getTimeCount() {
        return timeCount;
    }

    /**
     * Also affects a running recording, because each tick reads this value.
     */
    public void setRecordMaxTime(int recordMaxTime) {
        this.recordMaxTime = recordMaxTime;
    }

    public File getRecordFile() {
        return recordFile;
    }

    /**
     * The listener is invoked on the timer thread with (recordMaxTime, timeCount).
     */
    public void setOnRecordProgressListener(OnRecordProgressListener onRecordProgressListener) {
        this.onRecordProgressListener = onRecordProgressListener;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopTimer();
        try {
            if (mr != null) {
                mr.reset();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
