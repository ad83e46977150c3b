/*
 * Plays back an alarm recording file on the device. `downloadRec` first looks for a local copy
 * whose size matches the alarm record, and requests a download if there is none. `doInit` then
 * binds the surface, parses the start and end times from the file name, builds the timeline and
 * starts playback at position 0 on a worker thread. Incoming frames are handed to `VideoPlayView`,
 * and `updateTimeLayout` moves the timeline unless the user is dragging it. Play state is spread
 * across flags on `mVideoView` and the view's play-complete flag, and the button images are
 * recomputed from these flags.
 */
package com.veldevel.sanlink.app.main.message.alarm.video;

import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.TimelineLayout;
import com.veldevel.sanlink.view.VideoPlayView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 报警回放
 */
public class AlarmVideoPresenter extends BasePresenter {
    private IAlarmVideoView mRecordPlayView;
    /**
     * Created in the constructor but not bound to a surface, user or device until `initVideoView`
     * runs.
     */
    private VideoPlayView mVideoView;
    //是否随播放进度更新时间栏
    private boolean mUpdateMode = true;
    //播放结束时间(秒)
    private int endTime = 0;

    /**
     * Set by `downloadRec` and read later by `readFile`, so `downloadRec` must run before `doInit`
     * or `switchPlayState`.
     */
    private String fileName;
    private long fileId;
    private VideoStateListener listener;

    public void setVideoStateListener(VideoStateListener listener) {
        this.listener = listener;
    }

    public AlarmVideoPresenter(IAlarmVideoView recordPlayView, Context ctx) {
        super(ctx);
        mRecordPlayView = recordPlayView;
        mVideoView = new VideoPlayView(ctx);
    }

    /**
     * A local file is reused only if it exists and its length equals the alarm's reported size
     * exactly. A partial or different-sized file triggers a fresh download request to the same
     * path instead.
     */
    public void downloadRec(AlarmFileInfo info) {
        {
            //查询已有文件
            int robotId = mRecordPlayView.getRobotId();
            fileName = info.getFileName();
            fileId = info.getFileId();
            String path = FileUtil.getDevPath(mContext, fileName, fileId);
            File file = new File(path);
            Log.i("BasePresenter", "filesize: " + file.length() + ",alarmsize:" + info.getFileSize());
            if (file.exists() && file.length() == info.getFileSize()) {
                doInit();
            } else {
                BroadcastManager.fileDownloadRequest(mContext, robotId, path, fileId, 10, getSeq());
            }
        }
    }

    /**
     * Position is in seconds: 0 from `readFile`, or epoch seconds from a timeline drag. The native
     * start call runs on a new thread and the result is handled on the main thread. Only a result
     * of 0 turns keep-screen-on on.
     */
    private void playVideo(final ScreenShot shot, final int position) {
        LogUtils.e(null, "aa playVideo shot=" + shot);
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                LogUtils.e(null, "bb playVideo mRecordPlayView=" + mRecordPlayView);
                // Runs on the worker thread, so the play-complete flag is cleared before the
                // native call starts.
                mRecordPlayView.setPlayComplete(false);
                LogUtils.e(null, "bb playVideo shot=");
                String path = shot.getFilePath();

                // An empty path yields -1, so the subscriber returns without touching the screen.
                if (TextUtils.isEmpty(path))
                    return -1;
                int res = NetApi.getInstance().startPlayRecordFile(position, path);
                return res;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        LogUtils.e(null, "cc playVideo shot=");
                        if (integer != 0) {
                            return;
                        }
                        //手机常亮
                        if (!mRecordPlayView.getSurface().getKeepScreenOn())
                            mRecordPlayView.getSurface().setKeepScreenOn(true);
                    }
                }));
    }

    private void initTimeLayout(final ScreenShot shot) {
        mRecordPlayView.getTimeLayout().reset();
        mRecordPlayView.getTimeLayout().setModel(3);
        mRecordPlayView.getCurrentTime().setTimeInMillis(shot.getVideoStartTime());
        mRecordPlayView.getTimeLayout().setCurrentTime(mRecordPlayView.getCurrentTime());
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.setTimeInMillis(shot.getVideoStartTime());
        endTime.setTimeInMillis(shot.getVideoEndTime());
        // Stores the end as epoch seconds rather than a duration; `updateTimeLayout` clamps
        // against it.
        AlarmVideoPresenter.this.endTime = (int) (shot.getVideoEndTime() / 1000);
        mRecordPlayView.getTimeLayout().addFileInfo(0, startTime, endTime);
        // Dragging sets the update mode: `down` stops progress updates and pauses if playing. `up`
        // restarts playback at the dragged second and re-enables updates.
        mRecordPlayView.getTimeLayout().settimelineListener(new TimelineLayout.timelineListener() {
            @Override
            public void up() {
                mUpdateMode = true;
                mRecordPlayView.getCurrentTime().setTimeInMillis(mRecordPlayView.getTimeLayout().getCurrentTime());
                //播放秒为单位
                int second = (int) (mRecordPlayView.getCurrentTime().getTimeInMillis() / 1000);
                playVideo(shot, second);
                //更换播放按钮样式
                mVideoView.pauseRecordPlay();
                switchPlayBtnImage();
            }

            @Override
            public void down() {
                mUpdateMode = false;
                //如果没有暂停录像回放
                if (!mRecordPlayView.isPlayComplete() &&
                        !mVideoView.mRecordPlayIsPaused) {
                    LogUtils.e(null, "按下暂停");
                    mVideoView.pauseRecordPlay();
                    switchPlayBtnImage();
                }
            }

            @Override
            public void move() {

            }

            @Override
            public void scaleEnd() {

            }
        });
    }

    /**
     * 根据录像回放暂停或者播放，改变播放按钮图片
     */
    public void switchPlayBtnImage() {
        // The black background set in `initVideoView` stays until the video is open and not
        // paused.
        if (!mVideoView.mRecordPlayIsPaused && mVideoView.mIsVideoOpen)
            mRecordPlayView.getSurface().setBackgroundResource(R.color.colorTransparent);
        // Shows the play icon when paused, complete or not open, and the pause icon otherwise.
        mRecordPlayView.getPlayBtn().setImageResource((mVideoView.mRecordPlayIsPaused ||
                mRecordPlayView.isPlayComplete() || !mVideoView.mIsVideoOpen) ?
                R.drawable.bg_recordplay_playbtn_selector :
                R.drawable.bg_recordplay_pausebtn_selector);
    }

    private void initVideoView() {
        mVideoView.mSurfaceView = mRecordPlayView.getSurface();
        mVideoView.mUserId = CommonUtil.getUid(mContext);
        mVideoView.mDeviceId = 100;
        mVideoView.mSurfaceView.setBackgroundResource(R.color.colorBlack);

    }

    /**
     * 接下来开始视频播放
     */
    public void doInit() {
        // The surface must be bound before `readFile` starts playback.
        initVideoView();
        readFile();
        mRecordPlayView.closeDialog();
        mRecordPlayView.showVideoPage();
    }

    private void readFile() {
        ScreenShot shot = new ScreenShot();
        shot.setFilePath(FileUtil.getDevPath(mContext, fileName, fileId));
        // The path is built before this check, but with no file name nothing is parsed or played.
        if (TextUtils.isEmpty(fileName))
            return;
        // Expects a name of the form START-END.rec, each part in the `getTime` pattern. Index 1
        // requires at least one hyphen.
        String[] split = fileName.replaceAll(".rec", "").split("-");
        long start = getTime(split[0]);
        long end = getTime(split[1]);
        shot.setVideoStartTime(start);
        shot.setVideoEndTime(end);
        initTimeLayout(shot);
        playVideo(shot, 0);
    }

    /**
     * Parses with the device's default time zone and returns epoch milliseconds.
     */
    public static long getTime(String user_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date d;
        try {
            d = sdf.parse(user_time);
        } catch (ParseException e) {
            d = null;
            ThrowableExtension.printStackTrace(e);
        }
        return d.getTime();
    }

    /**
     * 录像回放是否播放结束
     *
     * @return 是否播放结束
     */
    private boolean isPlayComplete() {
        // Has a side effect: it shows a toast when returning true.
        if (mRecordPlayView.isPlayComplete()) {
            ToastUtil.show(mContext, mContext.getString(R.string.play_complete));
            return true;
        }
        return false;
    }

    /**
     * 截图或录制
     */
    public void doCapture() {
        // Capture is refused when playback has finished or is paused, and each case shows its own
        // toast.
        if (isPlayComplete())
            return;
        if (mVideoView.mRecordPlayIsPaused) {
            ToastUtil.show(mContext, mContext.getString(R.string.please_start_video_first));
            return;
        }
        mVideoView.doRecordImage();
    }

    /**
     * 录像回放播放/暂停
     */
    public void switchPlayState() {
        // When the video is not open, this restarts from the file at position 0 and rebuilds the
        // timeline. Otherwise it calls `pauseRecordPlay` and drops keep-screen-on if the video is
        // now paused.
        if (!mVideoView.mIsVideoOpen) {
            readFile();
        } else {
            mVideoView.pauseRecordPlay();
            if (mVideoView.mRecordPlayIsPaused && mVideoView.mSurfaceView.getKeepScreenOn()) {
                mVideoView.mSurfaceView.setKeepScreenOn(false);
            }
        }
        switchPlayBtnImage();
    }

    /**
     * 当前视频处于播放状态时，悬起时执行暂停操作
     */
    public void pausePlayBack() {
        // Acts only while actively playing, so a paused or finished video is not restarted by
        // `switchPlayState`.
        if (!mVideoView.mRecordPlayIsPaused && !mRecordPlayView.isPlayComplete()
                && mVideoView.mIsVideoOpen) {
            switchPlayState();
        }
    }

    /**
     * 录像回放中的静音
     */
    public void switchSlience() {
        // Flips the flag on the video view and shows the matching sound icon.
        boolean isSlience = mVideoView.mIsSlience;
        mVideoView.mIsSlience = !isSlience;
        mRecordPlayView.getSlienceBtn().setImageResource((mVideoView.mIsSlience ?
                R.mipmap.functionbar_sound_slience : R.mipmap.functionbar_sound_open));
    }

    public void stopRecordPlay() {
        // Set before the native stop so the playback side sees the stop flag early.
        mVideoView.mStop = true;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                // The stop result is passed on but not inspected by the subscriber.
                return NetApi.getInstance().stopPlayRecordFile();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        try {
                            // The file handle is closed and nulled on the main thread after the
                            // native stop returns, and any IOException is only printed.
                            if (null != mVideoView.mRandomAccessFile) {
                                mVideoView.mRandomAccessFile.close();
                                mVideoView.mRandomAccessFile = null;
                            }
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Clearing both frame queues leaves no stale frames for the next playback.
                        mVideoView.mAudioList.clear();
                        mVideoView.mVideoList.clear();
                        //取消手机常亮
                        if (mRecordPlayView != null && mRecordPlayView.getSurface() != null)
                            if (mRecordPlayView.getSurface().getKeepScreenOn()) {
                                mRecordPlayView.getSurface().setKeepScreenOn(false);
                            }
                    }
                }));
    }

    public void receiveByteData(int streamType, byte[] buffer, int offset, int length
            , int sizeLength, int byteLength, int framerate) {
        // The presenter's listener is attached lazily on the first frame. A listener set later is
        // used only if `mListener` is still null.
        if (mVideoView.mListener == null)
            mVideoView.mListener = listener;
        mVideoView.receiveByteData(streamType, buffer, offset, length,
                sizeLength, byteLength, framerate);
    }

    /**
     * 更新时间栏
     *
     * @param time 当前播放的秒
     */
    public void updateTimeLayout(int time) {
        // Time is in epoch seconds. For example, with `endTime` 1000, an input of 1005 becomes
        // 1000 and is set as 1000000 ms.
        if (time > endTime)
            time = endTime;
        // Skipped while the user is dragging the timeline, and for non-positive times.
        if (null != mRecordPlayView.getTimeLayout() && mUpdateMode && time > 0) {
            mRecordPlayView.getCurrentTime().setTimeInMillis((time) * 1000L);
            mRecordPlayView.getTimeLayout().setCurrentTime(mRecordPlayView.getCurrentTime());
        }
    }

    public void startPlayThread() {
        mVideoView.startPlayThread();
    }

    public void setStop() {
        mVideoView.mStop = true;
    }
}
