/*
 * Runs one full-screen video or audio call with another user, lit and shown even over the lock
 * screen. Intent extras decide whether this side placed the call or is answering one, and initData
 * reads them, builds a LivePresenter and asks for camera and microphone permission before the
 * presenter starts or answers the call and a 40-second timeout is armed. While the screen is open,
 * local broadcasts carrying heartbeats, send results and incoming call messages drive the
 * presenter and the views, and a once-per-second task shows the elapsed time. Buttons refuse,
 * cancel or answer the call, and four head buttons send press and release commands through the
 * presenter. onDestroy undoes the global flag, floating window, notification, receiver and timers
 * set up along the way.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ChatMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.NewBitmapManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IVideoView so LivePresenter can read the peer uid, state and type and drive the
 * status text, the elapsed-time timer and the video layout.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, IVideoView {
    private static final String TAG = "VideoActivity";
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    /**
     * Set true when the user presses cancel or connect, and reported to the presenter through
     * isRead().
     */
    private boolean isRead = false;
    /**
     * Read from the intent; it also decides whether the landscape head controls are visible.
     */
    private boolean autoConnect = false;
    private LinearLayout land_head_layout;
    /**
     * Set true only by the cancel button; onStop then skips posting the ongoing-call notification.
     */
    private boolean isCosed = false;

    /**
     * STATE_REQUEST means this side placed the call; STATE_RESPONSE means it is answering an
     * invitation that arrives with json and seq extras.
     */
    public static final int STATE_REQUEST = 1;
    public static final int STATE_RESPONSE = 2;

    /**
     * Launches without extras, so a new instance reads uid 0 and finishes in initData.
     */
    public static void startActivity(Context context) {
        context.startActivity(getNewIntent(context));
    }

    public static Intent getNewIntent(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        // NEW_TASK is required by Android when the context starting the activity is not itself an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startActivity(Context context, int uid, int type, int companyId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("companyId", companyId);
        intent.putExtra("state", STATE_REQUEST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //直接拨号 true:自动接听。
    public static void startActivity(Context context, int uid, int type, int companyId, boolean autoConnect) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("companyId", companyId);
        // When true, the landscape head controls are shown from the start.
        intent.putExtra("autoConnect", autoConnect);
        intent.putExtra("state", STATE_REQUEST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Answering variant: json goes to the presenter's onCallResponse, and seq is kept in mSEQ to
     * compare with later end messages.
     */
    public static void startActivity(Context context, int uid, String json, int type, int companyId, long seq) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("json", json);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        intent.putExtra("companyId", companyId);
        intent.putExtra("state", STATE_RESPONSE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VideoManager.getInstance(this).hide();
        NotificationManager.dismissNotification(this, -1);
    }

    private FrameLayout mLayout;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mStateView;
    private TextView mDateView;
    private ImageView mCancelView;
    private ImageView mConnectView;
    private ImageView mRecordBottom;
    private ImageView mLandHeadUp;
    private ImageView mLandHeadLeft;
    private ImageView mLandHeadRight;
    private ImageView mLandHeadBottom;

    @Override
    protected void initView() {
        // Stops the chat connection timer and raises the global live-call flag, which onDestroy
        // lowers again.
        DataManager.getInstance(this).getChatNetManager().cancelTimer();
        Constant.IS_VIDEO_LIVE = true;
        Log.i(TAG, "initView");
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏、锁屏时显示并点亮屏幕
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        setContentView(R.layout.activity_video);

        mLayout = (FrameLayout) findViewById(R.id.video_layout);
        mAvatarView = (ImageView) findViewById(R.id.video_avatar_iv);
        mNameView = (TextView) findViewById(R.id.video_name_tv);
        mStateView = (TextView) findViewById(R.id.video_state_tv);
        mDateView = (TextView) findViewById(R.id.video_date_tv);
        mCancelView = (ImageView) findViewById(R.id.video_cancel_iv);
        mConnectView = (ImageView) findViewById(R.id.video_connect_iv);

        land_head_layout = (LinearLayout) findViewById(R.id.land_head_layout);
        mLandHeadUp = (ImageView) findViewById(R.id.land_up_head);
        mLandHeadLeft = (ImageView) findViewById(R.id.land_left_head);
        mLandHeadRight = (ImageView) findViewById(R.id.land_right_head);
        mLandHeadBottom = (ImageView) findViewById(R.id.land_bottom_head);
        mRecordBottom = (ImageView) findViewById(R.id.video_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCanCancelToast(false);

    }

    @Override
    protected void initListener() {
        mCancelView.setOnClickListener(this);
        mConnectView.setOnClickListener(this);
        // The record button may be absent from the layout, so it is null-checked here and in
        // initData.
        if (mRecordBottom!=null){
            mRecordBottom.setOnClickListener(this);
        }
        // The head buttons use touch rather than click listeners so that onTouch can send separate
        // press and release commands.
        mLandHeadUp.setOnTouchListener(this);
        mLandHeadLeft.setOnTouchListener(this);
        mLandHeadBottom.setOnTouchListener(this);
        mLandHeadRight.setOnTouchListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Actions "22" and "23" carry a JniResponse under the "response" extra: 22 reports the
        // result of a sent message and 23 delivers an incoming chat message.
        filter.addAction(String.valueOf(22));
        filter.addAction(String.valueOf(23));
        filter.addAction("com.qhcloud.video.heartbeat");
        filter.addAction("com.qhcloud.video.close");
        filter.addAction("com.qhcloud.video.show");
        filter.addAction("com.qhcloud.qlink.send.message.response");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoReceiver, filter);

    }


    /**
     * 广播监听监听音视频消息发送
     */
    private BroadcastReceiver mVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.video.heartbeat".equalsIgnoreCase(action)) {
                mPresenter.sendHeartBeat();
            } else if ("com.qhcloud.qlink.send.message.response".equals(action)) {
                int result = intent.getIntExtra("result", 0);
                // For these two result codes the error text is shown, and after 3 seconds a
                // message with what 100 and the code in arg1 is posted to the inherited handler.
                if (result == 103054 || result == 103055) {
                    showMsg(ErrorMsgManager.getString(VideoActivity.this, result));
                    Message message = handler.obtainMessage();
                    message.what = 100;
                    message.arg1 = result;
                    handler.sendMessageDelayed(message, 3 * 1000);
                }
            } else if ("com.qhcloud.video.close".equalsIgnoreCase(action)) {
                closeTalk();
            } else if ("com.qhcloud.video.show".equals(action)) {
                mPresenter.showVideo();
            } else {
                // Only actions 22 and 23 remain here, and both need the JniResponse; without it
                // the broadcast is dropped.
                JniResponse response = intent.getParcelableExtra("response");
                if (response == null) {
                    return;
                }
                if (String.valueOf(22).equals(action)) {//消息发送接口回调结果广播
                    mPresenter.msgResponse(response.getResult(), response.getSeq());
                } else if (String.valueOf(23).equals(action)) {
                    if (!(response.getObj() instanceof ChatMessage)) {
                        return;
                    }
                    ChatMessage msg = (ChatMessage) response.getObj();
                    if (msg == null) {
                        return;
                    }
                    // Only an answer, the current peer refusing or cancelling, or a close stops
                    // the timeout below. The Timer itself stays usable.
                    int sequence;
                    switch (msg.getType()) {
                        //结束：
                        case 10:
                        // Types 10 and 11 only rank the message's seq against mSEQ: with mSEQ 5, a
                        // seq of 7 gives -1, 5 gives 0 and 3 gives 1.
                        case 11:
                            long seq = msg.getSeq();
                            if (mSEQ < seq) {
                                sequence = -1;
                            } else if (mSEQ == seq) {
                                sequence = 0;
                            } else {
                                sequence = 1;
                            }
                            break;
                        case 12://响应或回复通话
                            // A message that onProcessed handled has already finished the screen,
                            // so nothing more is done.
                            if (onProcessed(msg)) {
                                return;}
                            // The peer answered, so the 40-second timeout must not close the call.
                            cancelTimeout();
                            mPresenter.startRender();
                            // Type 10 is video: the avatar, name and state are hidden so the video
                            // layout is left uncovered; audio calls keep them.
                            if (mType == 10) {
                                mAvatarView.setVisibility(View.GONE);
                                mNameView.setVisibility(View.GONE);
                                mStateView.setVisibility(View.GONE);
                            }
                            mStateView.setText(R.string.qh_talking);
                            mDateView.setVisibility(View.VISIBLE);
                            land_head_layout.setVisibility(autoConnect ? View.VISIBLE : View.GONE);//auto connect in landscape
                            break;
                        case 13: //对方拒绝
                            if (onProcessed(msg)) {
                                return;
                            }
                            if (mUid != msg.getFromId()) {//拒绝的不是当前通话对象
                                return;
                            }
                            cancelTimeout();
                            String reason = getString(R.string.qh_he_refuse);//对方拒绝通话！！
                            mPresenter.update(reason);
                            break;
                        case 14: //对方取消通话
                            if (onProcessed(msg)) {
                                return;
                            }
                            if (mUid != msg.getFromId()) {//取消的不是当前通话对象
                                return;
                            }
                            cancelTimeout();
                            String cancel = getString(R.string.qh_he_cancel);//对方取消通话！！
                            // mSecond above 0 means the call clock has ticked, so the elapsed time
                            // text is passed on; otherwise the cancel text is.
                            mPresenter.update((mSecond > 0 ? mDateView.getText().toString() : cancel));
                            break;
                        // Unlike 13 and 14, this case neither calls onProcessed nor checks the
                        // sender, so it ends the call whoever sent it.
                        case 15:
                            showMsg(R.string.qh_close_talking);
                            cancelTimeout();
                            String kickon = getString(R.string.qh_close_talking);//被踢下了
                            mPresenter.update(kickon);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The record button is shown only in debug builds.
        if (mRecordBottom!=null){
            mRecordBottom.setVisibility(AndroidUtil.isApkInDebug( this)?View.VISIBLE:View.GONE);
        }
        // Resets the flag that onStop reads, since the cancel button has not been pressed yet on
        // this screen.
        isCosed = false;
        Constant.IS_VIDEO_LIVE = true;
        VideoManager.getInstance(this).hide();
        NotificationManager.dismissNotification(this, -1);
        Intent intent = getIntent();
        // Missing extras read as 0, false or null; views used here must already be bound by
        // initView.
        mUid = intent.getIntExtra("uid", 0);
        mType = intent.getIntExtra("type", 0);
        mState = intent.getIntExtra("state", 0);
        mCompanyId = intent.getIntExtra("companyId", 0);
        mJson = intent.getStringExtra("json");
        mSEQ = intent.getLongExtra("seq", 0);
        autoConnect = intent.getBooleanExtra("autoConnect", false);
        land_head_layout.setVisibility(autoConnect ? View.VISIBLE : View.GONE);//auto connect in landscape
        // Without a valid peer uid the screen closes before mPresenter is created, so later code
        // that touches the presenter checks it for null.
        if (mUid <= 0) {
            finish();
            return;
        }
        // The caller gets an empty status and only the cancel button; the answering side sees an
        // invitation text chosen by type, 10 for video and any other type for audio, and logs a
        // statistics entry for it.
        if (mState == STATE_REQUEST) {
            setState("");
            mConnectView.setVisibility(View.GONE);
        } else {
            if (mType == 10) {
                setState(getString(R.string.qh_invite_you_for_video_chat));
                DataStatisticsUtil.writeFunctionToDB(8, 2052, this);
            } else {
                setState(getString(R.string.qh_invite_you_for_audio_chat));
                DataStatisticsUtil.writeFunctionToDB(8, 2051, this);
            }
            mCancelView.setVisibility(View.VISIBLE);
            mConnectView.setVisibility(View.VISIBLE);
        }
        mDateView.setVisibility(View.GONE);

        // The last argument is true only for the side that placed the call.
        mPresenter = new LivePresenter(this, this, mCompanyId, mState == STATE_REQUEST);
        // Runtime permissions exist from Android 6.0 (M); older versions grant them at install, so
        // the call is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA,
                    "android.permission.CAMERA", "android.permission.RECORD_AUDIO");//动态权限
        }else {
            requestCameraSuccess();
        }
    }

    @PermissionGrant(REQUEST_PERMISSION_CAMERA)
    public void requestCameraSuccess() {
        synchronized (this) {
            if (mState == STATE_REQUEST) {
                mPresenter.onCallRequest();
            } else {
                mPresenter.onCallResponse(mJson);
            }
            if (mTimerTimoutTask != null) {
                mTimeoutTimer.schedule(mTimerTimoutTask, 40 * 1000);
            }
        }
    }

    @PermissionDenied(REQUEST_PERMISSION_CAMERA)
    public void requestCameraFailed() {
       // On denial nothing is started and no timeout is armed; only a message is shown.
       showMsg(R.string.qh_no_camera_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to MPermissions, which reaches the annotated methods through
        // VideoActivity$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //这个类是切横竖屏的时候调用到的,我们可以根据真正的参数进行判断当前屏幕是横屏还是竖屏
        LogUtils.e(null, "横竖屏切换");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.e(null, "竖屏");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.e(null, "横屏");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop," + isFinishing());
        if (VideoManager.getInstance(this).checkAlertWindowsPermission()) {
            VideoManager.getInstance(this).show(mType);
        } else {
            showMsg(R.string.qh_no_alert_window_permission);
        }
        String title = mNameView.getText().toString();
        if (!isCosed) {
            String message = getResources().getString(R.string.qh_video_chatting);
            if (mType == 11) {
                message = getResources().getString(R.string.qh_audio_chatting);
            }
            NotificationManager.showVideoNotification(this, title, message);
        }
    }

    /**
     * Elapsed seconds, incremented on the UI thread by CountDownTask; above 0 it makes the end
     * text show the call duration instead of the cancel text.
     */
    private volatile int mSecond = 0;

    @Override
    public void onClick(View v) {
        // Cancel disables its button against repeat taps and stops the whole timeout Timer, so the
        // timeout can no longer fire or be rescheduled.
        switch (v.getId()) {
            case R.id.video_cancel_iv:
                isCosed = true;
                mCancelView.setEnabled(false);
                mTimeoutTimer.cancel();
                isRead = true;
                // The connect button is visible only on an unanswered incoming call, since the
                // caller hides it in initData and answering hides it below, so this branch refuses
                // and the other cancels a started call.
                if (mConnectView.isShown()) {
                    mPresenter.refuseConnect();
                    mPresenter.update(getString(R.string.qh_refuse));//自己拒绝了对方通呼叫话！！
                } else {
                    // 一旦开始通话了，点击取消结束通话向自己发信息：cancel取消
                    mPresenter.cancelConnect();
                    mPresenter.update((mSecond > 0 ? mDateView.getText().toString() : getString(R.string.qh_cancel)));//自行取消呼叫话
                }
                break;
            case R.id.video_connect_iv:
                // The answering side opens its local video before connecting; the caller skips
                // this.
                if (!mPresenter.isRequest()) {
                    mPresenter.openLocalVideo();
                }
                // Cancels the Timer itself rather than just the task, so no timeout can close the
                // answered call.
                mTimeoutTimer.cancel();
                mPresenter.startConnect();
                isRead = true;
                if (mType == 10) {
                    mAvatarView.setVisibility(View.GONE);
                    mNameView.setVisibility(View.GONE);
                    mStateView.setVisibility(View.GONE);
                }
                mStateView.setText(R.string.qh_talking);
                mConnectView.setVisibility(View.GONE);
                mDateView.setVisibility(View.VISIBLE);
                break;
            case R.id.video_record:
                mPresenter.startRecord();
                break;
        }
    }


    @Override
    public void onMessage(Message msg) {
        closeTalk();
    }

    /**
     * false:no processed     true:processed
     */
    private boolean onProcessed(ChatMessage msg) {
        if (msg.getFromId() == Constant.UID) {//你已拒绝该通话
            String processed = getString(R.string.qh_processed);
            mPresenter.update(processed);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Clearing the field makes repeated calls harmless and makes requestCameraSuccess skip
     * scheduling.
     */
    private void cancelTimeout() {
        if (mTimerTimoutTask != null) {
            mTimerTimoutTask.cancel();
            mTimerTimoutTask = null;
        }
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            onFailed(R.string.qh_not_empty);
            return;
        }
        // An account of exactly 32 characters locks the screen to landscape.
        if (userInfo.getAccount().length() ==32){
            //设置为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        String letter = userInfo.getLetter();
        // The tag is the cache key that onDestroy clears with CommonUtil.removeCache.
        mAvatarView.setTag(R.id.image_cache_key,VideoActivity.class.getName());
        // A letter containing that word selects a built-in icon for the user's type; otherwise the
        // avatar is loaded by uid and avatar id, with a default image as fallback.
        if (letter!=null && letter.contains("机器人")) {
            int icon = MatchUtil.getRobotIcon(userInfo.getType());
            NewBitmapManager.loadBitmap(this, icon, mAvatarView);
        }else {
            NewBitmapManager.loadBitmapForAvatar(this, userInfo.getUid(),userInfo.getAvatarId(),
                    R.mipmap.icon_default_avatar,mAvatarView);
        }
        String remark = userInfo.getRemark();
        String nickname = userInfo.getNickname();
        // A non-empty remark wins over the nickname.
        nickname = TextUtils.isEmpty(remark) ? nickname : remark;
        mNameView.setText(nickname);
    }

    @Override
    public int getRoomId() {
        // The room id is the peer's uid.
        return mUid;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setState(String state) {
        mStateView.setText(state);
    }

    @Override
    public FrameLayout getLayout() {
        return mLayout;
    }

    @Override
    public void startTime() {
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
            mCountDownTask = null;
        }
        mCountDownTask = new CountDownTask();
        mTimer.schedule(mCountDownTask, 1000, 1000);
    }

    @Override
    public void stopTime() {
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
            mCountDownTask = null;
        }
        if (mTimerTimoutTask != null) {
            mTimerTimoutTask.cancel();
            mTimerTimoutTask = null;
        }
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

    @Override
    public boolean isAutoConnect() {
        return autoConnect;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private String mJson;//jni data
    private int mUid;//通信的 对象账号
    private int mState;//音视频连接状态
    private int mType;//连接类型
    private int mCompanyId;//公司id
    /**
     * Sequence number of the invitation being answered, 0 when placing the call.
     */
    private long mSEQ;
    private LivePresenter mPresenter;

    /**
     * Two Timers, so that the connect and cancel buttons can cancel the timeout Timer outright
     * without stopping the call clock.
     */
    private Timer mTimer = new Timer();
    private Timer mTimeoutTimer = new Timer();
    private CountDownTask mCountDownTask;

    @Override
    public void closeTalk() {
        Log.i(TAG, "closeTalk");
        // 一旦开始通话了，点击取消结束通话向自己发信息：cancel取消
        mPresenter.cancelConnect();
        mPresenter.update((mSecond > 0 ? mDateView.getText().toString() : getString(R.string.qh_cancel)));
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        this.finish();
    }

    @Override
    public void onFailed(int msgId) {
        // Skipped while mPresenter is still null.
        super.onFailed(msgId);
        if (mPresenter != null)
            mPresenter.update(getString(R.string.qh_refuse));//对方拒绝
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
        if (mPresenter != null) {
            // The duration text when the clock has ticked, otherwise the cancel text.
            mPresenter.update(mSecond > 0 ? mDateView.getText().toString() :  getString(R.string.qh_cancel));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        android.util.Log.i(TAG, "onKeyDown: ");
        // The back key is swallowed, so the call can only be left through the buttons or by ending
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
           return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes initView, initData and onStop: cancelling both Timers drops any pending clock or
        // timeout task, and the receiver is removed before the presenter closes.
        Constant.IS_VIDEO_LIVE = false;
        VideoManager.getInstance(getApplicationContext()).hide();
        NotificationManager.dismissNotification(this, -1);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoReceiver);
        if (mPresenter != null) {
            mPresenter.close();
        }
        mTimer.cancel();
        mTimeoutTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtil.removeCache(VideoActivity.class.getName());
        super.onDestroy();
    }

    //视屏时间计算10:15:15
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Formats seconds as mm:ss below an hour and hh:mm:ss above. For 75, minute is 1 and second
     * 15, giving "01:15"; for 3725, minute 62 becomes hour 1, minute 2 and second 3725 - 3600 -
     * 120 = 5, giving "01:02:05". From 360000 seconds (100 hours) on, the text is capped at
     * "99:59:59", and 0 or less gives "00:00".
     */
    public String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) {//超过99小时时显示上限
                    timeStr = "99:59:59";
                } else {
                    minute = minute % 60;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
        }
        return timeStr;
    }
    /**
     * Runs on the Timer thread but posts its work to the UI thread, where the counter and text
     * view are updated and a presenter timeout ends the call.
     */
    private class CountDownTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSecond++;
                    mDateView.setText(secToTime(mSecond));
                    if (mPresenter.isTimeout()) {
                        closeTalk();
                    }
                }
            });
        }
    }

    /*
     *超时时间:
     */
    TimerTask mTimerTimoutTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    closeTalk();
                }
            });
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press sends one code per button (up 1001, bottom 1002, left 1003, right 1004) and a
        // release or cancel sends 1005.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(v.getId()==R.id.land_up_head){
                    mPresenter.sendToRobot(1001);
                } else if (v.getId()==R.id.land_left_head){
                    mPresenter.sendToRobot(1003);
                }else if (v.getId()==R.id.land_right_head){
                    mPresenter.sendToRobot(1004);
                }else if (v.getId()==R.id.land_bottom_head){
                    mPresenter.sendToRobot(1002);
                }
                // Whichever head button is pressed, the up button's image is set.
                mLandHeadUp.setImageResource(R.mipmap.land_eye_head_control_button);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if(v.getId()==R.id.land_up_head || v.getId()==R.id.land_left_head || v.getId()==R.id.land_right_head || v.getId()==R.id.land_bottom_head){
                    mPresenter.sendToRobot(1005);
                }
                break;
        }
        // Consuming every event, including the down, is what lets these views receive the matching
        // up event.
        return true;
    }
}
