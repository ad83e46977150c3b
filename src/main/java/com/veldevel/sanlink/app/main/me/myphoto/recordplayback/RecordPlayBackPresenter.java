/*
 * Plays back a recorded video file for the record playback screen. It takes a ScreenShot from the
 * launching intent, builds a timeline spanning the record's start and end times, and asks NetApi
 * on an io thread to start streaming from a given offset. Frames arrive through receiveByteData
 * and go to a VideoPlayView that this class creates and binds to the view's surface. The view
 * interface holds the play-complete flag and the current-time Calendar, while VideoPlayView's
 * paused, open, silence and stop fields are read and flipped directly. doInit must run first,
 * since every other public method dereferences mVideoView.
 */
package com.veldevel.sanlink.app.main.me.myphoto.recordplayback;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.View;


import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.TimelineLayout;
import com.veldevel.sanlink.view.VideoPlayView;

import java.io.IOException;
import java.util.Calendar;

public class RecordPlayBackPresenter extends BasePresenter {

    private IRecordPlayBackView mRecordPlayView;
    private VideoPlayView mVideoView;

    //控制手动更新时间轴还是自动更新
    private boolean mUpdateMode = true;

    public RecordPlayBackPresenter(IRecordPlayBackView recordPlayBack, Context context) {
        super(context);
        this.mRecordPlayView = recordPlayBack;
    }

    public void setVideoStateListener(VideoStateListener listener) {
        // Needs doInit to have run, because mVideoView is null until initVideoView creates it.
        mVideoView.mListener = listener;
    }


    /**
     * initVideoView runs before readIntent so that the video view and its surface callback exist
     * by the time playback is first requested.
     */
    public void doInit(Intent data) {
        initTitleTv();
        initVideoView();
        readIntent(data);
    }

    public void startPlayThread() {
        mVideoView.startPlayThread();
    }

    public void setStop() {
        // Only raises the stop flag on the video view; unlike stopRecordPlay it sends no stop
        // request to the server and does no cleanup.
        mVideoView.mStop = true;
    }

    /**
     * 播放视频
     *
     * @param shot
     * @param position
     */
    private void playVideo(final ScreenShot shot, final int position) {
        // The map step runs on an io thread and returns NetApi's result code, which the subscriber
        // handles on the main thread. The position is passed through unchanged: 0 from readIntent
        // and switchPlayState, or a seconds value from the timeline's up().
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The complete flag is cleared before the request is sent, and this runs
                        // on the io thread rather than the main thread.
                        mRecordPlayView.setPlayComplete(false);
                        return NetApi.getInstance().startPlayRecordFile(position, shot.getRecordPath());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        // If the screen is already gone, isDestory has paused and stopped
                        // playback, so the result is dropped.
                        if (isDestory()) {
                            return;
                        }
                        // Any nonzero code means the request did not succeed, so the screen is not
                        // kept on.
                        if (code != 0) {
                            return;
                        }
                        if (!mRecordPlayView.getSurface().getKeepScreenOn()) {
                            mRecordPlayView.getSurface().setKeepScreenOn(true);
                        }
                    }
                }));
    }

    /**
     * 检查当前Activity是否还存在
     *
     * @return true--不存在，false--存在
     */
    private boolean isDestory() {
        // Casts mContext to Activity, so the presenter must be built with an Activity. When the
        // screen is gone it pauses and stops playback, prints and swallows any exception, and
        // returns true.
        if (mRecordPlayView == null || mContext == null || ((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
            try {
                // Pause and stop are attempted only once the video view has a video handle.
                if (mVideoView != null && mVideoView.mVideoHandle != null) {
                    pausePlayBack();
                    stopRecordPlay();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化时间轴
     *
     * @param shot
     */
    private void initTimeLayout(final ScreenShot shot) {
        // The layout is reset before the single file range (index 0, start to end time) is added,
        // so re-initialising does not stack ranges.
        mRecordPlayView.getTimeLayout().reset();
        mRecordPlayView.getTimeLayout().setModel(3);
        mRecordPlayView.getCurrentTime().setTimeInMillis(shot.getVideoStartTime());
        mRecordPlayView.getTimeLayout().setCurrentTime(mRecordPlayView.getCurrentTime());
        Calendar calendarMin = Calendar.getInstance();
        Calendar calendarMax = Calendar.getInstance();
        calendarMin.setTimeInMillis(shot.getVideoStartTime());
        calendarMax.setTimeInMillis(shot.getVideoEndTime());
        mRecordPlayView.getTimeLayout().addFileInfo(0, calendarMin, calendarMax);
        mRecordPlayView.getTimeLayout().settimelineListener(new TimelineLayout.timelineListener() {
            @Override
            public void up() {
                // Converts the dragged position to whole seconds and seeks there. For example,
                // 1,500,000,123,456 ms becomes 1,500,000,123.
                mUpdateMode = true;
                mRecordPlayView.getCurrentTime().setTimeInMillis(mRecordPlayView.getTimeLayout().getCurrentTime());
                int millSecond = (int) (mRecordPlayView.getCurrentTime().getTimeInMillis() / 1000);
                playVideo(shot, millSecond);
                // Makes the same pauseRecordPlay call that down() made, after the seek request has
                // gone out. The button image is then refreshed from the resulting state.
                mVideoView.pauseRecordPlay();
                switchPlayBtnImage();
            }

            @Override
            public void move() {

            }

            @Override
            public void down() {
                // Progress updates stop while the finger is down. It pauses only if playback is
                // neither complete nor already paused, so a press on a paused video does not flip
                // its state.
                mUpdateMode = false;
                if (!mRecordPlayView.isPlayComplete() && !mVideoView.mRecordPlayIsPaused) {
                    LogUtils.e(null, "按下暂停");
                    mVideoView.pauseRecordPlay();
                    switchPlayBtnImage();
                }
            }

            @Override
            public void scaleEnd() {

            }
        });
    }

    /**
     * 切换播放按钮图片
     */
    private void switchPlayBtnImage() {
        // Shows the play image if playback is paused, complete or not open; the pause image
        // appears only while a video is open and actually playing.
        mRecordPlayView.getPlayBtn().setImageResource(mVideoView.mRecordPlayIsPaused || mRecordPlayView.isPlayComplete() || !mVideoView.mIsVideoOpen ? R.drawable.bg_recordplay_playbtn_selector : R.drawable.bg_recordplay_pausebtn_selector);
    }

    private void initVideoView() {
        mVideoView = new VideoPlayView(mContext);
        mVideoView.mSurfaceView = mRecordPlayView.getSurface();
        mVideoView.mUserId = CommonUtil.getUid(mContext);
        mVideoView.mDeviceId = 100;
        mVideoView.mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Surface creation enables drawing and surface destruction disables it; mDraw is
                // only written while holding mVideoView.mLock.
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = true;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = false;
                }
            }
        });
    }

    private void initTitleTv() {
        mRecordPlayView.getTitleTv().setText(mContext.getString(R.string.play_back_record));
        mRecordPlayView.getTitleTv().setVisibility(View.VISIBLE);
    }

    /**
     * If the intent, its extras or the "video_record" parcelable is missing, nothing is set up: no
     * record, no timeline and no playback.
     */
    private void readIntent(Intent data) {
        if (data == null) {
            return;
        } else {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Parcelable info = bundle.getParcelable("video_record");
                if (info != null) {
                    // The parcelable is cast to ScreenShot, stored on the view, and then read back
                    // from the view for the timeline and for playback from position 0.
                    mRecordPlayView.setRecordInfo((ScreenShot) info);
                    initTimeLayout(mRecordPlayView.getRecordInfo());
                    playVideo(mRecordPlayView.getRecordInfo(), 0);
                }
            }
        }
    }

    /**
     * 判断播放是否完成
     */
    private boolean isPlayComplete() {
        // Besides answering, it shows the play-complete message whenever it returns true.
        if (mRecordPlayView.isPlayComplete()) {
            mRecordPlayView.show(mContext.getString(R.string.play_complete));
            return true;
        }
        return false;
    }

    /**
     * 截图
     */
    public void doCapture() {
        // A capture is refused with a message when playback has finished or is paused; only a
        // playing video reaches doRecordImage.
        if (isPlayComplete()) {
            return;
        }

        if (mVideoView.mRecordPlayIsPaused) {
            mRecordPlayView.show(mContext.getString(R.string.please_start_video_first));
            return;
        }

        mVideoView.doRecordImage();
    }

    /**
     * 切换播放状态-播放-暂停-继续
     */
    public void switchPlayState() {
        // If no video is open, playback restarts from position 0. Otherwise pauseRecordPlay is
        // called, and if the video ends up paused, keep-screen-on is released. The button is
        // refreshed in both cases.
        if (!mVideoView.mIsVideoOpen) {
            playVideo(mRecordPlayView.getRecordInfo(), 0);
        } else {
            mVideoView.pauseRecordPlay();
            if (mVideoView.mRecordPlayIsPaused) {
                if (mVideoView.mSurfaceView.getKeepScreenOn()) {
                    mVideoView.mSurfaceView.setKeepScreenOn(false);
                }
            }
        }
        switchPlayBtnImage();
    }

    /**
     * 暂停
     */
    public void pausePlayBack() {
        // Acts only while a video is open, unpaused and not complete, so calling it on a paused
        // video never resumes it through switchPlayState.
        if (!mVideoView.mRecordPlayIsPaused && !mRecordPlayView.isPlayComplete() && mVideoView.mIsVideoOpen) {
            switchPlayState();
        }
    }

    /**
     * 视频-静音
     */
    public void switchSlience() {
        // Toggles the mute flag and sets the icon from the new value.
        boolean slience = mVideoView.mIsSlience;
        mVideoView.mIsSlience = !slience;
        mRecordPlayView.getSlienceBtn().setImageResource(mVideoView.mIsSlience ? R.mipmap.functionbar_sound_slience : R.mipmap.functionbar_sound_open);
    }

    /**
     * 退出视频回看
     */
    public void stopRecordPlay() {
        // The stop flag is set at once on the caller's thread. Server stop and local cleanup
        // follow asynchronously, and the cleanup runs whatever code the server returns.
        mVideoView.mStop = true;

        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().stopPlayRecordFile();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer code) throws Exception {
                        // The field is nulled after a successful close so a later stop does not
                        // close it again; if close throws, the error is printed and the field
                        // keeps its value.
                        if (mVideoView.mRandomAccessFile != null) {
                            try {
                                mVideoView.mRandomAccessFile.close();
                                mVideoView.mRandomAccessFile = null;
                            } catch (IOException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        // Buffered audio and video frames are dropped so a later playback starts
                        // empty.
                        mVideoView.mAudioList.clear();
                        mVideoView.mVideoList.clear();
                        // The view and surface are null-checked because this can run from
                        // isDestory after the screen has gone.
                        if (mRecordPlayView != null && mRecordPlayView.getSurface() != null) {
                            if (mRecordPlayView.getSurface().getKeepScreenOn()) {
                                mRecordPlayView.getSurface().setKeepScreenOn(false);
                            }
                        }
                    }
                }));
    }

    public void receiveByteData(int fileServerId, byte[] byteData, int recordPlayIdss, int videoStampss, int frameSeqss, int isKey, int dataTypess) {
        // Forwards incoming stream data unchanged to the video view.
        mVideoView.receiveByteData(fileServerId, byteData, recordPlayIdss, videoStampss, frameSeqss, isKey, dataTypess);
    }

    public void updateTimeLayout(int index_tmp){
        // index_tmp is in seconds and is multiplied by the long 1000L, so 1,600,000,000 becomes
        // 1,600,000,000,000 ms without int overflow. Updates are skipped while the user is
        // dragging.
        if (mRecordPlayView.getTimeLayout() != null && mUpdateMode) {
            mRecordPlayView.getCurrentTime().setTimeInMillis(index_tmp * 1000L);
            mRecordPlayView.getTimeLayout().setCurrentTime(mRecordPlayView.getCurrentTime());
        }
    }
}
