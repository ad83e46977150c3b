/*
 * Receives decoded video frames and audio chunks from a native callback, queues them, and consumes
 * them on three looping pool threads. The audio loop appends every chunk to a per-device PCM file
 * and plays it when not muted. The video loop copies raw pixels into the shared mBitmap, and the
 * draw loop paints that bitmap onto the SurfaceView about every 40 ms. mLock guards mBitmap
 * between the callback (which recreates it when the frame size changes), the video loop and the
 * draw loop. Capture and record requests only set flags, which the draw loop consumes once to save
 * a JPEG.
 */
package com.veldevel.sanlink.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.Mp4FileInfo;
import com.veldevel.net.NetApi;
import com.veldevel.net.VideoHandle;
import com.veldevel.sanlink.entity.OperateResult;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.util.AudioTrackPlayer;
import com.veldevel.sanlink.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayView {

    /**
     * Three threads, one per loop submitted by initPlayThread; each loop holds its thread until
     * mStop becomes true.
     */
    public ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    /**
     * Bounded to 10 chunks, so put in receiveByteData blocks the callback thread when a consumer
     * falls behind, throttling the producer.
     */
    public BlockingQueue<byte[]> mAudioList = new ArrayBlockingQueue<>(10);
    public BlockingQueue<byte[]> mVideoList = new ArrayBlockingQueue<>(10);

    /**
     * Volatile because the three pool threads read it while another thread sets it.
     */
    public volatile boolean mStop = false;
    public boolean mIsVideoOpen = false;
    public int mUserId;
    public int mDeviceId;
    public RandomAccessFile mRandomAccessFile;

    public SurfaceView mSurfaceView;
    public Bitmap mBitmap;
    public boolean mRecordPlayIsPaused = false;
    public boolean mIsCapture = false;
    public boolean mIsRecordVideo = false;
    public boolean mIsRecordingVideo = false;
    public VideoHandle mVideoHandle;
    public boolean mIsSlience = true;

    public long mCurrentStamp;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    public boolean mDraw = true;
    /**
     * Held while mBitmap is replaced, filled with pixels, saved or drawn, so none of these sees a
     * recycled or half-replaced bitmap.
     */
    public Object mLock = new Object();
    private String mCaptureImagePath;
    private String mVideoImagePath;
    private AudioTrackPlayer mAudioPlayer;
    private Context mContext;
    private boolean isMirrorMode = false;

    public VideoPlayView(Context context) {
        this.mContext = context;
        mAudioPlayer = new AudioTrackPlayer();

    }

    public void startPlayThread() {
        mStop = false;
        // Playback starts with the loops (runAudio releases it when they stop), but audio data is
        // written to the player only while mIsSlience is false.
        mAudioPlayer.play(0);
        initPlayThread();
    }

    private void initPlayThread() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runAudio();
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runVideo();
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                drawVideo();
            }
        });
    }

    public void setListener(VideoStateListener listener) {
        mListener = listener;
    }

    public VideoStateListener mListener;

    /**
     * Muting only skips playback: every dequeued chunk is still appended to the PCM file first.
     */
    private void runAudio() {
        while (!mStop) {
            try {
                if (mAudioList.isEmpty()) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] data = mAudioList.take();
                caculateRandomFile(data);
                if (!mIsSlience) {
                    mAudioPlayer.write(data, data.length);
                }
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        mAudioPlayer.stop();
    }

    /**
     * Opens files/qhlink/<userId>/audio/<deviceId>.pcm lazily on the first chunk, deleting any
     * existing file so the session starts empty; later chunks are written at the advancing file
     * pointer.
     */
    private void caculateRandomFile(byte[] data) {
        try {
            if (mRandomAccessFile == null) {
                String tempPath = getDataDirectory("audio")
                        + "/" + mDeviceId
                        + ".pcm";
                File file = new File(tempPath);
                if (file.exists()) {
                    file.delete();
                }
                mRandomAccessFile = new RandomAccessFile(tempPath, "rw");
            }
            if (mRandomAccessFile != null) {
                mRandomAccessFile.write(data);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void runVideo() {
        while (!mStop) {
            try {
                // The emptiness check lets the loop reread mStop every 10 ms instead of blocking
                // in take.
                if (mVideoList.isEmpty()) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] data = mVideoList.take();
                // copyPixelsFromBuffer needs at least width*height*2 bytes for RGB_565 (640x360
                // needs 460800); a shorter buffer throws a RuntimeException, caught below, and
                // that frame is dropped.
                synchronized (mLock) {
                    if (mBitmap != null) {
                        ByteBuffer temp = ByteBuffer.wrap(data);
                        mBitmap.copyPixelsFromBuffer(temp);
                    }
                }
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (RuntimeException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Sleeping 40 ms per pass gives roughly 25 redraws per second; the capture step runs under
     * mLock so the bitmap cannot be swapped mid-save, and drawVideoBitmap takes the same reentrant
     * lock itself.
     */
    private void drawVideo() {
        while (!mStop) {
            try {
                synchronized (mLock) {
                    doCaptureOrRecord();
                }
                // 视频画面绘制
                drawVideoBitmap();
                long sleep = 40;
                Thread.sleep(sleep);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public boolean isMirrorMode() {
        return isMirrorMode;
    }

    public void setMirrorMode(boolean isMirrorMode) {
        this.isMirrorMode = isMirrorMode;
    }

    /**
     * A record request reuses the capture path with mVideoImagePath, saving a thumbnail beside the
     * recording; only a capture request notifies the listener. Both flags are cleared after one
     * attempt, successful or not, so each request yields at most one save.
     */
    private void doCaptureOrRecord() {
        if (mIsCapture || mIsRecordVideo) {
            if (mIsRecordVideo) {
                mCaptureImagePath = mVideoImagePath;
            }
            boolean saveSuccess = AndroidUtil.saveMyBitmap(mirrorConvert(mBitmap, 0), mCaptureImagePath);
            if (saveSuccess) {
                File file = new File(mCaptureImagePath);
                // The media scanner broadcast makes the saved image visible to gallery apps.
                mContext.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(file)));
            }
            if (mListener != null && mIsCapture) {
                mListener.onCaptureFinish(saveSuccess);
            }
            mIsCapture = false;
            mIsRecordVideo = false;
        }
    }

    /**
     * With mirror mode off the same bitmap is returned; otherwise a new flipped copy is made,
     * horizontal for type 0, vertical for type 1, and an unflipped copy for any other type.
     */
    public Bitmap mirrorConvert(Bitmap bitmap, int type) {
        if (!isMirrorMode()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (type == 0) {
            matrix.setScale(-1, 1);
        }
        if (type == 1) {
            matrix.setScale(1, -1);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return result;
    }

    /**
     * 绘制视频画面
     */
    public void drawVideoBitmap() {
        // Returns early without drawing when the view or bitmap is missing; the finally block
        // still runs but finds no canvas to post. The frame is stretched to the full surface size,
        // so its aspect ratio is not kept.
        synchronized (mLock) {
            if (mDraw) {
                Canvas canvas = null;
                try {
                    if ((null == mSurfaceView)
                            || (null == mBitmap)) {
                        return;
                    }
                    canvas = mSurfaceView.getHolder().lockCanvas();
                    if (canvas != null) {
                        Rect photoRect = new Rect(0, 0,
                                mSurfaceView.getWidth(), mSurfaceView.getHeight());
                        canvas.drawBitmap(mirrorConvert(mBitmap, 0), null,
                                photoRect, null);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        if (null != mSurfaceView) {
                            SurfaceHolder holder = mSurfaceView.getHolder();
                            // Only a canvas actually returned by lockCanvas is unlocked; posting
                            // it is what puts the frame on screen.
                            if (null != holder && null != canvas) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Builds <filesDir>/qhlink/<userId>/<folderName> without a trailing slash, creating the
     * directories when absent.
     */
    private String getDataDirectory(String folderName) {
        StringBuilder path = new StringBuilder();
        path.append("");
        path.append(mContext.getApplicationContext().getFilesDir() + "/qhlink/");
        path.append(mUserId);
        path.append("/" + folderName);
        File file = new File(path.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        return path.toString();
    }

    /**
     * 拍照
     */
    public OperateResult doRecordImage() {
        // Only records the target path and raises mIsCapture; the draw thread saves on its next
        // pass and reports through onCaptureFinish. Device 7 at stamp 1200 gives
        // .../capture/7_1200.jpg, so two captures at the same stamp share a name.
        OperateResult result = new OperateResult();
        try {
            StringBuilder path = new StringBuilder();
            path.append(getDataDirectory("capture"));
            path.append("/");
            path.append(mDeviceId);
            path.append("_");
            path.append(mCurrentStamp);
            path.append(".");
            path.append("jpg");
            mCaptureImagePath = path.toString();
            mIsCapture = true;
            result.isSuccess = true;
        } catch (IllegalArgumentException e) {
            Log.e("onCapture", "" + e.getMessage());
            ThrowableExtension.printStackTrace(e);
            result.isSuccess = false;

        }
        return result;
    }

    /**
     * 录像
     */
    public OperateResult doRecordVideo() {
        // The native recording gets the prefix .../video/<deviceId>, and mIsRecordVideo makes the
        // draw loop save <prefix>.jpg as its thumbnail. Without a handle whose magnitude exceeds
        // 510003, failure is returned and nothing starts.
        OperateResult result = new OperateResult();
        StringBuilder path = new StringBuilder();
        path.append(getDataDirectory("video"));
        path.append("/");
        path.append(mDeviceId);
        if (mVideoHandle != null && Math.abs(mVideoHandle.getHandle()) > 510003) {
            Mp4FileInfo info = new Mp4FileInfo();
            info.setPath(String.format("%s/test.mp4", FileUtil.getFilePath(mContext)));
            info.setFrameRate(15);
            info.setWidth(640);
            info.setHeight(180);
            int code = NetApi.getInstance().startRecord(path
                    .toString());
            mVideoImagePath = path.toString() + ".jpg";
            // Recording counts as started only when startRecord returns 0; that code is also
            // returned as reasonCode.
            mIsRecordingVideo = code == 0;
            mIsRecordVideo = true;
            result.isSuccess = mIsRecordingVideo;
            result.reasonCode = code;
        } else {
            result.isSuccess = false;
        }
        return result;
    }

    /**
     * 获取数据流数据并显示
     *
     * @param buffer        字节流
     * @param nLen          数据长度
     * @param nVideoWidth   画面视频宽
     * @param nVideoHeight  画面视频高
     * @param currentStamp  视频当前播放时间
     * @param nEventTypeRet 数据类型 1、2为视频 3为音频 255播放结束 0播放错误 1001录像检查
     */
    public void receiveByteData(int handle, byte[] buffer, int nLen,
                                int nVideoWidth, int nVideoHeight, int currentStamp, int nEventTypeRet) {
        // Only positive stamps are kept, so zero or negative values leave the last known time in
        // place for capture file names.
        if (currentStamp > 0) {
            mCurrentStamp = currentStamp;
        }
        // Event 1001 only requests a record thumbnail on the next draw pass and returns before any
        // frame or position handling.
        if (nEventTypeRet == 1001) {
            mIsRecordVideo = true;
            if (mListener != null) {
                mListener.onRecordCheck();
            }
            return;
        }
        // End and error events do not return, so the position callback below still fires for them.
        if (nEventTypeRet == 255 && mListener != null) {
            mIsVideoOpen = false;
            mListener.onVideoEnd();
        }
        if (nEventTypeRet == 0 && mListener != null) {
            mListener.onVideoPlayError();
        }
        if (mListener != null) {
            mListener.onPlayPosition(currentStamp);
        }
        if (nVideoWidth != 0 && nVideoHeight != 0
                && (nEventTypeRet == 1 || nEventTypeRet == 2)) {
            // The bitmap is reallocated only when the frame size changes; 1280x720 followed by
            // 640x360 recycles the old bitmap and allocates a new RGB_565 one.
            if (mVideoWidth != nVideoWidth || mVideoHeight != nVideoHeight) {
                synchronized (mLock) {
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }

                    mBitmap = Bitmap.createBitmap(nVideoWidth, nVideoHeight,
                            Bitmap.Config.RGB_565);
                    mVideoWidth = nVideoWidth;
                    mVideoHeight = nVideoHeight;
                }
            }

            // onVideoStart fires once per open, on the first type 1 frame; the end event clears
            // mIsVideoOpen so a later stream fires it again.
            if (nEventTypeRet == 1 && mListener != null && !mIsVideoOpen) {
                mListener.onVideoStart();
                mIsVideoOpen = true;
            }

            try {
                // The caller's array is queued as is, so later writes to it would change the
                // queued frame.
                mVideoList.put(buffer);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (nEventTypeRet == 3) {
            // Zero-length audio events are dropped instead of queued.
            if (nLen > 0) {
                try {
                    mAudioList.put(buffer);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * 暂停/播放录像
     */
    public void pauseRecordPlay() {
        // Passes 1 to pause when currently playing and 0 to resume, then flips the flag; a -1
        // result forces the state back to not paused.
        int pause = NetApi.getInstance().pausePlayRecordFile(
                !mRecordPlayIsPaused ? 1 : 0);
        mRecordPlayIsPaused = !mRecordPlayIsPaused;
        if (pause == -1) {
            mRecordPlayIsPaused = false;
        }
    }
}
