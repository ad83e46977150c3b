/*
 * Presenter for a robot's live video screen. It opens, mutes and closes the remote stream through
 * NetApi, and records clips and snapshots through a VideoPlayView it owns. It also draws the
 * robot's movement and obstacle status and turns landscape touch gestures into chassis move
 * commands. Network calls run in RxJava chains on the io scheduler, each tracked in mDisposable,
 * and their results are applied on the Android main thread. doInit must run first: it loads the
 * auto-play preference, wires the surface, adds the landscape head fragment and then tries to open
 * video. Open and close share busy flags, and movement uses mIsRunning and mPendingCmd to start,
 * repeat and cancel commands.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.videoplay;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.RobotStatus;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead.HeadCmdPresenter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.OperateResult;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.TimeUtils;
import com.veldevel.sanlink.view.VideoPlayView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayPresenter extends BasePresenter {
    private IVideoPlayView mVideoPlay;
    /**
     * Held only around the busy check in autoPlay and doStopPlay.
     */
    private Object object = new Object();//打开或关闭锁
    /**
     * Set by autoPlayAnimation before an open, cleared on both of its early exits and when the
     * open result reaches the main thread; while true, autoPlay and doStopPlay refuse to start.
     */
    private boolean mIsOpening = false;//是否正在打开
    /**
     * True only while doStopPlay runs past its busy check; autoPlay refuses to open while it is
     * set.
     */
    private boolean mIsClosing = false;//是否正在关闭
    public static final int MOVE_LEFT = 1;
    public static final int MOVE_RIGHT = 2;
    /**
     * Chassis move codes passed to RobotCmd.setMoveCmd; sendCmdToRobot and resetHead handle
     * VELDEVEL_CMD_MOVE_STOP apart from the four moves.
     */
    public static final int VELDEVEL_CMD_MOVE_UP = 1001;//前移
    public static final int VELDEVEL_CMD_MOVE_DOWN = 1002;//回退
    public static final int VELDEVEL_CMD_MOVE_LEFT = 1003;//向左转
    public static final int VELDEVEL_CMD_MOVE_RIGHT = 1004;//向右转
    public static final int VELDEVEL_CMD_MOVE_STOP = 1005;//停止
    public static final int VELDEVEL_CMD_TYPE_FOOT = 3001;//底盘
    /**
     * Indices into the array from getLandMenuFragment; -1 means no menu was shown before, so
     * switchLandMenuFragment hides nothing.
     */
    public static final int DEFAULT_MENU_INDEX = -1;//默认未选中菜单
    public static final int FACE_CMD_MENU_INDEX = 0;//表情指令
    public static final int VOICE_CMD_MENU_INDEX = 1;//语音指令
    public static final int HAND_CMD_MENU_INDEX = 2;//手势指令
    /**
     * Volatile because the main thread clears it while the io thread in sendCmdToRobot loops on
     * it; clearing it ends that loop.
     */
    private volatile boolean mIsRunning = false;//机器人是否在执行方向移动
    /**
     * Zero means nothing waits; resetHead stores its command here and sends it only if the value
     * is unchanged when the head reset returns.
     */
    private int mPendingCmd = 0;//等待头部重置后执行的底盘指令
    /**
     * Wall-clock time of the last move send; sendCmdToRobot skips sends within 400 ms of it.
     */
    private long mExecuteTime = 0;//上次移动机器人时间
    /**
     * Turning point recorded when a one-finger drag reverses; both values zero means none is
     * recorded.
     */
    private float mDeviderMoveX = 0f;//大分离的X
    private float mDeviderMoveY = 0f;//大分离的Y
    /**
     * Last raw point accepted by caculateMove; touchSurfaceView compares the current x against it
     * to detect a reversal.
     */
    private float mTempX = 0f;//临时存放方向发生改变的时候记录的坐标值
    private float mTempY = 0f;//临时存放方向发生改变的时候记录的坐标值
    /**
     * Largest allowed deviation, in degrees, from the intended axis in moveCheck.
     */
    public static final int MAX_ANGLE = 30;//滑动角度阈值
    /**
     * Minimum drag length in dp; moveCheck converts it to pixels.
     */
    public static final int MIN_DISTANCE = 80;//滑动距离阈值
    /**
     * Stays 0 after a first finger goes down until caculateMove accepts a horizontal drag.
     */
    private int mDirection = 0;//横屏上下左右方向 1=left  2=right
    public VideoPlayPresenter(IVideoPlayView mVideoPlay, Context mContext) {
        super(mContext);
        this.mVideoPlay = mVideoPlay;
        // The view is created once per presenter; the surface, ids and state listener are attached
        // to it later.
        mVideoView = new VideoPlayView(mContext);
    }

    private VideoPlayView mVideoView;

    public void setVideoStateListener(VideoStateListener mListener) {
        this.mVideoView.mListener = mListener;
    }

    public void doInit() {
        initAutoPlay();
    }

    public void startPlayThread() {
        mVideoView.startPlayThread();
    }


    /**
     * 初始化videoView
     */
    private void initVideoView() {
        // The ids are read only when the callback and its device info are present.
        if (mVideoPlay.getCallBack() != null && mVideoPlay.getCallBack().getDeviceInfo() != null) {
            mVideoView.mDeviceId = mVideoPlay.getCallBack().getDeviceInfo().getUid();
            mVideoView.mUserId = mVideoPlay.getCallBack().getUserInfo().getUid();
        }
        // The surface is attached whether or not the ids were read, and initHolderCallBack then
        // registers on its holder.
        mVideoView.mSurfaceView = mVideoPlay.getSurfaceView();
        initHolderCallBack();
    }

    private void initHolderCallBack() {

        SurfaceHolder holder = mVideoView.mSurfaceView.getHolder();
        if (holder == null) {
            return;
        }
        // mDraw is toggled under mVideoView.mLock, so code reading it under the same lock sees
        // whether a surface exists; surfaceChanged redraws the current frame at the new size.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = true;
                }
                LogUtils.e(null, "surfaceCreated ");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.e(null, "surfaceChanged width=" + width + "，height=" + height);
                if (mVideoView != null) {
                    mVideoView.drawVideoBitmap();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = false;
                }
                LogUtils.e(null, "surfaceDestroyed ");
            }
        });
    }

    /**
     * 处理静音点击
     */
    private void onSlienceClick() {
        // Runs only after the server accepted the stream change, so the local flag and both the
        // portrait and landscape icons follow the confirmed state.
        boolean flag = !mVideoView.mIsSlience;
        mVideoView.mIsSlience = flag;
        mVideoPlay.getSlienceImage().setImageResource(mVideoView.mIsSlience ? R.mipmap.eye_sound_close : R.mipmap.eye_sound_open);
        mVideoPlay.getLandSlienceBtn().setImageResource(mVideoView.mIsSlience ? R.mipmap.land_eye_sound_close : R.mipmap.land_eye_sound_open);
    }


    /**
     * 切换静音
     */
    public void switchSlience() {
        // A handle value of 0 counts as no video; the user is asked to start video first and
        // nothing is sent.
        if (mVideoView == null || mVideoView.mVideoHandle == null || mVideoView.mVideoHandle.getHandle() == 0) {//如果没有在视频，则弹出提示
            mVideoPlay.show(mContext.getString(R.string.please_start_video_first));
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The value sent is the new state, not the current one: when not silent it
                        // sends 1 (sound off, as in the VideoInfo stream contents), when silent it
                        // sends 0.
                        return NetApi.getInstance().onChangeVideoStream(mVideoView.mVideoHandle.getHandle(), !mVideoView.mIsSlience ? 1 : 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // A nonzero code leaves mIsSlience unchanged and shows the text
                        // ErrorMsgManager gives for that code.
                        if (result != 0) {
                            mVideoPlay.show(mContext.getString(R.string.switch_error) + "：" + ErrorMsgManager.getString(mContext, result));
                        } else {
                            onSlienceClick();
                        }
                    }
                }));
    }

    public boolean isOpening() {
        return mIsOpening;
    }

    public boolean isClosing() {
        return mIsClosing;
    }

    /**
     * 自动播放
     *
     * @param isClick 是否可以做状态判断
     */
    public void autoPlay(boolean isClick, boolean isAutoPlay) {//手动触发或者自动播放才开打视频
        // The playing flag and delayed callbacks are reset before the busy check, so they are
        // reset even when this open is refused.
        mVideoPlay.setVideoPlaying(false);
        mVideoPlay.removeDelayCallBacks();
        LogUtils.e(null, "autoPlay mIsOpening=" + mIsOpening + "，mIsClosing=" + mIsClosing);
        synchronized (object) {
            if (mIsOpening || mIsClosing) {
                LogUtils.e(null, "正在执行打开或关闭操作，无法再次打开");
                return;
            }
        }
        // autoPlayAnimation returns false when the user must tap retry or no device is known, and
        // clears mIsOpening in both cases.
        if (!autoPlayAnimation(isClick, isAutoPlay)) {
            return;
        }
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, VideoHandle>() {
                    @Override
                    public VideoHandle apply(Integer result) throws Exception {
                        // A handle with reason code 0 is a previous successful open; it is closed,
                        // and mIsVideoOpen cleared, before the new request goes out.
                        if (mVideoView.mVideoHandle != null && mVideoView.mVideoHandle.getReasonCode() == 0) {//返回存在句柄，则说明视频在播，需要关闭
                            NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
                        }
                        mVideoView.mIsVideoOpen = false;
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setChannel(0);
                        videoInfo.setType(1);
                        videoInfo.setStreamContents(mVideoView.mIsSlience ? 1 : 0);//1=关闭声音
                        // Device info was checked non-null by autoPlayAnimation on the main thread
                        // just before this chain was built.
                        videoInfo.setDev_id(mVideoPlay.getCallBack().getDeviceInfo().getUid());
                        videoInfo.setCompanyId(RobotMainActivity.mCompanyId);
                        videoInfo.setCompanyMode(1);
                        DataStatisticsUtil.writeFunctionToDB(7, 1793, mContext);
                        mVideoView.mVideoHandle = NetApi.getInstance().onOpenVideo(videoInfo);
                        LogUtils.e(null, "==========open mVideoView.mVideoHandle=" + (mVideoView.mVideoHandle == null ? "" : mVideoView.mVideoHandle.toString()));
                        // A null reply becomes a handle with reason code Integer.MIN_VALUE, so the
                        // subscriber gets a non-null handle and openVideoError shows the message
                        // without an error code.
                        if (mVideoView.mVideoHandle == null) {
                            mVideoView.mVideoHandle = new VideoHandle();
                            mVideoView.mVideoHandle.setReasonCode(Integer.MIN_VALUE);
                        }
                        return mVideoView.mVideoHandle;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoHandle>() {
                    @Override
                    public void accept(VideoHandle handle) throws Exception {
                        // mIsOpening is cleared before the destroyed check so the stopPlay started
                        // by isDestory is not refused as busy.
                        mIsOpening = false;
                        // When the screen is paused, finishing or destroyed, isDestory marks the
                        // view stopped and closes the stream that was just opened.
                        if (isDestory()) {
                            return;
                        }
                        // Success needs reason code 0 and a type other than Integer.MIN_VALUE.
                        // Otherwise openVideoError gets the reason code, or MIN_VALUE when the
                        // type is MIN_VALUE; MIN_VALUE yields the generic message with no code
                        // suffix.
                        if (handle.getReasonCode() == 0 && handle.getType() != Integer.MIN_VALUE) {//打开成功
                            mVideoPlay.getSurfaceView().setVisibility(View.VISIBLE);
                            if (!mVideoView.mSurfaceView.getKeepScreenOn()) {//设定屏幕常亮(必须控制在主线程，否则不起作用)
                                mVideoView.mSurfaceView.setKeepScreenOn(true);
                            }
                            return;
                        }
                        //打开报错
                        openVideoError(handle.getType() != Integer.MIN_VALUE ? handle.getReasonCode() : Integer.MIN_VALUE);
                    }
                }));
    }

    /**
     * Prepares the UI for an open and decides whether it goes ahead. With isClick true and the
     * auto-play preference off, it shows the retry layout instead, with the retry message visible
     * only when isAutoPlay is true. Otherwise it starts the loading animation and requires a
     * device. It returns true, and leaves mIsOpening set, only when the open should proceed.
     */
    private boolean autoPlayAnimation(boolean isClick, boolean isAutoPlay) {
        mIsOpening = true;
        if (mVideoView.mSurfaceView != null) {
            mVideoView.mSurfaceView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        if (isClick && !mVideoPlay.getIsAutoPlay()) {
            mVideoPlay.getLoadingLayout().setVisibility(View.INVISIBLE);
            mVideoPlay.getRetryLayout().setVisibility(View.VISIBLE);
            if(isAutoPlay){//自动播放显示
                mVideoPlay.getRetryMessage().setVisibility(View.VISIBLE);
            }else{//手动播放点击
                mVideoPlay.getRetryMessage().setVisibility(View.INVISIBLE);
            }
            mIsOpening = false;
            return false;
        }
        mVideoPlay.getLoadingLayout().setVisibility(View.VISIBLE);
        mVideoPlay.getRetryLayout().setVisibility(View.INVISIBLE);
        // The resource is set before the cast so getDrawable returns the animation from
        // bg_video_loading; the cast requires that resource to be an AnimationDrawable.
        mVideoPlay.getLoadingImage().setImageResource(R.drawable.bg_video_loading);
        ((AnimationDrawable) mVideoPlay.getLoadingImage().getDrawable()).start();
        if (mVideoPlay.getCallBack() == null || mVideoPlay.getCallBack().getDeviceInfo() == null) {
            mIsOpening = false;
            LogUtils.e(null, "未获取到当前设备!! device=" + (mVideoPlay.getCallBack() == null ? "callback null" : "device null"));
            return false;
        }
        return true;
    }

    private void openVideoError(int result) {
        // Integer.MIN_VALUE drops the separator and error text, so a null reply gives only the
        // generic failure message.
        String msg = mContext.getString(R.string.video_open_error) + (result == Integer.MIN_VALUE ? "" : "：" + ErrorMsgManager.getString(mContext, result));
        mVideoPlay.show(msg);
        mVideoPlay.getLoadingLayout().setVisibility(View.INVISIBLE);
        mVideoPlay.getRetryLayout().setVisibility(View.VISIBLE);
    }

    /**
     * 停止播放并停止相关动画
     *
     * @param isAutoPlay 是否再次播放
     */
    public void stopPlay(boolean isAutoPlay) {
        // doStopPlay runs on the io scheduler. Keep-screen-on is cleared on the main thread
        // whatever it returns, even -1 for busy. With isAutoPlay true, autoPlay(true, false)
        // starts a new open, which shows the retry layout instead when the auto-play preference is
        // off.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return doStopPlay();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (mVideoView.mSurfaceView != null && mVideoView.mSurfaceView.getKeepScreenOn()) {//取消屏幕常亮(必须控制在主线程，否则不起作用)
                            mVideoView.mSurfaceView.setKeepScreenOn(false);
                        }
                        if (isAutoPlay) {
                            autoPlay(true, false);
                        }
                    }
                }));
    }

    /**
     * Returns -1 without closing when an open or close is in progress, and also when no open
     * handle exists. The handle is dropped only when onCloseVideo returned something other than
     * -1, so a handle whose close reported -1 is kept and tried again by the next stop. The random
     * access file and both frame lists are cleared either way.
     */
    private int doStopPlay() {
        mVideoPlay.setVideoPlaying(false);
        LogUtils.e(null, "stopPlay mIsOpening=" + mIsOpening + "，mIsClosing=" + mIsClosing);
        synchronized (object) {
            if (mIsClosing || mIsOpening) {
                LogUtils.e(null, "正在执行打开或关闭操作，无法再次关闭");
                return -1;
            }
        }
        mIsClosing = true;
        int result = -1;
        if (mVideoView.mVideoHandle != null && mVideoView.mVideoHandle.getReasonCode() == 0) {//返回存在句柄，则说明视频在播，需要关闭
            result = NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
            LogUtils.e(null, "==========close stopPlay result=" + result + " handle=" + mVideoView.mVideoHandle.getHandle());
        }
        try {
            if (mVideoView.mRandomAccessFile != null) {
                mVideoView.mRandomAccessFile.close();
                mVideoView.mRandomAccessFile = null;
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (result != -1) {
            mVideoView.mVideoHandle = null;
        }
        mVideoView.mIsVideoOpen = false;
        mVideoView.mAudioList.clear();
        mVideoView.mVideoList.clear();
        mIsClosing = false;
        return result;
    }

    /**
     * 获取当前连接类型
     */
    public int getConnectType() {
        // 0 means no handle exists; otherwise it returns the handle's type, which the open path
        // treats as a failure when it is Integer.MIN_VALUE.
        if (mVideoView.mVideoHandle == null) {
            LogUtils.e(null, "mVideoView.mVideoHandle == null");
            return 0;
        }
        return mVideoView.mVideoHandle.getType();
    }

    /**
     * 判断Activity是否关闭
     */
    private boolean isDestory() {
        // A paused view counts as gone too. The cast requires mContext to be an Activity. When a
        // handle exists it sets the stop flag and starts an asynchronous stopPlay(false), then
        // returns true without waiting for the close.
        if (mVideoPlay == null || mVideoPlay.isPaused() || mContext == null || ((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
            try {
                if (mVideoView != null && mVideoView.mVideoHandle != null) {//设置停止标志后关闭视频
                    setStop();
                    stopPlay(false);//停止画面
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return true;
        }
        return false;
    }

    /**
     * 初始化获取视频播放（自动播放）状态
     */
    private void initAutoPlay() {
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Preferences are reloaded on the io thread before reading; the key is per
                        // user id and defaults to true, so a user with no saved choice gets
                        // auto-play.
                        SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                        return SharedPreferencesUtil.getInstance().getValue("video_auto_play_" + CommonUtil.getUid(mContext), true) ? 1 : 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Order matters: the flag is set first because autoPlayAnimation reads
                        // getIsAutoPlay, and the view is wired next so mSurfaceView exists. The
                        // open is last, and with isClick true it honours the preference.
                        mVideoPlay.setIsAutoPlay(integer == 1);
                        initVideoView();
                        initLandScapeHead();//创建头部布局
                        autoPlay(true, mVideoPlay.getIsAutoPlay());
                    }
                }));
    }

    /**
     * 设置关闭状态
     */
    public void setStop() {
        // No method in this presenter resets mStop.
        mVideoView.mStop = true;
    }

    /**
     * 处理网络收到的byte数据
     */
    public void solveByteDataFromNet(int counter, byte[] buffer, int readLenth, int frameType, int encodeTimes, int playTimes, int videoType) {
        mVideoView.receiveByteData(counter, buffer, readLenth, frameType, encodeTimes, playTimes, videoType);
    }

    /**
     * 是否正在录制视频
     *
     * @return true=正在录制
     */
    public boolean isRecordingVideo() {
        return mVideoView.mIsRecordingVideo;
    }

    /**
     * 停止录像
     */
    public OperateResult stopRecordVideo() {
        // The timer is cancelled and dropped because a cancelled java.util.Timer cannot schedule
        // again; showRecordTime then builds a new one. mTime is reset, so getRecordTime returns 0
        // after a stop, and the recording flag is cleared even when stopRecord returns a nonzero
        // code.
        mVideoPlay.getRecordTimeTv().setVisibility(View.INVISIBLE);
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        mTime = 0;
        OperateResult result = new OperateResult();
        int reasonCode = NetApi.getInstance().stopRecord();
        result.isSuccess = reasonCode==0;
        result.reasonCode = reasonCode;
        mVideoView.mIsRecordingVideo = false;
        return result;
    }

    /**
     * 拍照
     */
    public OperateResult doRecordImage() {
        return mVideoView.doRecordImage();
    }

    /**
     * 录像
     */
    public OperateResult doRecordVideo() {
        OperateResult obj = mVideoView.doRecordVideo();
        // The on-screen timer starts only when the view reports that recording began.
        if (obj.isSuccess) {
            showRecordTime();
        }
        return obj;
    }

    private Timer mTimer;
    /**
     * Elapsed recording seconds, incremented on the Timer thread and read on the main thread.
     */
    private long mTime = 0;

    private void showRecordTime() {
        mVideoPlay.getRecordTimeTv().setVisibility(View.VISIBLE);
        mTime = 0;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first run has no delay, so the count reads 1 at once and n+1 after n seconds; the
        // text update is posted to the view's handler because this runs on the Timer thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTime++;
                mVideoPlay.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlay.getRecordTimeTv().setText(TimeUtils.getTimeTotalLenthString(mTime));
                    }
                });
            }
        }, 0, 1000);
    }

    public long getRecordTime() {
        return mTime;
    }

    /**
     * Last foot status from solveRobotMoveStatus; setRunDirection compares against it to skip
     * redrawing a turn already shown.
     */
    private int previousAction = 0;
    /**
     * Drag origin: raw screen coordinates for one finger, but view coordinates of the first
     * pointer once a second finger is down.
     */
    private float downX = 0f;
    private float downY = 0f;
    private float secDownX = 0f;//第二个手指的按下坐标
    private float secDownY = 0f;//第二个手指的按下坐标

    /**
     * Maps a foot status to a controller animation: 0 and 5 share animation 0, 1 is backward, and
     * 3 and 4 are turns drawn only when the previous status differs. Other values, 2 included,
     * change nothing. Example: statuses 3, 3, 4 redraw on the first 3 and on the 4 only.
     */
    private void setRunDirection(int action) {
        switch (action) {
            case 0://直走
            case 5://不动
                updateAnimation(0);
                break;
            case 1://后退
                updateAnimation(1);
                break;
            case 3://左转
                if (previousAction == 3) {
                    return;
                }
                updateAnimation(3);
                break;
            case 4://右转
                if (previousAction == 4) {
                    return;
                }
                updateAnimation(4);
                break;
        }
    }

    /**
     * Builds a mask of blocked sides: 1 left, 2 front, 4 right, each set when its sensor state is
     * 2. Example: left and front at 2 give 3, and adding right gives 7. Alarm slots are 0 left, 1
     * front, 2 right. A front fall or low obstacle forces bit 2 and front alarm 2 even with a
     * clear front infrared, so the final setDirection call replaces the first.
     */
    private void setRunAvoidView(RobotStatus status) {
        int direction = 0;
        switch (status.getForwardState(status.forwardIr)) {
            case 2:
                direction = 2;
                break;
        }
        switch (status.getState(status.leftIr)) {
            case 2:
                direction = direction | 1;
                break;
        }
        switch (status.getState(status.rightIr)) {
            case 2:
                direction = direction | 4;
                break;
        }
        mVideoPlay.getRobotControllView().getmAvoidView().setDirection(direction);
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(0, status.getState(status.leftIr));
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(1, status.getForwardState(status.forwardIr));
        mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(2, status.getState(status.rightIr));
        if (status.isObsFrontFall() || status.isObsFrontLow()) {//前方有台阶状态 前侧红外都触发了
            direction = direction | 2;
            mVideoPlay.getRobotControllView().getmAvoidView().setAlarmType(1, 2);
        }
        mVideoPlay.getRobotControllView().getmAvoidView().setDirection(direction);
    }

    private void updateAnimation(int direction) {
        LogUtils.e(null, "isplaying=" + mVideoPlay.isVideoPlaying());
        // The avoid view is shown only while video is playing.
        if (!mVideoPlay.isVideoPlaying()) {
            mVideoPlay.getRobotControllView().getmAvoidView().setVisibility(View.INVISIBLE);
        } else {
            mVideoPlay.getRobotControllView().getmAvoidView().setVisibility(View.VISIBLE);
        }
        mVideoPlay.getRobotControllView().setDirection(direction);
    }

    public void solveRobotMoveStatus(JniResponse response) {
        if (response.getResult() != 0) {//结果出错则不处理
            return;
        }
        if (response.getObj() == null || !(response.getObj() instanceof RobotStatus)) {
            return;
        }
        RobotStatus status = (RobotStatus) response.getObj();
        // setRunDirection must run before previousAction is overwritten, since it compares against
        // the old status.
        int footStatus = status.getFoot_status();
        setRunDirection(footStatus);
        previousAction = footStatus;
        setRunAvoidView(status);
    }

    /**
     * 切换横屏底部菜单Fragment
     */
    public void switchLandMenuFragment(int from, int to) {//确保只有face、voice、hand三个对象
        LogUtils.e(null, "from=" + from + "，to=" + to);
        // Tapping the current menu again toggles the panel: if it is gone it is shown with that
        // button highlighted, and if it is visible it is hidden with all buttons off.
        if (from == to && mVideoPlay.getLandCmdLayout().getVisibility() == View.GONE) {
            mVideoPlay.getLandCmdLayout().setVisibility(View.VISIBLE);
            setCmdBtnImage(to == FACE_CMD_MENU_INDEX, to == VOICE_CMD_MENU_INDEX, to == HAND_CMD_MENU_INDEX);
            return;//点击切换
        } else if (from == to && mVideoPlay.getLandCmdLayout().getVisibility() == View.VISIBLE) {
            mVideoPlay.getLandCmdLayout().setVisibility(View.GONE);
            setCmdBtnImage(false, false, false);
            return;//隐藏相关视图
        }
        // The old fragment is hidden unless from is DEFAULT_MENU_INDEX, and the new one is added
        // into land_cmd_layout the first time and only shown after that. Example: from -1 to 1
        // adds fragment 1 and hides nothing, and a later switch from 1 to 0 hides 1 and adds 0.
        // Both indexes must be valid positions in the fragment array.
        setCmdBtnImage(to == FACE_CMD_MENU_INDEX, to == VOICE_CMD_MENU_INDEX, to == HAND_CMD_MENU_INDEX);
        mVideoPlay.setLandMenuIndex(to);
        LogUtils.e(null, "to=" + to);
        Fragment[] menuFragments = mVideoPlay.getLandMenuFragment();
        FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        if (!menuFragments[to].isAdded()) {//没有添加到FragmentManager则直接添加
            if (from != DEFAULT_MENU_INDEX) {
                ft.hide(menuFragments[from]);
            }
            ft.add(R.id.land_cmd_layout, menuFragments[to]).show(menuFragments[to]);
        } else {//已添加到FragmentManager则直接显示
            if (from != DEFAULT_MENU_INDEX) {
                ft.hide(menuFragments[from]);
            }
            ft.show(menuFragments[to]);
        }
        ft.commit();
        mVideoPlay.getLandCmdLayout().setVisibility(View.VISIBLE);
    }

    private void setCmdBtnImage(boolean face, boolean voice, boolean hand) {
        mVideoPlay.getFaceCmdBtn().setImageResource(face ? R.mipmap.land_eye_moji_on : R.mipmap.land_eye_moji_off);
        mVideoPlay.getVoiceCmdBtn().setImageResource(voice ? R.mipmap.land_eye_voice_on : R.mipmap.land_eye_voice_off);
        mVideoPlay.getHandCmdBtn().setImageResource(hand ? R.mipmap.land_eye_hand_on : R.mipmap.land_eye_hand_off);
    }

    /**
     * 处理SurfaceView的点击
     */
    public void clickSurfaceView() {
        // Closing the panel also cancels movement and any pending command through
        // setmIsRunning(false).
        if (mVideoPlay.getLandCmdLayout().getVisibility() == View.VISIBLE) {
            setmIsRunning(false);
            mVideoPlay.getLandCmdLayout().setVisibility(View.GONE);
            setCmdBtnImage(false, false, false);
        }
    }

    /**
     * 初始化横屏头部布局
     */
    private void initLandScapeHead() {
        FragmentTransaction ft = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        HeadCmdFragment fragment = new HeadCmdFragment();
        fragment.setLandScapeMode(true);
        fragment.setCallBack(mVideoPlay.getCallBack());
        // A newly created fragment is not yet added, so the add branch runs, placing it in
        // land_head_layout under the tag "landheadtag".
        if (!fragment.isAdded()) {
            ft.add(R.id.land_head_layout, fragment, "landheadtag").show(fragment);
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    /**
     * 设置是否执行方向移动指令
     *
     * @param running false=停止执行
     */
    public void setmIsRunning(boolean running) {
        this.mIsRunning = running;
        // Stopping also discards a command waiting on a head reset, so the resetHead callback
        // returns without sending it.
        if (!running) {
            mPendingCmd = 0;
        }
    }

    /**
     * 机器人是否在执行方向移动
     * mIsRunning = true 机器人执行方向移动
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private String getCmdZnContent(int cmd) {
        String zhCn = "";
        switch (cmd) {
            case VELDEVEL_CMD_MOVE_LEFT:
                zhCn = mContext.getString(R.string.turn_left);
                break;
            case VELDEVEL_CMD_MOVE_RIGHT:
                zhCn = mContext.getString(R.string.turn_right);
                break;
            case VELDEVEL_CMD_MOVE_UP:
                zhCn = mContext.getString(R.string.go_straight);
                break;
            case VELDEVEL_CMD_MOVE_DOWN:
                zhCn = mContext.getString(R.string.back_off);
                break;
            case VELDEVEL_CMD_MOVE_STOP:
                zhCn = mContext.getString(R.string.go_stop);
                break;
        }
        return zhCn;
    }

    public void stopCmdRunning() {
        // Unlike setmIsRunning(false), this keeps mPendingCmd, so a command waiting on a head
        // reset can still start afterwards.
        this.mIsRunning = false;//停止循环指令
    }

    public void sendCmdToRobot(final int cmd) {
        // Set before the device check, so a stop clears the flag and ends any running loop even
        // when no device is known.
        mIsRunning = VELDEVEL_CMD_MOVE_STOP != cmd;
        if (mVideoPlay.getCallBack() == null || mVideoPlay.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mVideoPlay.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        final RobotCmd robotCmd = new RobotCmd();
        robotCmd.setMoveCmd(cmd);
        robotCmd.setBodyPart(VELDEVEL_CMD_TYPE_FOOT);
        robotCmd.setDevUid(mVideoPlay.getCallBack().getDeviceInfo().getUid());
        robotCmd.setSendType(mVideoPlay.getCallBack().getCmdVersion() == 1 ? 1 : 0);
        robotCmd.setSpeed(4);//动作执行速度
        robotCmd.setCompanyId(RobotMainActivity.mCompanyId);
        robotCmd.setCompanyMode(1);
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int result = 0;
                        // A stop is sent once with a fresh sequence number and is not recorded in
                        // the SeqManager map.
                        if (cmd == VELDEVEL_CMD_MOVE_STOP) {//停止指令
                            result = NetApi.getInstance().onRobotMove(robotCmd, AndroidUtil.getSEQ());
                        } else {//执行移动指令 -> 出错时停止移动
                            // The move is resent while mIsRunning stays true, at most once per 400
                            // ms; between sends the loop keeps re-checking the time. Example: held
                            // for one second with no recent send, it sends at about 0, 401 and 802
                            // ms. Each sequence number is mapped to the command's localized text.
                            // A nonzero code ends the loop and is shown; clearing mIsRunning ends
                            // it with 0 if nothing failed.
                            while (mIsRunning) {
                                if (Math.abs(System.currentTimeMillis() - mExecuteTime) <= 400) {//屏蔽400毫秒内指令
                                    continue;
                                }
                                mExecuteTime = System.currentTimeMillis();
                                long seq = AndroidUtil.getSEQ();
                                SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent(cmd));
                                result = NetApi.getInstance().onRobotMove(robotCmd, seq);
                                if (result != 0) {//根据错误码判断是否继续循环操作
                                    break;
                                }
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        if (result != 0) {
                            mVideoPlay.show(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * 重置头部位置
     *
     * @param cmd 头部重置后发送的底盘指令
     */
    public void resetHead(final int cmd) {
        // Move commands are ignored while a move runs or while the same command already waits; a
        // stop skips this check. Example: a right drag calls this on every move event, but only
        // the first starts a head reset until the finger lifts or the direction changes.
        if ((mIsRunning || mPendingCmd == cmd) && cmd != VELDEVEL_CMD_MOVE_STOP) {//有执行事件
            Log.e("heccp", "已经在跑");
            return;
        }
        if (mVideoPlay.getCallBack() == null || mVideoPlay.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mVideoPlay.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        // Stored before the request, so repeated move events with the same command are rejected by
        // the check above.
        mPendingCmd = cmd;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        RobotCmd robotCmd = new RobotCmd();
                        robotCmd.setBodyPart(HeadCmdPresenter.VELDEVEL_CMD_TYPE_HEAD);
                        robotCmd.setMoveCmd(HeadCmdPresenter.VELDEVEL_CMD_HEAD_RESET);
                        robotCmd.setDevUid(mVideoPlay.getCallBack().getDeviceInfo().getUid());
                        robotCmd.setSendType(mVideoPlay.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                        robotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                        robotCmd.setCompanyMode(1);
                        long seq = AndroidUtil.getSEQ();
                        // The reset's sequence number is kept in SeqManager.mHeadResetSeq.
                        SeqManager.getInstance().mHeadResetSeq = seq;
                        return NetApi.getInstance().onRobotMove(robotCmd, seq);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Lifting the finger, a change of direction or a setmIsRunning(false) call
                        // clears or replaces mPendingCmd while the reset is in flight, and the
                        // chassis command is then dropped. Otherwise it follows whatever code the
                        // head reset returned.
                        if (mPendingCmd != cmd) {//已取消或被新指令替换
                            return;
                        }
                        mPendingCmd = 0;
                        sendCmdToRobot(cmd);
                    }
                }));
    }

    /**
     * 触摸屏幕
     */
    public boolean touchSurfaceView(MotionEvent event) {
        boolean ismulTouch = true;//第一个手指按下是否继续处理
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e("heccp", "down  count=" + event.getPointerCount());
                ismulTouch = onFirstTouchDown(event);
                // A refused first touch returns false so the caller sees the touch was not taken.
                if (!ismulTouch) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            // Any finger lifting ends the gesture: arrows hidden, a pending move cancelled, and a
            // stop sent only when a move loop is running.
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.e(null, "松开");
                mVideoPlay.showLandFootDirection(View.GONE, View.GONE, View.GONE);
                mPendingCmd = 0;//取消等待中的移动指令
                if (isRunning()) {
                    sendCmdToRobot(VELDEVEL_CMD_MOVE_STOP);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Two fingers use view coordinates of both pointers, matching the points saved by
                // onSecondTouchDown.
                if (event.getPointerCount() == 2) {//双指滑动 记录坐标->立刻刷新状态(会顿)
                    caculateUpDirectionMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                } else if (event.getPointerCount() == 1) {//拿到当前的移动指
                    // && binds tighter than ||, so this means moving right of the last point after
                    // a left drag, or left of it after a right drag. Example: a left drag last
                    // accepted at x=400 then moves to 410, which records (400, y) as the turning
                    // point. At 440 that point is 40 px away, beyond 30, so the origin becomes 400
                    // and caculateMove measures from the turn, not the first touch.
                    if (mDirection == MOVE_LEFT && event.getRawX() > mTempX || mDirection == MOVE_RIGHT && event.getRawX() < mTempX) {//方向已经发现变化 判断变化阈值 若在阈值内 则采用新的点作为起点 否则以大分离点作为起点
                        if (mDeviderMoveX == 0 && mDeviderMoveY == 0) {//判断是否有缓存点 没有则记录
                            mDeviderMoveX = mTempX;
                            mDeviderMoveY = mTempY;
                        } else {
                            double distance = Math.sqrt(Math.abs(mDeviderMoveX - event.getRawX()) * Math.abs(mDeviderMoveX - event.getRawX()) + Math.abs(mDeviderMoveY - event.getRawY()) * Math.abs(mDeviderMoveY - event.getRawY()));
                            if (distance > 30) {//判断阈值-> 重新赋值downX,downY
                                LogUtils.e(null, "方向相反达到阈值");
                                downX = mDeviderMoveX;
                                downY = mDeviderMoveY;
                            }
                        }
                    } else {//缓存点需要清空
                        // Any move that is not a reversal drops the turning point, so only a
                        // continuing reversal can move the origin.
                        mDeviderMoveX = mDeviderMoveY = 0;
                    }
                    caculateMove(downX, downY, event.getRawX(), event.getRawY());//单指滑动
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("heccp", "pointerdown  count=" + event.getPointerCount());
                if (event.getPointerCount() == 2) {
                    onSecondTouchDown(event);
                }
                break;
        }
        return true;
    }

    /**
     * 当第二根手指触碰时
     */
    private void onSecondTouchDown(MotionEvent event) {
        // Any one-finger move stops, and the first finger's origin switches from raw to view
        // coordinates to match two-finger tracking.
        setmIsRunning(false);//暂停执行方向指令
        downX = event.getX(0);//真正滑动时用getX 区域位置用getRawX
        downY = event.getY(0);
        secDownX = event.getX(1);
        secDownY = event.getY(1);
        LogUtils.e(null, "两个手指按下 downX=" + downX + "，downY=" + downY + "，secDownX=" + secDownX + "，secDownY=" + secDownY);
    }

    /**
     * 第一个触碰点
     *
     * @return false=不继续处理本次触摸
     */
    private boolean onFirstTouchDown(MotionEvent event) {
        Log.e("heccp", "第一个手指按下" + event.getRawX() + "，" + event.getRawY() + " count=" + event.getPointerCount());
        // While the landscape panel is open, a touch only closes it.
        if (mVideoPlay.getLandCmdLayout().getVisibility() == View.VISIBLE) {//横屏情况下，底部视图有显示则按点击按钮逻辑处理
            clickSurfaceView();//关闭视图
            setmIsRunning(false);//停止运行指令
            return false;//视图消失，移动停止
        }
        if (!mVideoPlay.isLandScape()) {//不是横屏 不继续处理
            setmIsRunning(false);
            return false;
        }
        // A new gesture starts with a fresh origin, no direction and no turning point.
        downX = event.getRawX();//真正滑动时用getX 区域位置用getRawX
        downY = event.getRawY();
        mDirection = 0;//方向重0开始 设置重置值
        mDeviderMoveX = 0f;
        mDeviderMoveY = 0f;
        return true;
    }

    /**
     * 向上移动判断
     */
    private void caculateUpDirectionMove(float x1, float y1, float x2, float y2) {
        //判断两边滑动距离远近
        if (!moveCheck(downX, downY, x1, y1, false) || !moveCheck(secDownX, secDownY, x2, y2, false)) {//判断有效性 不处理
            // Each finger must travel the minimum distance within MAX_ANGLE of vertical; a failing
            // moveCheck has already stopped movement and hidden the arrows.
            return;
        }
        //判断是否在向上滑动
        if (y1 < downY && y2 < secDownY) {//向上 处理
            // Only both fingers moving up (smaller y) shows the forward arrow and requests a
            // forward move.
            mVideoPlay.showLandFootDirection(View.GONE, View.GONE, View.VISIBLE);
            resetHead(VELDEVEL_CMD_MOVE_UP);
        }
    }

    /**
     * 根据坐标判断是左移还是右移
     */
    private void caculateMove(float x1, float y1, float x2, float y2) {
        //判断滑动距离远近
        if (!moveCheck(x1, y1, x2, y2, true)) {//判断有效性 不处理
            // A failing moveCheck has already stopped movement and hidden the arrows.
            return;
        }
        if (x2 > x1) {//向右移动
            mTempX = x2;
            mTempY = y2;
            // Stopping first clears mIsRunning and mPendingCmd, so resetHead accepts the new
            // direction instead of rejecting it as already running. Equal x values select neither
            // branch.
            if (mDirection != MOVE_RIGHT) {
                setmIsRunning(false);
            }
            mDirection = MOVE_RIGHT;
            mVideoPlay.showLandFootDirection(View.GONE, View.VISIBLE, View.GONE);
            resetHead(VELDEVEL_CMD_MOVE_RIGHT);
        } else if (x2 < x1) {//向左移动
            mTempX = x2;
            mTempY = y2;
            if (mDirection != MOVE_LEFT) {
                setmIsRunning(false);
            }
            mDirection = MOVE_LEFT;
            mVideoPlay.showLandFootDirection(View.VISIBLE, View.GONE, View.GONE);
            resetHead(VELDEVEL_CMD_MOVE_LEFT);
        }
    }

    //判断移动距离与角度
    private boolean moveCheck(float x1, float y1, float x2, float y2, boolean isHorizontal) {
        float py = Math.abs(y2 - y1);
        float px = Math.abs(x2 - x1);
        double distance = Math.sqrt(px * px + py * py);
        // A drag shorter than MIN_DISTANCE dp, in pixels, stops movement, hides the arrows and
        // skips the angle test.
        if (distance < ScreenUtil.dip2px(MIN_DISTANCE)) {//低于最小移动距离 停止移动指令 不做角度判断
            Log.e("heccp", "偏移距离太小 =" + distance);
            setmIsRunning(false);
            mVideoPlay.showLandFootDirection(View.GONE, View.GONE, View.GONE);
            return false;
        }
        // The angle is measured from the intended axis: from horizontal for one-finger drags, from
        // vertical for two-finger drags. Example: px 300 and py 100 give a distance of about 316.2
        // and asin(0.316) of about 18.4 degrees, which passes. py 200 gives about 33.7 degrees and
        // is rejected.
        double degree = Math.toDegrees(Math.asin(isHorizontal ? py / distance : px / distance));
        if (degree > MAX_ANGLE) {//大于最大偏移角度
            Log.e("heccp", "偏移角度太大 =" + degree);
            setmIsRunning(false);
            mVideoPlay.showLandFootDirection(View.GONE, View.GONE, View.GONE);
            return false;
        } else {
            Log.e("heccp", "偏移量 distance=" + distance + "，degree=" + degree);
        }
        return true;
    }

    /**
     * 设置镜像
     */
    public void setMirrorMode() {
        // Flips the view's current mirror setting on each call.
        mVideoView.setMirrorMode(!mVideoView.isMirrorMode());
    }
}
