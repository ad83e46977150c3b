/*
 * Screen for editing a defence strategy drawn over a live video preview, with the logic handed to
 * StrategyEditPresenter. Video frames arrive from the bound QHService through receiveVideoData and
 * go straight to the presenter. Strategy responses arrive as a local broadcast and also go to the
 * presenter. Depending on the presenter's mode, the screen shows either the RuQin drawing canvas
 * or the YueJie crossing editor. Two runnables on a shared static handler start the loading
 * animation and retry playback after delays. Each runnable checks the mIsPlaying and mIsPaused
 * flags so that it does nothing once video is running or the screen is in the background.
 */
package com.veldevel.sanlink.app.main.life.safehome.protectstrategy.strategyedit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.entity.DefenceCrossBoundaryBean;
import com.veldevel.sanlink.entity.DefenceIntrudeBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.CrossBoundarySettingView;
import com.veldevel.sanlink.view.RuQinStrategyEditView;

/**
 * 布防模式编辑
 *
 */

public class StrategyEditActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener,IStrategyEditView,QHService.VideoDataUpdateListener,VideoStateListener,RuQinStrategyEditView.onEditErrorListener{

    /**
     * Static, so one handler and its queue serve every instance of this activity; onDestroy
     * empties the whole queue.
     */
    public static final StrategyEditActivity.InternalHandler INTERNAL_HANDLER = new StrategyEditActivity.InternalHandler();

    /**
     * Set in onResume and onPause; the delayed runnables check it so they do nothing while the
     * screen is in the background.
     */
    private boolean mIsPaused = false;
    /**
     * Becomes true in onVideoStart and false only in onVideoPlayError; while true, both delayed
     * runnables return without acting.
     */
    private boolean mIsPlaying = false;

    private ImageView mCancelImage;
    private ImageView mSaveImage;
    private SurfaceView mVideoSurface;
    private Button mLeftBtn;
    private Button mRightBtn;
    private Button mBothBtn;

    private ImageView mLoadingAnim;
    private TextView mLoadingText;
    private LinearLayout mLoadingLayout;

    /**
     * Holds -1 until a direction is chosen, so getYueJieMode reports -1 before any direction
     * button is pressed.
     */
    private int mMode = -1;


    private LinearLayout mYueJieOperateLayout;
    private RuQinStrategyEditView mRuQinEditView;
    private CrossBoundarySettingView mYueJieSetting;

    private QHService mQHService;

    private StrategyEditPresenter mPresenter;

    //绑定服务成功监听
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQHService = ((QHService.VideoBinder) service).getQhService();
            // The listener is registered only once the binding completes, so no frames reach the
            // presenter before this point.
            mQHService.setVideoDataUpdateListener(StrategyEditActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mQHService = null;
        }
    };

    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable may fire after the activity is paused or finishing, so it checks first
            // and skips the animation in those cases.
            if(mIsPlaying || mIsPaused || isFinishing() || isDestroyed()){
                return;
            }
            mPresenter.onLoadingAnimation();
        }
    };

    private Runnable mPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            // Also skips when the presenter is already opening a stream, so a retry does not start
            // a second concurrent open.
            if(mIsPlaying || mPresenter.isOpening() || mIsPaused || isFinishing() || isDestroyed()){
                return;
            }
            mPresenter.beginPlayVideo();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_strategy_edit);
        mVideoSurface = (SurfaceView) findViewById(R.id.surface_view_id);
        mLoadingAnim = (ImageView) findViewById(R.id.loading_image);
        mLoadingText = (TextView) findViewById(R.id.loading_message);
        mLoadingLayout = (LinearLayout)findViewById(R.id.loading_layout);

        mYueJieOperateLayout = (LinearLayout)findViewById(R.id.yuejie_choose_layout);
        mCancelImage = (ImageView)findViewById(R.id.cancel_image_id);
        mSaveImage = (ImageView)findViewById(R.id.save_image_id);

        mLeftBtn = (Button)findViewById(R.id.left_btn);
        mRightBtn = (Button)findViewById(R.id.right_btn);
        mBothBtn = (Button)findViewById(R.id.both_btn);


        mRuQinEditView = (RuQinStrategyEditView)findViewById(R.id.canvas_view_id);
        mYueJieSetting = (CrossBoundarySettingView)findViewById(R.id.cross_setting);
    }

    @Override
    protected void initListener() {
        mCancelImage.setOnClickListener(this);
        mSaveImage.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mBothBtn.setOnClickListener(this);
        mRuQinEditView.setOnTouchListener(this);
        mRuQinEditView.setOnEditErrorListener(this);


    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter holds one action, String.valueOf(26), which mReceiver checks again before
        // handing the response on.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter must exist before the service binds, because onServiceConnected makes this
        // activity the frame listener and receiveVideoData forwards frames to mPresenter.
        mPresenter = new StrategyEditPresenter(this,this);
        mPresenter.doInit(getIntent());
        mPresenter.setVideoStateListener(this);
        Intent intent = new Intent(this, QHService.class);//启动Qh服务
        bindService(intent, mConnection, BIND_AUTO_CREATE);//绑定服务

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void setTitle(String title) {
        setTitleText(title);
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mVideoSurface;
    }

    @Override
    public LinearLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public ImageView getLoadingImage() {
        return mLoadingAnim;
    }

    @Override
    public void receiveVideoData(int videoType, byte[] buffer, int writeIndex, int bufferLength, int width, int height,
            int orientation) {
        mPresenter.solveByteDataFromNet(videoType,buffer,writeIndex,bufferLength,width,height,orientation);

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        // Playback starts here on every resume and stops in onPause, so the stream runs only while
        // the screen is in the foreground.
        mPresenter.beginPlayVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        mPresenter.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown reverses setup: the receiver and frame listener are removed before unbinding,
        // so no more frames or responses reach a presenter that is being closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mQHService !=  null) {
            mQHService.removeVideoDataListener(this);
        }
        unbindService(mConnection);//解绑录像服务
        mPresenter.setStop();
        mPresenter.stopPlay();
        mPresenter.close();

        // Passing null removes every pending runnable and message on the shared handler, so no
        // retry fires after destruction.
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);

        // Clears whichever editor is active, the same way the cancel button does.
        if(mPresenter.isRuQinMode()){
            mRuQinEditView.clearCanvas();
        }else {
            mYueJieSetting.reset();
        }
    }

    @Override
    public void onVideoStart() {
        mIsPlaying = true;
        // The view changes are posted to the handler instead of running directly in the caller;
        // the surface background turns transparent so the video shows through.
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mVideoSurface.setBackgroundResource(R.color.colorTransparent);
                mLoadingLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onRecordCheck() {

    }

    @Override
    public void onPlayPosition(int currentPosition) {

    }

    @Override
    public void onCaptureFinish(boolean success) {

    }

    @Override
    public void onVideoPlayError() {
        mIsPlaying = false;
        LogUtils.e(null, "======onVideoPlayError");
        //唤醒View线程显示加载布局,延时才显示等待提示
        INTERNAL_HANDLER.removeCallbacks(mLoadingRunnable);
        INTERNAL_HANDLER.post(mLoadingRunnable);
        INTERNAL_HANDLER.removeCallbacks(mPlayingRunnable);
        INTERNAL_HANDLER.postDelayed(mPlayingRunnable, 3000);

    }

    @Override
    public TextView getLoadingText() {
        return mLoadingText;
    }

    @Override
    public void waitForLoading() {
        //通知View线程正在等待Loading...
        INTERNAL_HANDLER.removeCallbacks(mLoadingRunnable);
        INTERNAL_HANDLER.postDelayed(mLoadingRunnable, 3000);

        INTERNAL_HANDLER.removeCallbacks(mPlayingRunnable);
        INTERNAL_HANDLER.postDelayed(mPlayingRunnable, 6000);
    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoRestart() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_image_id:
                // Cancel discards the unsaved edit in the active editor; save passes the current
                // edit to the presenter through setModeParam.
                if(mPresenter.isRuQinMode()){
                    mRuQinEditView.clearCanvas();
                }else {
                    mYueJieSetting.reset();
                }
                break;
            case R.id.save_image_id:
                mPresenter.setModeParam();
                break;
            case R.id.left_btn:
                // Each direction button records a usage statistic and then selects its mode.
                DataStatisticsUtil.writeFunctionToDB(15,3848,this);
                setCurrentDirectionMode(1);
                break;
            case R.id.right_btn:
                DataStatisticsUtil.writeFunctionToDB(15,3849,this);
                setCurrentDirectionMode(2);
                break;
            case R.id.both_btn:
                DataStatisticsUtil.writeFunctionToDB(15,3847,this);
                setCurrentDirectionMode(3);
                break;
        }
    }

    @Override
    public void setRuQinMode(boolean isRuQinMode) {
        // In RuQin mode the YueJie button row becomes INVISIBLE and keeps its layout space, while
        // the editor that is not in use becomes GONE.
        mYueJieOperateLayout.setVisibility(isRuQinMode ? View.INVISIBLE:View.VISIBLE);
        mRuQinEditView.setVisibility(isRuQinMode ? View.VISIBLE:View.GONE);
        mYueJieSetting.setVisibility(isRuQinMode ? View.GONE:View.VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning true consumes the event, so the canvas view's own onTouchEvent never runs and
        // all drawing goes through the presenter.
        switch (view.getId()) {
            case R.id.canvas_view_id:
                mPresenter.touchEditView(motionEvent);
                return true;

        }

        return true;
    }

    @Override
    public RuQinStrategyEditView getRuQinEditView() {
        return mRuQinEditView;
    }

    @Override
    public void showEditError(int resId) {
        // Callback from RuQinStrategyEditView; the error arrives as a string resource id and is
        // shown as a toast.
        ToastUtil.show(this,getString(resId));
    }

    @Override
    public void setModePath(Object modeTrack) {
        // The cast follows the presenter's mode: a DefenceIntrudeBean in RuQin mode, otherwise a
        // DefenceCrossBoundaryBean. Passing the other type throws ClassCastException.
        if(mPresenter.isRuQinMode()){
            mRuQinEditView.setPointList((DefenceIntrudeBean)modeTrack);
        }else {
            mYueJieSetting.setPathList((DefenceCrossBoundaryBean) modeTrack);
        }
    }

    @Override
    public CrossBoundarySettingView getYueJieSetting() {
        return mYueJieSetting;
    }

    // 1: left, 2: right, 3: both directions
    @Override
    public void setCurrentDirectionMode(int mode){
        // Stores the mode for getYueJieMode and updates all three buttons. For example, mode 2
        // gives only the right button white text and the pressed background, and the other two
        // return to the normal style.
        mMode = mode;
        mYueJieSetting.setMode(mode);
        mLeftBtn.setTextColor(getResources().getColor(mode == 1 ? R.color.white:R.color.color_333333));
        mRightBtn.setTextColor(getResources().getColor(mode == 2 ? R.color.white:R.color.color_333333));
        mBothBtn.setTextColor(getResources().getColor(mode == 3 ? R.color.white:R.color.color_333333));

        mLeftBtn.setBackgroundResource(mode == 1 ?
                R.drawable.shape_protect_strategy_save_press:R.drawable.shape_protect_strategy_save_normal);
        mRightBtn.setBackgroundResource(mode == 2 ?
                R.drawable.shape_protect_strategy_save_press:R.drawable.shape_protect_strategy_save_normal);
        mBothBtn.setBackgroundResource(mode == 3 ?
                R.drawable.shape_protect_strategy_save_press:R.drawable.shape_protect_strategy_save_normal);
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void removeDelayCallBacks() {
        // Cancels both pending runnables without touching anything else on the shared handler.
        INTERNAL_HANDLER.removeCallbacks(mLoadingRunnable);
        INTERNAL_HANDLER.removeCallbacks(mPlayingRunnable);
    }

    /**
     * Its constructor takes no Looper, so it uses the looper of the thread that loads this class.
     */
    private static class InternalHandler extends Handler {

        private InternalHandler() {

        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final JniResponse response = intent.getParcelableExtra("response");
            // Broadcasts without a JniResponse under "response" are ignored before the action is
            // checked.
            if (response == null) return;


            if (String.valueOf(26).equals(intent.getAction())) {

                mPresenter.solveStrategyModeParam(response);
            }
        }
    };

    @Override
    public int getYueJieMode() {
        return mMode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter's play thread starts in onStart and setStop is called in onStop, so the
        // thread's lifetime follows the visible period; onDestroy calls setStop again.
        mPresenter.startPlayThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.setStop();
    }
}
