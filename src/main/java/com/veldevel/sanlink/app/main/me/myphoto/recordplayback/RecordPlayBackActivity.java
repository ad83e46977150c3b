/*
 * Plays back a recorded item. The activity binds QHService to receive video data chunks, forwards
 * each chunk unchanged to RecordPlayBackPresenter, and turns the player callbacks into view
 * changes queued through postUi. The presenter is created in initData and driven by the lifecycle:
 * onStart starts its play thread, onPause pauses, onStop calls setStop, and onDestroy stops
 * playback, detaches from the service, unbinds and drops this instance's queued posts. Button
 * clicks map one to one onto presenter actions.
 */
package com.veldevel.sanlink.app.main.me.myphoto.recordplayback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.entity.ScreenShot;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.view.TimelineLayout;

import java.util.Calendar;

public class RecordPlayBackActivity extends BaseActivity implements View.OnClickListener, IRecordPlayBackView , QHService.VideoDataUpdateListener , VideoStateListener {
    /**
     * A single Handler shared by all instances. Posts carry the posting instance as token, and
     * onDestroy removes only the posts queued by that instance.
     */
    public final static InteralHandler INTERAL_HANDLER = new InteralHandler();
    private ImageButton mCaptuteBtn;
    private ImageButton mPlayBtn;
    private ImageButton mSlienceBtn;
    //视频显示控件
    private SurfaceView mSurfaceView;
    private TimelineLayout mTimeLayout;
    //当前时间
    private Calendar mCurrentTime;
    //录像回放Presenter
    private RecordPlayBackPresenter mPresenter;
    //基本信息
    private ScreenShot mRecordInfo;
    //本地Service服务
    private QHService mService;
    /**
     * Set false on video start and true on video end, and also writable through setPlayComplete.
     */
    private boolean mIsPlayComplete;

    //上次更新播放进度的时间
    private long mLastUpdateTime = 0;

    /**
     * On connect, registers this activity for video data; the reference is cleared on disconnect
     * so that onDestroy skips removing the listener.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast expects QHService to return its VideoBinder; no data arrives before this
            // registration.
            mService = ((QHService.VideoBinder)iBinder).getQhService();
            mService.setVideoDataUpdateListener(RecordPlayBackActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    public RecordPlayBackActivity() {
        // Created once, so getCurrentTime always hands out this same Calendar instance.
        this.mCurrentTime = Calendar.getInstance();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_record_playback);
        this.mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        this.mCaptuteBtn = (ImageButton) findViewById(R.id.capture_btn);
        this.mPlayBtn = (ImageButton) findViewById(R.id.play_btn);
        this.mSlienceBtn = (ImageButton) findViewById(R.id.slience_btn);
        this.mTimeLayout =(TimelineLayout) findViewById(R.id.playback_timebar_control);
    }

    @Override
    protected void initListener() {
        this.mCaptuteBtn.setOnClickListener(this);
        this.mPlayBtn.setOnClickListener(this);
        this.mSlienceBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //启动后台服务，获取远程数据
        Intent intent = new Intent(RecordPlayBackActivity.this, QHService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running; it is paired with
        // unbindService in onDestroy.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // The lifecycle methods below call mPresenter without a null check, so this relies on
        // initData running before onStart.
        mPresenter = new RecordPlayBackPresenter(this,this);
        // Hands over the launching Intent, which carries the record as the "video_record"
        // Parcelable.
        mPresenter.doInit(getIntent());
        mPresenter.setVideoStateListener(this);
    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    public void setRecordInfo(ScreenShot record) {
        this.mRecordInfo = record;
    }

    @Override
    public ScreenShot getRecordInfo() {
        return this.mRecordInfo;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.capture_btn:
                //截图
                this.mPresenter.doCapture();
                break;
            case R.id.play_btn:
                //播放、暂停
                this.mPresenter.switchPlayState();
                break;
            case R.id.slience_btn:
                //静音
                this.mPresenter.switchSlience();
                break;
        }
    }

    @Override
    public ImageButton getCaptureBtn() {
        return this.mCaptuteBtn;
    }

    @Override
    public ImageButton getPlayBtn() {
        return this.mPlayBtn;
    }

    @Override
    public ImageButton getSlienceBtn() {
        return this.mSlienceBtn;
    }

    @Override
    public SurfaceView getSurface() {
        return this.mSurfaceView;
    }

    @Override
    public TimelineLayout getTimeLayout() {
        return this.mTimeLayout;
    }


    @Override
    public Calendar getCurrentTime() {
        return this.mCurrentTime;
    }

    @Override
    public void onRecordCheck() {
    }

    @Override
    public void onVideoStart(){
        mIsPlayComplete = false;
        // The flag changes at once, while the view updates are queued: the pause icon is shown,
        // the surface background becomes transparent, and the screen is kept on during playback.
        postUi(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setImageResource(R.drawable.bg_recordplay_pausebtn_selector);
                mSurfaceView.setBackgroundResource(R.color.colorTransparent);
                if(!mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(true);
                }
            }
        });
    }

    @Override
    public void onVideoEnd() {
        mIsPlayComplete = true;
        // Reverses onVideoStart: the play icon comes back and the surface stops keeping the screen
        // on.
        postUi(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setImageResource(R.drawable.bg_recordplay_playbtn_selector);
                if(mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(false);
                }
            }
        });
    }

    @Override
    public void onCaptureFinish(final boolean isSuccess) {
        postUi(new Runnable() {
            @Override
            public void run() {
                // Chooses the success or failure string from the presenter's capture result.
                show(isSuccess ? getString(R.string.capture_success) : getString(R.string.capture_fail));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mPresenter.pausePlayBack();
    }

    @Override
    protected void onDestroy() {
        // Order: stop playback, detach the data listener, unbind, and then drop queued UI work.
        super.onDestroy();
        this.mPresenter.stopRecordPlay();
        // mService is null if the service disconnected or never connected.
        if(mService != null){
            mService.removeVideoDataListener(this);
        }
        unbindService(mConnection);
        // Drops this instance's queued UI updates so they do not touch views after destruction.
        INTERAL_HANDLER.removeCallbacksAndMessages(this);
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoRestart() {
    }

    @Override
    public void onVideoPlayError() {

    }
    @Override
    public void receiveVideoData(int id, byte[] data, int offset, int length, int frameID, int sliceID, int sliceTotal) {
        // Called by the service for each chunk; every argument is passed to the presenter
        // unchanged.
        mPresenter.receiveByteData(id,data,offset,length,frameID,sliceID,sliceTotal);
    }

    @Override
    public void onPlayPosition(final int sec) {
        //1秒执行一次
        if (Math.abs(System.currentTimeMillis() - this.mLastUpdateTime) < 1000) {
            return;
        }
        this.mLastUpdateTime = System.currentTimeMillis();
        postUi(new Runnable() {
            @Override
            public void run() {
                mPresenter.updateTimeLayout(sec);
            }
        });
    }

    @Override
    public boolean isPlayComplete() {
        return this.mIsPlayComplete;
    }

    @Override
    public void setPlayComplete(boolean isPlayEnd) {
        this.mIsPlayComplete = isPlayEnd;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, paired with setStop in onStop.
        mPresenter.startPlayThread();;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.setStop();
    }

    private void postUi(Runnable r) {
        // Posts for the current uptime, which runs as soon as the queue allows, and tags the post
        // with this activity as token so that onDestroy can remove it.
        INTERAL_HANDLER.postAtTime(r, this, SystemClock.uptimeMillis());
    }

    /**
     * 自定义内部Handler
     */
    private static class InteralHandler extends Handler{

    }
}
