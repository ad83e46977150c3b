/*
 * Plays back an alarm video for one device. initData binds QHService, reads the device id and file
 * list from the arguments, shows a dialog and asks the presenter to download the first file. A
 * local download-response broadcast then calls doInit on the presenter. Video bytes from the
 * service go through receiveVideoData to the presenter, and player callbacks post their view
 * changes through a static handler. The lifecycle methods start, pause and stop playback.
 * onDestroy unregisters the receiver, removes the service listener and unbinds the service.
 */
package com.veldevel.sanlink.app.main.message.alarm.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.view.TimelineLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmVideoFragment extends BaseFragment implements View.OnClickListener, IAlarmVideoView, QHService.VideoDataUpdateListener, VideoStateListener {

    private static final String TAG = "AlarmVideoFragment";
    /**
     * Static, so one handler serves every instance; each posted Runnable captures its own
     * fragment, so it reaches that fragment's views and presenter.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private AlarmVideoPresenter mPresenter;

    private ImageButton mCaptuteBtn;
    private SurfaceView mSurfaceView;
    private Calendar mCurrentTime = Calendar.getInstance();
    private ImageButton mPlayBtn;
    private ImageButton mSlienceBtn;
    private TimelineLayout mTimeLayout;
    private RelativeLayout mVideoAlarmPage;


    //当前是否播放完毕
    private boolean mIsPlayComplete;
    /**
     * Read from the "dev_id" argument and returned as the robot id; it stays 0 when the fragment
     * has no arguments.
     */
    private int mDevId;
    private List<AlarmFileInfo> mList;

    /**
     * Builds the arguments initData reads. The list must be an ArrayList of Parcelable elements,
     * because it is cast before it is stored; any other List type throws ClassCastException.
     */
    public static Bundle getNewBundle(int devId, List<AlarmFileInfo> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_id", devId);
        bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        return bundle;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_alarm_video, container, false);
        mVideoAlarmPage = (RelativeLayout) view.findViewById(R.id.video_alarm_page);

        mSurfaceView = (SurfaceView) view.findViewById(R.id.video_surface);
        mCaptuteBtn = (ImageButton) view.findViewById(R.id.capture_btn);
        mPlayBtn = (ImageButton) view.findViewById(R.id.play_btn);
        mSlienceBtn = (ImageButton) view.findViewById(R.id.slience_btn);
        mTimeLayout = (TimelineLayout) view.findViewById(R.id.playback_timebar_control);
        return view;
    }

    @Override
    protected void initListener() {
        mCaptuteBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSlienceBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // mAlarmVideoReceiver checks the same action string before it initialises the presenter.
        intentFilter.addAction(String.valueOf("com.qhcloud.qlink.file.download.response"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAlarmVideoReceiver, intentFilter);
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // The presenter is created before the service is bound, because service data goes to
        // receiveVideoData, which forwards it to the presenter.
        mPresenter = new AlarmVideoPresenter(this, getContext());
        mPresenter.setVideoStateListener(this);
        final Activity activity = getActivity();
        if (null != activity) {
            Intent intent = new Intent(activity, QHService.class);
            activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevId = bundle.getInt("dev_id");


            ArrayList<AlarmFileInfo> list = bundle.getParcelableArrayList("list");
            // With no files a message is shown and nothing is downloaded; mList stays null, but
            // the service stays bound.
            if(list==null||list.size()==0){
                showMsg(getResources().getString(R.string.not_alarm_video));
                return;
            }
            mList = bundle.getParcelableArrayList("list");

        }
        if(mList==null||mList.isEmpty()){
            return;
        }
        // Only the first file is played, and the dialog shown here is dismissed through
        // closeDialog.
        AlarmFileInfo alarmFileInfo = mList.get(0);
        showDialog();
        mPresenter.downloadRec(alarmFileInfo);
    }




    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void showVideoPage() {
        mVideoAlarmPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_btn:
                mPresenter.doCapture();
                break;
            case R.id.play_btn:
                mPresenter.switchPlayState();
                break;
            case R.id.slience_btn:
                mPresenter.switchSlience();
                break;
            default:
                break;
        }
    }

    @Override
    public int getRobotId() {
        return mDevId;
    }

    @Override
    public ImageButton getCaptureBtn() {
        return mCaptuteBtn;
    }

    @Override
    public ImageButton getPlayBtn() {
        return mPlayBtn;
    }

    @Override
    public ImageButton getSlienceBtn() {
        return mSlienceBtn;
    }

    @Override
    public SurfaceView getSurface() {
        return mSurfaceView;
    }

    @Override
    public TimelineLayout getTimeLayout() {
        return mTimeLayout;
    }

    @Override
    public Calendar getCurrentTime() {
        return mCurrentTime;
    }



    @Override
    public void onVideoStart() {
        mIsPlayComplete = false;
        // The completion flag is set at once, but the view changes are posted to the handler
        // instead of being made inside the callback.
        INTERAL_HANDLER.post(new Runnable() {

            @Override
            public void run() {
                // A transparent background uncovers the surface while playing, and the screen is
                // kept on.
                mSurfaceView.setBackgroundResource(R.color.colorTransparent);
                if (!mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(true);
                }
                mPresenter.switchPlayBtnImage();
            }
        });
    }



    @Override
    public void onVideoEnd() {
        mIsPlayComplete = true;
        INTERAL_HANDLER.post(new Runnable() {

            @Override
            public void run() {
                // A black background covers the surface once playback ends, and keep-screen-on is
                // released; onPause applies the same black.
                mSurfaceView.setBackgroundResource(R.color.colorBlack);
                if (mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(false);
                }
                mPresenter.switchPlayBtnImage();
            }
        });
    }



    private static class InteralHandler extends Handler {

    }


    @Override
    public void onCaptureFinish(final boolean isSuccess) {
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                ToastUtil.show(activity, isSuccess ? getString(R.string.capture_success) : getString(R.string.capture_fail));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment is paused.
        mPresenter.pausePlayBack();
        mSurfaceView.setBackgroundResource(R.color.colorBlack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setup in turn: the receiver, then playback, then the service's data listener,
        // then the binding. mQHService is null if the service never connected or has disconnected.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlarmVideoReceiver);
        mPresenter.stopRecordPlay();
        if (null != mQHService) {
            mQHService.removeVideoDataListener(this);
        }
        Activity activity = getActivity();
        if (null != activity) {
            activity.unbindService(mConnection);
        }

    }

    @Override
    public void onRecordCheck() {

    }

    @Override
    public void onVideoRestart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoPlayError() {

    }

    @Override
    public void receiveVideoData(int src, byte[] data, int flag, int info1, int info2, int info3, int info4) {
        // The raw data and its flag and info values are passed on unchanged.
        mPresenter.receiveByteData(src, data, flag, info1, info2, info3, info4);
    }

    private long mLastUpdateTime = 0;

    @Override
    public void onPlayPosition(final int sec) {
        // Lets at most one timeline update through per second. For example, after an update at
        // 5000 ms a call at 5400 is dropped and one at 6000 goes through. mLastUpdateTime starts
        // at 0, so the first call always passes, and Math.abs keeps the gap positive if the clock
        // moves backwards.
        if (Math.abs(System.currentTimeMillis() - mLastUpdateTime) < 1000) {
            return;
        }
        mLastUpdateTime = System.currentTimeMillis();
        INTERAL_HANDLER.post(new Runnable() {

            @Override
            public void run() {
                mPresenter.updateTimeLayout(sec);
            }
        });
    }


    @Override
    public boolean isPlayComplete() {
        return mIsPlayComplete;
    }

    @Override
    public void setPlayComplete(boolean isComplete) {
        mIsPlayComplete = isComplete;
    }


	@Override
	public void closeDialog() {
		dismissDialog();
	}

    private BroadcastReceiver mAlarmVideoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any download response with this action starts presenter initialisation, whatever
            // file it concerns.
            if (String.valueOf("com.qhcloud.qlink.file.download.response").equals(action)) {
                mPresenter.doInit();
            }
        }
    };
    private QHService mQHService;

    @Override
    public void onStart() {
        super.onStart();
        // The play thread starts on each onStart and setStop runs on each onStop, so the two pair
        // up across visibility changes.
        mPresenter.startPlayThread();
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once bound, the fragment registers as the video data listener so the service sends
            // its bytes to receiveVideoData.
            mQHService = ((QHService.VideoBinder) service).getQhService();
            mQHService.setVideoDataUpdateListener(AlarmVideoFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared, so onDestroy then skips removing the listener.
            mQHService = null;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.setStop();
    }



}
