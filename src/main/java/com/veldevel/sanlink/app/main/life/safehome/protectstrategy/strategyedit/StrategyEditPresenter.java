/*
 * Backs a screen that shows a device's live video and lets the user edit either an intrusion area
 * (four points) or a boundary-crossing line (two points plus a direction). doInit reads the
 * intent, binds the video view and asks the device for its stored shape. Commands go out through
 * NetApi on an io thread, and replies come back through solveStrategyModeParam, matched by
 * sequence number, which fills the edit view or substitutes a default shape. Video open and close
 * run off the main thread and share two busy flags under one lock, so only one of them runs at a
 * time. Saving checks the drawn points, sends them, and on a confirmed result returns RESULT_OK
 * with the mode type and finishes the activity.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit;

import io.reactivex.Flowable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.view.RuQinStrategyEditView;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.DefenceCrossBoundaryBean;
import com.veldevel.sanlink.entity.DefenceIntrudeBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.VideoPlayView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StrategyEditPresenter extends BasePresenter {
    /**
     * Set while a video open is in flight; tested and set together with mIsClosing under the lock
     * object, so an open and a close never overlap.
     */
    private boolean mIsOpening = false;
    private boolean mIsClosing = false;
    private IStrategyEditView mStrategyEdit;
    /**
     * Screen width captured once at construction; isYueJieSetSuccess uses a sixth of it as the
     * minimum line length.
     */
    private int mScreenWidth = 0;
    private UserInfo mDeviceInfo;
    private VideoPlayView mVideoView;
    /**
     * Mode string from the intent; only "type_ruqin" selects intrusion mode, and any other
     * non-empty value selects boundary-crossing mode.
     */
    private String mCurrentType;
    /**
     * Device command types for reading and writing the two shapes; each is paired with the
     * matching SEQ value when sent.
     */
    private static final int TYPE_GET_RUQIN_PATH = 1050684;
    private static final int TYPE_GET_YUEJIE_PATH = 1050686;
    private static final int TYPE_SET_RUQIN_PARAM = 1050685;
    private static final int TYPE_SET_YUEJIE_PARAM = 1050687;
    /**
     * Sequence numbers sent with each command; solveStrategyModeParam compares a reply's seq
     * against them, in this order, to pick its handler.
     */
    public static final long SEQ_GET_RUQIN_PATH = (AndroidUtil.getSEQ()+900000L);
    public static final long SEQ_GET_YUEJIE_PATH = (AndroidUtil.getSEQ()+900000L);
    public static final long SEQ_SET_YUEJIE_PARAM = (AndroidUtil.getSEQ()+900000L);
    public static final long SEQ_SET_RUQIN_PARAM = (AndroidUtil.getSEQ()+900000L);

    /**
     * Lock for the check-and-set of mIsOpening and mIsClosing in beginPlayVideo and doStopPlay.
     */
    private Object object=new Object();
    /**
     * The video view is built here but has no device or surface until doInit runs initVideoView.
     */
    public StrategyEditPresenter(Context context, IStrategyEditView strategyEdit) {
        super(context);
        this.mStrategyEdit = strategyEdit;
        mVideoView = new VideoPlayView(context);
        mScreenWidth = ScreenUtil.getWidth();

    }

    /**
     * 初始化
     */
    public void doInit(Intent intent){
        // If the intent lacks the device or the mode, nothing else is set up and mDeviceInfo stays
        // null, so later calls that read it need a successful doInit first.
        if (readIntent(intent)){
            initVideoView();
            initModeParam();
        }
    }

    /**
     * Starts the view's playback thread; frames arrive separately through solveByteDataFromNet.
     */
    public void startPlayThread(){
        mVideoView.startPlayThread();
    }

    /**
     * 读取上个页面传入的数据
     */
    private boolean readIntent(Intent intent) {
        // Needs a Parcelable UserInfo under "deviceinfo" and a non-empty "strategytype"; either
        // missing makes this return false.
        Bundle bundle=intent.getExtras();
        if (bundle==null) return false;
        Parcelable parcelable=bundle.getParcelable("deviceinfo");
        mCurrentType=bundle.getString("strategytype");
        if (parcelable != null && parcelable instanceof UserInfo && !TextUtils.isEmpty(mCurrentType)) {
            mDeviceInfo = (UserInfo) parcelable;
        }else{
            return false;
        }
        LogUtils.e(null,"mCurrentType="+mCurrentType+"，mDeviceInfo="+mDeviceInfo.toString());
        // The title and mode are pushed to the view only after both extras are confirmed present.
        mStrategyEdit.setTitle(mDeviceInfo.getNickname());
        mStrategyEdit.setRuQinMode(isRuQinMode());
        return true;
    }

    public boolean isOpening(){
        return mIsOpening;
    }
    /**
     * 是否是入侵检测模式
     */
    public boolean isRuQinMode(){
        return "type_ruqin".equals(mCurrentType);
    }

    /**
     * 初始化视频View
     */
    private void initVideoView(){
        // Binds the video view to the device uid, the current user and the screen's surface;
        // beginPlayVideo and stopPlay rely on these.
        mVideoView.mDeviceId=mDeviceInfo.getUid();
        mVideoView.mUserId = CommonUtil.getUid(mContext);
        mVideoView.mSurfaceView = mStrategyEdit.getSurfaceView();
    }

    /**
     * 初始化模式参数
     */
    private void initModeParam() {
        // The dialog stays up until a reply reaches isResultError or the send itself fails below.
        mStrategyEdit.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {
                        // The read request carries an empty JSON object as its parameters; only
                        // the type and uid select what is read.
                        Map<String,Object> map =new HashMap<>();
                        String params=new JSONObject(map).toString();
                        Settings settings=new Settings();
                        settings.setParams(params);
                        settings.setUid(mDeviceInfo.getUid());
                        settings.setType(isRuQinMode()?TYPE_GET_RUQIN_PATH:TYPE_GET_YUEJIE_PATH);
                        // The return value only says whether the command was sent; the stored
                        // shape arrives later through solveStrategyModeParam with this seq.
                        int ret = NetApi.getInstance().onSendSettingCMD(settings,isRuQinMode()?SEQ_GET_RUQIN_PATH:SEQ_GET_YUEJIE_PATH);
                        return ret;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero send result means no reply will come, so the dialog is closed
                        // here and the error text is shown.
                        if (integer!=0){
                            mStrategyEdit.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(isRuQinMode()?R.string.query_intrude_path_error:R.string.query_cross_path_error)
                                    +"："+ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));
    }
    /**
     * 开始播放视频
     */
    public void beginPlayVideo() {
        LogUtils.e(null,"==========beginPlayVideo");
        // Any pending delayed callbacks on the view are dropped before a new open starts.
        mStrategyEdit.removeDelayCallBacks();
        // If an open or a close is already running, the call returns without touching the UI;
        // otherwise the open flag is claimed under the lock.
        synchronized (object) {
            if (mIsOpening || mIsClosing) {
                LogUtils.e(null,"正在执行打开或关闭操作，无法再次打开");
                return;
            }
            mIsOpening = true;
        }
        // The loading animation is shown on the calling thread before the io work starts.
        onLoadingAnimation();
        // read on the main thread: the first use of RobotMainActivity makes its static handler,
        // which needs this thread's looper
        final int companyId = RobotMainActivity.mCompanyId;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, VideoHandle>() {
                    @Override
                    public VideoHandle apply(Integer o) throws Exception {
                        // A handle from an earlier open whose reason code is 0 is closed first, so
                        // the device gets no second stream on top of it.
                        if (null != mVideoView.mVideoHandle) {
                            if (mVideoView.mVideoHandle.getReasonCode() == 0) {
                                NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
                            }
                        }
                        mVideoView.mIsVideoOpen = false;
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setChannel(0);
                        videoInfo.setType(1);
                        videoInfo.setStreamContents(1);
                        videoInfo.setDev_id(mDeviceInfo.getUid());
                        videoInfo.setCompanyId(companyId);
                        videoInfo.setCompanyMode(1);
                        // Opens channel 0 of the device with the fixed stream settings above and
                        // stores the handle on the view, where doStopPlay later reads it.
                        mVideoView.mVideoHandle = NetApi.getInstance().onOpenVideo(videoInfo);
                        LogUtils.e(null,"mVideoView.mVideoHandle="+(mVideoView.mVideoHandle==null?null:mVideoView.mVideoHandle.toString()));
                        // A null handle is replaced by one with reason code Integer.MIN_VALUE, so
                        // the subscriber always gets a value and takes the error branch.
                        if (null == mVideoView.mVideoHandle) {
                            mVideoView.mVideoHandle = new VideoHandle();
                            mVideoView.mVideoHandle.setReasonCode(Integer.MIN_VALUE);
                        }
                        return mVideoView.mVideoHandle;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VideoHandle>() {
                    @Override
                    public void accept(VideoHandle videoHandle) throws Exception {
                        // The open flag is cleared on the main thread before the lifecycle check,
                        // so a later open is possible even when the screen has gone.
                        mIsOpening = false;
                        // If the screen is paused or finishing, isDestory has already stopped
                        // playback and no view is touched.
                        if (isDestory()) return;
                        // Success needs reason code 0 and a type other than Integer.MIN_VALUE; the
                        // surface is then made visible and kept on.
                        if (videoHandle.getReasonCode() == 0 && videoHandle.getType() != Integer.MIN_VALUE) {
                            if (mVideoView.mSurfaceView.getVisibility() == View.INVISIBLE) {
                                mVideoView.mSurfaceView.setVisibility(View.VISIBLE);
                            }
                            if (!mVideoView.mSurfaceView.getKeepScreenOn()) {
                                mVideoView.mSurfaceView.setKeepScreenOn(true);
                            }
                        } else {
                            // A type of Integer.MIN_VALUE is passed on as Integer.MIN_VALUE, which
                            // onLoadErrorAnimation shows as empty text; otherwise the device's
                            // reason code is shown.
                            openVideoError(videoHandle.getType() != Integer.MIN_VALUE ?
                                    videoHandle.getReasonCode() : Integer.MIN_VALUE);
                        }
                    }
                }));
    }
    /**
     * Returns true when the view is gone or paused, or the activity is finishing or destroyed, and
     * in that case also stops any opened video; errors while stopping are only printed.
     */
    private boolean isDestory(){
        if (null == mStrategyEdit || mStrategyEdit.isPaused() || null == mContext || ((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
            try {
                if (null != mVideoView && null != mVideoView.mVideoHandle) {
                    // The stop flag is raised before the asynchronous close in stopPlay is queued.
                    setStop();
                    stopPlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    /**
     * 开启视频发生错误
     *
     * @param errorCode 错误码
     */
    private void openVideoError(int errorCode) {
        // Shows the error state, then lets the view schedule its wait/retry handling.
        onLoadErrorAnimation(errorCode);
        mStrategyEdit.waitForLoading();
    }
    /**
     * 开启视频过程动画
     */
    public void onLoadingAnimation() {
        // The loading image's drawable is cast to AnimationDrawable below, so bg_video_loading
        // must be an animation drawable or the cast throws.
        mStrategyEdit.getSurfaceView().setBackgroundResource(R.color.colorWhite);
        mStrategyEdit.getLoadingLayout().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingImage().setImageResource(R.drawable.bg_video_loading);
        mStrategyEdit.getLoadingImage().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setTextSize(13);
        mStrategyEdit.getLoadingText().setText(mContext.getString(R.string.connecting));
        mStrategyEdit.getLoadingImage().clearAnimation();
        ((AnimationDrawable) mStrategyEdit.getLoadingImage().getDrawable()).start();
    }

    /**
     * 开启视频出错显示动画
     * @param errorCode 错误码，Integer.MIN_VALUE时不显示错误信息
     */
    public void onLoadErrorAnimation(int errorCode) {
        // Hides the spinner image but keeps the layout and text visible, and enlarges the text
        // from 13 to 17.
        mStrategyEdit.getLoadingLayout().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingText().setVisibility(View.VISIBLE);
        mStrategyEdit.getLoadingImage().setVisibility(View.GONE);
        // For example a code of -3 shows the manager's message for -3, while Integer.MIN_VALUE
        // clears the text.
        String text =  errorCode==Integer.MIN_VALUE?"":ErrorMsgManager.getString(mContext, errorCode);
        mStrategyEdit.getLoadingText().setText(text);
        mStrategyEdit.getLoadingText().setTextSize(17);
    }

    /**
     * 处理数据回调
     */
    public void solveByteDataFromNet(int byteArray, byte[] data, int timestamp, int frameLen, int width, int heigh, int type) {
        // Passes each raw audio/video frame from the network callback straight to the video view.
        mVideoView.receiveByteData(byteArray, data, timestamp, frameLen, width, heigh, type);
    }

    public void setVideoStateListener(VideoStateListener listener){
        mVideoView.mListener = listener;
    }
    /**
     * Only raises the view's stop flag; closing the stream is done by stopPlay.
     */
    public void setStop(){
        mVideoView.mStop = true;
    }


    /**
     * 停止视频播放
     */
    public void stopPlay() {
        // The close runs on an io thread, and only a result of 0 turns off keep-screen-on on the
        // main thread.
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {
                        return doStopPlay();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Result -1 covers a busy lock, no open handle, or a close that returned
                        // -1, and in each of these the screen is left as it is.
                        if (integer==0){
                            if (null != mVideoView.mSurfaceView) {
                                if (mVideoView.mSurfaceView.getKeepScreenOn()) {
                                    mVideoView.mSurfaceView.setKeepScreenOn(false);
                                }
                            }
                        }
                    }
                }));
    }

    private int doStopPlay(){
        // Returns -1 at once if an open or close is running; otherwise the close flag is claimed,
        // and it is released at the end of this method.
        synchronized (object){
            if (mIsOpening || mIsClosing) {
                LogUtils.e(null,"正在执行打开或关闭操作，无法再次关闭");
                return -1;
            }
            mIsClosing=true;
        }
        int result = -1;
        // The close call is made only for a handle whose reason code is 0; a failed or synthetic
        // handle is left for the next open to overwrite.
        if (null != mVideoView.mVideoHandle && mVideoView.mVideoHandle.getReasonCode() == 0) {
            result = NetApi.getInstance().onCloseVideo(mVideoView.mVideoHandle.getHandle());
            LogUtils.e(null,"==========close stopPlay result="+result+" handle="+mVideoView.mVideoHandle.getHandle());
        }
        try {
            // A file held open by the view is closed and dropped; an IOException here is printed
            // and does not stop the rest of the cleanup.
            if (null != mVideoView.mRandomAccessFile) {
                mVideoView.mRandomAccessFile.close();
                mVideoView.mRandomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The handle is cleared only when a close call was made and did not return -1, so
        // beginPlayVideo can still see it otherwise.
        if (result != -1) {
            mVideoView.mVideoHandle = null;
        }
        // Marks the view closed and empties its buffered audio and video frames regardless of the
        // close result.
        mVideoView.mIsVideoOpen = false;
        mVideoView.mAudioList.clear();
        mVideoView.mVideoList.clear();
        mIsClosing = false;
        return result;
    }


    /**
     * 编辑路线监听
     */
    public void touchEditView(MotionEvent event){
        // Only down, move and up are forwarded to the intrusion edit view; any other action is
        // ignored.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mStrategyEdit.getRuQinEditView().onDown(event.getX(),event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mStrategyEdit.getRuQinEditView().onUp();
                break;
            case MotionEvent.ACTION_MOVE:
                mStrategyEdit.getRuQinEditView().onMove(event.getX(),event.getY());
                break;
        }
    }

    /**
     * 请求结果回调
     */
    public void solveStrategyModeParam(JniResponse netData){
        // Replies whose seq matches none of the four constants are ignored.
        if (netData.getSeq()==SEQ_GET_RUQIN_PATH) {
            solveRuQinGetParam(netData);
        }else if (netData.getSeq()==SEQ_GET_YUEJIE_PATH){
            solveYueJieGetparam(netData);
        }else if (netData.getSeq()==SEQ_SET_RUQIN_PARAM){
            solveRuQinSetParam(netData);
        }else if (netData.getSeq()==SEQ_SET_YUEJIE_PARAM){
            solveYueJieSetParam(netData);
        }
    }

    private void solveRuQinSetParam(JniResponse netData) {
        // On success a toast is shown and the activity finishes with RESULT_OK and "type" set to
        // the mode, so the caller knows which shape changed.
        if (isResultError(netData,true))return;
        ToastUtil.show(mContext,mContext.getString(R.string.set_account_info_success));
        Intent intent = new Intent();
        intent.putExtra("type", "type_ruqin");
        ((Activity)mContext).setResult(Activity.RESULT_OK,intent);
        ((Activity)mContext).finish();
    }
    private void solveYueJieSetParam(JniResponse netData) {
        if (isResultError(netData,true))return;
        ToastUtil.show(mContext,mContext.getString(R.string.set_account_info_success));
        Intent intent = new Intent();
        intent.putExtra("type", "type_yuejie");
        ((Activity)mContext).setResult(Activity.RESULT_OK,intent);
        ((Activity)mContext).finish();
    }

    /**
     * 获取入侵检测模式参数回调
     */
    private void solveRuQinGetParam(JniResponse netData) {
        // A failed read leaves the edit view without a path; isResultError has already shown the
        // error.
        if (isResultError(netData,false))return;
        String params = ((SettingParams) netData.getObj()).getParams();
        try {
            DefenceIntrudeBean bean=new Gson().fromJson(params,DefenceIntrudeBean.class);
            // Gson returns null for empty input, so an object parsed from "{}" is used instead,
            // which the check below then sees as having no usable shape.
            if (bean==null) bean=new Gson().fromJson("{}",DefenceIntrudeBean.class);
            // When the stored area collapses to a line or point, a centered rectangle in percent
            // of the screen is used instead.
            if (isOnePoint(bean)){
                int width=ScreenUtil.getWidth();
                int height=ScreenUtil.getHeight();
                // With an unknown screen size the method returns before setModePath, so the view
                // gets no path.
                if (width==0||height==0)return;
                // Coordinates are percentages: with width 1080, 1080/4 is 270 and 270/1080*100
                // gives 25, and the 3/4 corners give 75. The integer division comes first, so
                // width 1081 gives about 24.98.
                bean.setLeft_top_x(width/4/(float)width*100);
                bean.setLeft_top_y(height/4/(float)height*100);
                bean.setRight_top_x(width*3/4/(float)width*100);
                bean.setRight_top_y(height/4/(float)height*100);
                bean.setRight_bottom_x(width*3/4/(float)width*100);
                bean.setRight_bottom_y(height*3/4/(float)height*100);
                bean.setLeft_bottom_x(width/4/(float)width*100);
                bean.setLeft_bottom_y(height*3/4/(float)height*100);
            }
            mStrategyEdit.setModePath(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 参数是否无效（入侵区域各点的x坐标都相同或y坐标都相同，越界线的起点和终点相同）
     * @param target DefenceIntrudeBean或DefenceCrossBoundaryBean
     */
    private boolean isOnePoint(Object  target){
        // A null shape counts as unusable.
        if (target==null)return true;
        if (target instanceof DefenceIntrudeBean){
            DefenceIntrudeBean bean= (DefenceIntrudeBean) target;
            // An intrusion area is unusable when all four x values are equal or all four y values
            // are equal, since it then has no area.
            if ((bean.getLeft_top_x()==bean.getRight_top_x()&&bean.getLeft_top_x()==bean.getRight_bottom_x()&&bean.getLeft_top_x()==bean.getLeft_bottom_x())||
                    (bean.getLeft_top_y()==bean.getRight_top_y()&&bean.getLeft_top_y()==bean.getRight_bottom_y()&&bean.getLeft_top_y()==bean.getLeft_bottom_y())){
                return true;
            }else{
                return false;
            }
        }else{
            // Any target that is not a DefenceIntrudeBean is cast to DefenceCrossBoundaryBean; a
            // line is unusable when its start and end coincide.
            DefenceCrossBoundaryBean bean= (DefenceCrossBoundaryBean) target;
            if (bean.getStart_x()==bean.getEnd_x()&&bean.getEnd_y()==bean.getStart_y()){
                return true;
            }else{
                return false;
            }
        }
    }
    /**
     * 获取越界检测模式参数回调
     */
    private void solveYueJieGetparam(JniResponse netData) {
        // Mirrors solveRuQinGetParam but for the crossing line and its direction.
        if (isResultError(netData,false))return;
        String params = ((SettingParams) netData.getObj()).getParams();
        try {
            DefenceCrossBoundaryBean bean=new Gson().fromJson(params,DefenceCrossBoundaryBean.class);
            if (bean==null) bean=new Gson().fromJson("{}",DefenceCrossBoundaryBean.class);
            // The default is a vertical line at mid-width; with height 1920 it runs from
            // 320/1920*100, about 16.67, to 1600/1920*100, about 83.33 percent.
            if (isOnePoint(bean)){
                int width=ScreenUtil.getWidth();
                int height=ScreenUtil.getHeight();
                if (width==0||height==0)return;
                bean.setStart_x(width/2/(float)width*100);
                bean.setStart_y(height*1/6/(float)height*100);
                bean.setEnd_x(width/2/(float)width*100);
                bean.setEnd_y(height*5/6/(float)height*100);
            }
            mStrategyEdit.setModePath(bean);
            // A stored type of 0 is shown as direction mode 3; any other type is passed through
            // unchanged.
            mStrategyEdit.setCurrentDirectionMode(bean.getType()==0?3:bean.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口回调是否出错
     * @return true错误，false没有错误
     */
    private boolean isResultError(JniResponse netData,boolean isSet) {
        // Every reply closes the loading dialog first, whether it succeeded or not.
        mStrategyEdit.dismissDialog();
        // A non-zero result, a missing payload or a payload that is not SettingParams is an error
        // for both reads and writes.
        if (netData .getResult()!= 0 || netData.getObj() == null || !(netData.getObj() instanceof SettingParams)) {
            // The message is chosen by mode and then by operation: intrusion picks set or query
            // intrude, crossing picks set or query cross.
            ToastUtil.show(mContext, mContext.getString(isRuQinMode()?isSet? R.string.set_intrude_path_error:R.string.query_intrude_path_error:isSet? R.string.set_cross_path_error:R.string.query_cross_path_error)
                    +"："+ErrorMsgManager.getString(mContext, netData.getResult()));
            return true;
        }
        // A write also needs the device's own JSON to report result 1; optInt yields 0 when the
        // key is absent, so that case is shown as a failure.
        if (isSet){
            String params = ((SettingParams) netData.getObj()).getParams();
            try {
                JSONObject jsonObject=new JSONObject(params);
                int result=jsonObject.optInt("result");
                if (result!=1){
                    ToastUtil.show(mContext, mContext.getString(isRuQinMode()? R.string.set_intrude_path_error:R.string.set_cross_path_error)
                            +"："+ErrorMsgManager.getString(mContext, result));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 设置入侵或越界检测的线路
     */
    public void setModeParam() {
        // Checks are done on the main thread before the dialog appears: intrusion needs at least
        // four points, crossing is checked by isYueJieSetSuccess.
        if (isRuQinMode()) {
            List<RuQinStrategyEditView.DataPoint> pointFs=mStrategyEdit.getRuQinEditView().getPointList();
            LogUtils.e(null,"ruqin setpath param pointFs.size="+(pointFs==null?0:pointFs.size()));
            if (pointFs==null||pointFs.size()<4){
                ToastUtil.show(mContext,mContext.getString(R.string.must_four_point));
                return;
            }
        }else{
            if (!isYueJieSetSuccess())return;
        }
        // As with the read, the dialog stays up until the reply reaches isResultError or the send
        // fails.
        mStrategyEdit.showDialog();
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {
                        // The enabled flag is set to 1 on the bean held by the edit view itself
                        // before it is serialized, so the change stays in that bean.
                        if (isRuQinMode()) {
                            mStrategyEdit.getRuQinEditView().getPointBean().setInvasion_enabled(1);
                        } else {
                            mStrategyEdit.getYueJieSetting().getPathBean().setBroder_enabled(1);
                        }
                        // The whole bean from the active editor is sent as the JSON parameter
                        // string.
                        String params = new Gson().toJson(isRuQinMode() ? (Object) mStrategyEdit.getRuQinEditView().getPointBean() : (Object) mStrategyEdit.getYueJieSetting().getPathBean());
                        Settings settings = new Settings();
                        settings.setParams(params);
                        settings.setUid(mDeviceInfo.getUid());
                        settings.setType(isRuQinMode() ? TYPE_SET_RUQIN_PARAM : TYPE_SET_YUEJIE_PARAM);
                        // The reply is routed by this seq to solveRuQinSetParam or
                        // solveYueJieSetParam.
                        int result = NetApi.getInstance().onSendSettingCMD(settings,isRuQinMode()?SEQ_SET_RUQIN_PARAM:SEQ_SET_YUEJIE_PARAM);
                        return result;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a failed send is handled here; a device-side failure is reported
                        // later by isResultError.
                        if (integer!=0){
                            mStrategyEdit.dismissDialog();
                            ToastUtil.show(mContext, mContext.getString(isRuQinMode()?R.string.set_intrude_path_error:R.string.set_cross_path_error)
                                    +"："+ErrorMsgManager.getString(mContext, integer));
                        }
                    }
                }));

    }


    /**
     * Validates the crossing line in three steps, showing a toast and returning false at the first
     * one that fails.
     */
    private boolean isYueJieSetSuccess() {
        List<PointF> pointFs=mStrategyEdit
                .getYueJieSetting().getPathList();
        LogUtils.e(null,"yuejie setpath param pointFs.size="+(pointFs==null?0:pointFs.size()));
        // The line needs two points; only the first two in the list are measured below.
        if (pointFs==null||pointFs.size()<2){
            ToastUtil.show(mContext,mContext.getString(R.string.must_two_point));
            return false;
        }
        // A direction mode of -1 means none has been chosen yet.
        if (mStrategyEdit.getYueJieMode()==-1){
            ToastUtil.show(mContext,mContext.getString(R.string.please_set_cross_direction));
            return false;
        }
        // Measures the straight-line distance between the two points in pixels.
        float distanceX=Math.abs(pointFs.get(0).x-pointFs.get(1).x);
        float distanceY=Math.abs(pointFs.get(0).y-pointFs.get(1).y);
        double distance= Math.sqrt(distanceX*distanceX+distanceY*distanceY);
        // The line must be at least a sixth of the screen width: with width 1080 the minimum is
        // 180, so points (100,100) and (200,200), about 141.4 apart, are rejected.
        if (distance<mScreenWidth/6.0){//距离太短
            ToastUtil.show(mContext,mContext.getString(R.string.point_distance_too_short));
            return false;
        }
        return true;
    }
}
