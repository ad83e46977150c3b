/*
 * Runs the robot remote-control screen: a live video view of the selected robot with portrait and
 * landscape command menus, a circular quick menu for volume, light, capture and record, and a
 * separate smart-voice page. The activity is the view for RobotMainPresenter and its video and eye
 * sub-presenters. It hands them its widgets through getters and receives their callbacks for video
 * state, menu selection and device changes. Video frames arrive from the bound QHService, and
 * robot status arrives as JniResponse payloads in local broadcasts; both are forwarded to the
 * presenters. Shared flags such as mCurrentFragment, mIsPlaying, mIsPaused, mLandScape and
 * mInputShow decide when video auto-replays and how the soft keyboard and floating voice input are
 * handled.
 */
package com.veldevel.sanlink.app.main.robot.newrobot;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.charge.ChargeActivity;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.IVeldevelEyeView;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.FaceCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.FootCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand.HandCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.videoplay.IVideoPlayView;
import com.veldevel.sanlink.app.main.robot.smartvoice.SmartVoiceFragment;
import com.veldevel.sanlink.app.service.QHService;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.EyeMenuBean;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.OnMenuSelectedListener;
import com.veldevel.sanlink.entity.OnMenuStatusChangeListener;
import com.veldevel.sanlink.entity.OperateResult;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.VideoStateListener;
import com.veldevel.sanlink.entity.onGetVideoState;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;
import com.veldevel.sanlink.util.PermissionRequestUtil;
import com.veldevel.sanlink.view.CircleMenu;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.view.EyeObsAvoidView;
import com.veldevel.sanlink.view.RobotDirectionControllView;

import java.util.ArrayList;

/**
 * Implements many view and listener interfaces so that the presenters, fragments, circle menu and
 * device list can all call back into this one instance; getCallBack, getDeviceItemClickListener,
 * getOnclickListener and getVideoState simply return this for that reason.
 */
public class RobotMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, DeviceListAdapter.OnDeviceItemclickListener, IRobotMainView, IVeldevelEyeView, IVideoPlayView, QHService.VideoDataUpdateListener, FragmentCallBack, OnMenuSelectedListener, OnMenuStatusChangeListener, VideoStateListener, onGetVideoState, PermissionRequestUtil.PermissionRequestListener {
    /**
     * EYE_FRAGMENT and VOICE_FRAGMENT are the two values held in mCurrentFragment; onResume
     * compares against the literal 0, which equals EYE_FRAGMENT.
     */
    public static final int EYE_FRAGMENT = 0;
    public static final int VOICE_FRAGMENT = 1;
    /**
     * Marks that no command menu is selected; both mLandMenuIndex and mPortMenuIndex start from
     * it.
     */
    public static final int DEFAULT_MENU_INDEX = -1;
    /**
     * These three indices address mLandMenuFragment in the order built by initLandCmdFragment: 0
     * face, 1 voice, 2 hand.
     */
    public static final int FACE_CMD_MENU_INDEX = 0;
    public static final int VOICE_CMD_MENU_INDEX = 1;
    public static final int HAND_CMD_MENU_INDEX = 2;
    /**
     * Static handler shared by every instance of this activity. InternalHandler overrides nothing,
     * so it only runs posted Runnables, such as mAutoPlayRunnable and the toast and error-view
     * updates. onDestroy clears all of its pending callbacks at once.
     */
    public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();
    private RobotMainPresenter mPresenter;
    private TextView mRobotName;
    private ImageView mBackImage;
    private ImageView mRightBtn, mChargeBtn, mMirrorBtn, mFootMenuIv, mHeadMenuIv, mHandMenuIv, mFaceMenuIv, mVoiceMenuIv, mEyeKeyBoardBtn;
    private SurfaceView mSurfaceView;
    private ImageView mLoadingImage, mSlienceBtn, mLandBackImage, mLandFootLeftDirection, mLandFootRightDirection, mLandFootUpDirection;
    private ImageView mLandMask;
    private TextView mRecordTimeTv, mLoadingMessage, mRetryMessage;
    private LinearLayout mRetryLayout, mLoadingLayout, mVoiceContainer, mEyeCmdFragmentLayout, audio_container, head_container, foot_container, hand_container, face_container, handContainer, footContainer, faceContainer;
    private ImageButton mLandFaceBtn, mLandVoiceBtn, mLandHandBtn, mLandRecordBtn, mLandCaptureBtn, mLandLightBtn, mLandSlienceBtn, mRetryBtn;
    private ImageView liveCallIv;
    private LinearLayout mRightLayout, mLandMenuLayout, mLandFunctionBar, mLandCmdLayout, mLandHeadLayout;
    private View mLandLeftMargin, mLandRightMargin;
    private DeviceListAdapter mDeviceAdapter;
    private UserInfo mUserinfo, mDeviceInfo;
    /**
     * Holds EYE_FRAGMENT or VOICE_FRAGMENT. It gates keyboard handling in onGlobalLayout, the
     * replay in mAutoPlayRunnable, onDeviceChange and onResume.
     */
    private int mCurrentFragment = 0;
    /**
     * Stays 0 until the first onResume finishes, so the first resume does not call autoPlay; every
     * later resume on the eye page does.
     */
    private int mIsFirst = 0;
    private ArrayList<UserInfo> mDeviceList;
    private boolean mIsAutoPlay;
    private RobotDirectionControllView mRotationView;
    private DeviceListDialog mDeviceDialog;
    private RecyclerView mDeviceListView;
    private int mCmdVersion;
    private QHService mQHService;
    private BroadcastReceiver mReceiver;
    /**
     * Static, so the company id set by the presenter is shared across instances. getCompanyId
     * reads it when the charge button opens ChargeActivity.
     */
    public static int mCompanyId;
    private Runnable mAutoPlayRunnable;
    /**
     * Fragment arrays are filled in initData and set to null in onDestroy; the voice entries in
     * both arrays are read directly by index throughout this class.
     */
    private Fragment[] mLandMenuFragment;
    private Fragment[] mPortMenuFragment;
    public static final int VOLUMN_REDUCE = 0x0;
    public static final int VOLUMN_ADD = 0x1;

    public static final int LIGHT_SWITCH = 0x2;
    public static final int CAPTURE_VIDEO = 0x3;
    public static final int RECORD_VIDEO = 0x4;

    /**
     * Passed as the current index to switchLandMenuFragment together with the target index; the
     * presenter updates it through setLandMenuIndex.
     */
    private int mLandMenuIndex = DEFAULT_MENU_INDEX;
    private int mPortMenuIndex = DEFAULT_MENU_INDEX;
    private CircleMenu mCircleMenu;

    /**
     * The isDeskRobot extra is read in initCircleMenu to choose the quick-menu layout before any
     * device info exists.
     */
    public static void startActivity(Context context, boolean isDeskRobot) {
        Intent intent = new Intent(context, RobotMainActivity.class);
        intent.putExtra("isDeskRobot", isDeskRobot);
        context.startActivity(intent);
    }

    /**
     * Delegates to BaseActivity.showMsg; used by showToastInUI and by the permission-denied paths.
     */
    @Override
    public void show(String message) {
        super.showMsg(message);
    }

    @Override
    public boolean showToast() {
        return super.isVisible();
    }

    @Override
    protected void saveData(Bundle bundle) {

    }


    /***
     * 清空输入框
     */
    public void clearVoiceInputText() {
        mEyeInputVoiceEt.setText(null);
    }

    /**
     * setContentView must run first because both init methods that follow look up views in this
     * layout.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_robot_main);
        initContainerView();
        initVideoPlayView();
    }

    /***
     * //get LinearLayout
     */
    private void initContainerView() {
        // Looks up header, menu, voice-input and button views. footContainer, handContainer and
        // faceContainer refer to the same layout ids as foot_container, hand_container and
        // face_container; checkRobotType uses the former to hide them.
        mRobotName = (TextView) findViewById(R.id.header_title_tv);
        mBackImage = (ImageView) findViewById(R.id.header_back_iv);
        mHeaderLayout = findViewById(R.id.header_layout);
        head_container = (LinearLayout) findViewById(R.id.head_container);
        foot_container = (LinearLayout) findViewById(R.id.foot_container);
        hand_container = (LinearLayout) findViewById(R.id.hand_container);
        face_container = (LinearLayout) findViewById(R.id.face_container);
        audio_container = (LinearLayout) findViewById(R.id.audio_container);
        mVoiceContainer = (LinearLayout) findViewById(R.id.voice_container);
        mEyeContainer = (FrameLayout) findViewById(R.id.eye_container);
        mEyeCmdMenuLayout = findViewById(R.id.eye_menu_layout);
        mEyeCmdFragmentLayout = (LinearLayout) findViewById(R.id.menu_fragment_layout);
        mCircleMenuMask = findViewById(R.id.circle_menu_mask);
        // mCircleMenu must be found before initCircleMenu runs below, because that call builds the
        // menu on this view.
        mCircleMenu = (CircleMenu) findViewById(R.id.circle_menu);
        // Dims the mask that is shown behind the opened circle menu; onTouch closes the menu when
        // the mask is touched.
        mCircleMenuMask.setAlpha(0.3f);
        initCircleMenu();
        footContainer = (LinearLayout) findViewById(R.id.foot_container);
        handContainer = (LinearLayout) findViewById(R.id.hand_container);
        faceContainer = (LinearLayout) findViewById(R.id.face_container);
        mFootMenuIv = (ImageView) findViewById(R.id.foot_image_id);
        mHeadMenuIv = (ImageView) findViewById(R.id.head_image_id);
        mHandMenuIv = (ImageView) findViewById(R.id.hand_image_id);
        mFaceMenuIv = (ImageView) findViewById(R.id.face_image_id);
        mVoiceMenuIv = (ImageView) findViewById(R.id.voice_image_id);
        mRobotCmdVoiceText = findViewById(R.id.robot_voicecmd_input);
        // Gives the floating voice input, which onGlobalLayout positions above the soft keyboard,
        // a white background so the video behind it does not show through.
        mRobotCmdVoiceText.setBackgroundColor(getResources().getColor(R.color.white));
        mEyeKeyBoardBtn = (ImageView) findViewById(R.id.eye_keyboard_id);
        mEyeInputVoiceEt = (EditText) findViewById(R.id.send_text);
        mEyeSendBtn = (Button) findViewById(R.id.send_text_btn);
        mLandMask = (ImageView) findViewById(R.id.land_introduce_mask);
        mRightBtn = (ImageView) findViewById(R.id.chage_robot);
        mChargeBtn = (ImageView) findViewById(R.id.charge_btn);
        mMirrorBtn = (ImageView) findViewById(R.id.mirror_btn);
        liveCallIv = (ImageView) findViewById(R.id.live_call);
    }

    /**
     * Collects the video surface, the loading and retry overlays and the landscape-only bars whose
     * visibility onOritationChange and onChangeOrientation switch.
     */
    private void initVideoPlayView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        mRetryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        mRetryBtn = (ImageButton) findViewById(R.id.retry_btn);
        mRetryMessage = (TextView) findViewById(R.id.retry_message);
        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);
        mLoadingMessage = (TextView) findViewById(R.id.loading_message);
        mSlienceBtn = (ImageView) findViewById(R.id.slience_btn);
        mRecordTimeTv = (TextView) findViewById(R.id.record_time_text);
        mLandBackImage = (ImageView) findViewById(R.id.land_back_image);
        mLandMenuLayout = (LinearLayout) findViewById(R.id.land_menu_bar);
        mLandFunctionBar = (LinearLayout) findViewById(R.id.land_function_bar);
        mLandLeftMargin = findViewById(R.id.left_margin_view);
        mLandRightMargin = findViewById(R.id.right_margin_view);
        mLandFaceBtn = (ImageButton) findViewById(R.id.land_face_cmd);
        mLandVoiceBtn = (ImageButton) findViewById(R.id.land_voice_cmd);
        mLandHandBtn = (ImageButton) findViewById(R.id.land_hand_cmd);
        mLandRecordBtn = (ImageButton) findViewById(R.id.land_record_bar);
        mLandCaptureBtn = (ImageButton) findViewById(R.id.land_capture_bar);
        mLandLightBtn = (ImageButton) findViewById(R.id.land_light_bar);
        mLandSlienceBtn = (ImageButton) findViewById(R.id.land_slience_bar);
        mLandCmdLayout = (LinearLayout) findViewById(R.id.land_cmd_layout);
        mLandHeadLayout = (LinearLayout) findViewById(R.id.land_head_layout);
        mRightLayout = (LinearLayout) findViewById(R.id.right_menu);
        mLandFootLeftDirection = (ImageView) findViewById(R.id.land_foot_left_direction);
        mLandFootRightDirection = (ImageView) findViewById(R.id.land_foot_right_direction);
        mLandFootUpDirection = (ImageView) findViewById(R.id.land_foot_up_direction);

        // RobotDirectionControllView wraps the movement and rotation animation images plus the
        // obstacle-avoid view. Refresh and onVideoPlayError show or hide it, and onDestroy stops
        // its handler and avoid view.
        mRotationView = new RobotDirectionControllView((ImageView) findViewById(R.id.direction_up_anim), (ImageView) findViewById(R.id.direction_left_anim), (ImageView) findViewById(R.id.direction_right_anim), (ImageView) findViewById(R.id.rotate_left_anim), (ImageView) findViewById(R.id.rotate_right_anim), (EyeObsAvoidView) findViewById(R.id.eye_obs_avoid));
    }

    /***
     * Landscape Fragment
     */
    private void initLandCmdFragment() {
        // Builds three landscape fragments whose order matches FACE_CMD_MENU_INDEX,
        // VOICE_CMD_MENU_INDEX and HAND_CMD_MENU_INDEX. Each gets this activity as its
        // FragmentCallBack, and the voice fragment is told it is in landscape.
        mLandMenuFragment = new Fragment[3];
        //Face
        mLandMenuFragment[0] = new FaceCmdFragment();
        ((FaceCmdFragment) mLandMenuFragment[0]).setCallBack(this);
        //Voice
        mLandMenuFragment[1] = new VoiceCmdFragment();
        ((VoiceCmdFragment) mLandMenuFragment[1]).setCallBack(this);
        ((VoiceCmdFragment) mLandMenuFragment[1]).setLandScape(true);

        //Hand
        mLandMenuFragment[2] = new HandCmdFragment();
        ((HandCmdFragment) mLandMenuFragment[2]).setCallBack(this);
    }

    /**
     * Portrait Fragment
     */
    private void initPortCmdFragment() {
        // Builds five portrait fragments in the order 0 foot, 1 head, 2 hand, 3 face, 4 voice.
        // onClick and notifyMenuData rely on this same numbering, and the rest of the class
        // reaches the voice fragment as index 4.
        mPortMenuFragment = new Fragment[5];
        mPortMenuFragment[0] = new FootCmdFragment();
        ((FootCmdFragment) mPortMenuFragment[0]).setCallBack(this);
        mPortMenuFragment[1] = new HeadCmdFragment();
        ((HeadCmdFragment) mPortMenuFragment[1]).setCallBack(this);
        ((HeadCmdFragment) mPortMenuFragment[1]).setLandScapeMode(false);
        mPortMenuFragment[2] = new HandCmdFragment();
        ((HandCmdFragment) mPortMenuFragment[2]).setCallBack(this);
        mPortMenuFragment[3] = new FaceCmdFragment();
        ((FaceCmdFragment) mPortMenuFragment[3]).setCallBack(this);
        mPortMenuFragment[4] = new VoiceCmdFragment();
        ((VoiceCmdFragment) mPortMenuFragment[4]).setCallBack(this);
        ((VoiceCmdFragment) mPortMenuFragment[4]).setLandScape(false);
    }

    /**
     * 初始化圆形菜单
     */
    private void initCircleMenu() {
        // isRobotE starts from the launch extra and is later recomputed from the device type in
        // checkRobotType and onConfigurationChanged. The desk-robot menu has four submenus and
        // omits the light entry; the other menu has five.
        isRobotE = getIntent().getBooleanExtra("isDeskRobot", false);
        if (isRobotE) {
            mCircleMenu.setMainMenu(Color.parseColor("#CDCDCD"), R.mipmap.eye_menu_open, R.mipmap.eye_menu_close)
                    .addSubMenu(Color.parseColor("#FF6A00"), R.mipmap.eye_menu_vol_sub)
                    .addSubMenu(Color.parseColor("#8A39FF"), R.mipmap.eye_menu_vol_add)
                    .addSubMenu(Color.parseColor("#30A400"), R.mipmap.eye_menu_capture)
                    .addSubMenu(Color.parseColor("#258CFF"), R.mipmap.eye_menu_record);
        } else {
            mCircleMenu.setMainMenu(Color.parseColor("#CDCDCD"), R.mipmap.eye_menu_open, R.mipmap.eye_menu_close)
                    .addSubMenu(Color.parseColor("#FF6A00"), R.mipmap.eye_menu_vol_sub)
                    .addSubMenu(Color.parseColor("#8A39FF"), R.mipmap.eye_menu_vol_add)
                    .addSubMenu(Color.parseColor("#FF4B32"), R.mipmap.eye_menu_light)
                    .addSubMenu(Color.parseColor("#30A400"), R.mipmap.eye_menu_capture)
                    .addSubMenu(Color.parseColor("#258CFF"), R.mipmap.eye_menu_record);
        }
        mCircleMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Every click is routed through the single onClick switch on view id. The surface and the
     * circle-menu mask use onTouch, and the eye container's layout passes drive keyboard detection
     * in onGlobalLayout.
     */
    @Override
    protected void initListener() {
        head_container.setOnClickListener(this);
        foot_container.setOnClickListener(this);
        hand_container.setOnClickListener(this);
        face_container.setOnClickListener(this);
        audio_container.setOnClickListener(this);
        mMirrorBtn.setOnClickListener(this);
        mChargeBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
        mRobotName.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        mSlienceBtn.setOnClickListener(this);
        mLandBackImage.setOnClickListener(this);
        mLandFaceBtn.setOnClickListener(this);
        mLandVoiceBtn.setOnClickListener(this);
        mLandHandBtn.setOnClickListener(this);
        mLandRecordBtn.setOnClickListener(this);
        mLandCaptureBtn.setOnClickListener(this);
        mLandLightBtn.setOnClickListener(this);
        mLandSlienceBtn.setOnClickListener(this);
        //touch the surfaceview
        mSurfaceView.setOnTouchListener(this);
        mCircleMenu.setOnMenuSelectedListener(this);
        mCircleMenu.setOnMenuStatusChangeListener(this);
        mCircleMenuMask.setOnTouchListener(this);
        mFootMenuIv.setOnClickListener(this);
        mHeadMenuIv.setOnClickListener(this);
        mHandMenuIv.setOnClickListener(this);
        mFaceMenuIv.setOnClickListener(this);
        mVoiceMenuIv.setOnClickListener(this);
        // A global layout listener fires on every layout pass of the window. onGlobalLayout
        // therefore keeps mInputShow so that each keyboard show or hide is handled only once.
        mEyeContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mEyeKeyBoardBtn.setOnClickListener(this);
        mEyeSendBtn.setOnClickListener(this);
        mLandMask.setOnClickListener(this);
        liveCallIv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        // Broadcasts without a JniResponse extra are ignored. The action is compared as the
        // decimal string of the same two numbers registered on the filter below. One action goes
        // to the main presenter's status handler, the other to the video presenter's move-status
        // handler.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JniResponse response = intent.getParcelableExtra("response");
                if (response == null) {
                    return;
                }
                if (String.valueOf(26).equals(intent.getAction())) {
                    mPresenter.solveRobotStatus(response);
                } else if (String.valueOf(2170884).equals(intent.getAction())) {
                    mPresenter.getVideoPresenter().solveRobotMoveStatus(response);
                }
            }
        };

        // The filter must list exactly the actions compared in onReceive; an action added in one
        // place but not the other is never delivered or never handled.
        IntentFilter intentFilter = new IntentFilter(String.valueOf(26));
        intentFilter.addAction(String.valueOf(2170884));
        // Registered only with the in-process LocalBroadcastManager and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Reverses hideTitle by clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; doPortrait calls
     * it so the header shows again in portrait.
     */
    public void showTitle() {
        mHeaderLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Hides the header and lets the window draw full screen without layout limits; doLandScape
     * uses it so the video can fill the landscape screen.
     */
    public void hideTitle() {
        mHeaderLayout.setVisibility(View.GONE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment arrays and the smart-voice fragment are created before the presenter is
        // constructed and doInit runs.
        initLandCmdFragment();
        initPortCmdFragment();
        mVoiceFragment = new SmartVoiceFragment();
        mVoiceFragment.setCallBack(this);

        // This activity is passed for all four presenter constructor arguments, because it
        // implements each of the view interfaces the presenter needs.
        mPresenter = new RobotMainPresenter(this, this, this, this);
        mPresenter.getVideoPresenter().setVideoStateListener(this);
        mPresenter.doInit();
        //media
        mAutoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mIsPaused && !mIsPlaying && !mPresenter.getVideoPresenter().isOpening() && mCurrentFragment != VOICE_FRAGMENT && !isFinishing() && !isDestroyed()) {
                    LogUtils.e(null, "loading动画三秒后 重新打开视频");
                    mPresenter.getVideoPresenter().autoPlay(true, true);
                }
            }
        };

        // BIND_AUTO_CREATE starts the service if needed; frames begin arriving only after
        // onServiceConnected registers this activity as the listener.
        Intent intent = new Intent(this, QHService.class);
        bindService(intent, connect, BIND_AUTO_CREATE);
        setCanCancelToast(true);
    }

    /**
     * On connect the activity becomes the service's VideoDataUpdateListener, so receiveVideoData
     * is fed. On disconnect the reference is dropped, so onDestroy only calls
     * removeVideoDataListener while a service is held.
     */
    private ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQHService = ((QHService.VideoBinder) service).getQhService();
            //Bind
            mQHService.setVideoDataUpdateListener(RobotMainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mQHService = null;
        }
    };
    /**
     * True between onVideoStart and either onVideoPlayError or leaving the eye page;
     * mAutoPlayRunnable will not replay while it is set.
     */
    private boolean mIsPlaying;
    private EditText mEyeInputVoiceEt;
    private View mRobotCmdVoiceText, mEyeCmdMenuLayout, mCircleMenuMask, mHeaderLayout;
    private Button mEyeSendBtn;
    private FrameLayout mEyeContainer;
    private SmartVoiceFragment mVoiceFragment;

    @Override
    public void onGlobalLayout() {
        // The keyboard is not tracked on the voice page or in landscape, where doLandScape has
        // already closed it.
        if (mCurrentFragment == VOICE_FRAGMENT || mLandScape) {
            //语音页面或横屏时不处理软键盘
            return;
        }
        final Rect r = new Rect();
        mEyeContainer.getWindowVisibleDisplayFrame(r);
        // Detects the keyboard from the visible window frame. visibleBottom is top plus height,
        // and dh is the hidden part of the screen. For example, a 1920 px screen with a frame of
        // top 0 and height 1100 gives visibleBottom 1100 and dh 820. With a voice text height of
        // 150, dh exceeds it, so the keyboard counts as shown; a full 1920 frame gives dh 0, so it
        // counts as hidden.
        final int visibleBottom = r.height() + r.top;
        int dh = mPresenter.getScreenHeight() - visibleBottom;
        int height = mPresenter.getVoiceTextHeight();
        if (dh <= height) {
            //软键盘隐藏
            if (!mInputShow) {
                return;
            }
            mInputShow = false;
            mRobotCmdVoiceText.setVisibility(View.GONE);
            // The typed text is copied back when the keyboard closes. If the portrait voice
            // fragment rejects it, setVoiceChangeText returns false and the landscape voice
            // fragment receives it instead.
            if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                ((VoiceCmdFragment) mLandMenuFragment[1]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
            }
            //恢复圆形菜单
            mCircleMenu.setVisibility(View.VISIBLE);
            LogUtils.e(null, "语音悬浮输入框 隐藏");
        } else {
            //软键盘弹出
            if (mInputShow) {
                return;
            }
            mInputShow = true;
            //计算语音悬浮输入框 位置 显示
            mPresenter.caculateVoiceInputView(visibleBottom);
            mRobotCmdVoiceText.setVisibility(View.VISIBLE);
            mRobotCmdVoiceText.bringToFront();
            mEyeInputVoiceEt.requestFocus();
            // The input is prefilled from the portrait voice fragment and falls back to the
            // landscape one when that text is empty. The cursor is then placed after the last
            // character.
            String initText = ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText();
            if (TextUtils.isEmpty(initText)) {
                initText = ((VoiceCmdFragment) mLandMenuFragment[1]).getVoiceChangeText();
            }
            mEyeInputVoiceEt.setText(initText);
            mEyeInputVoiceEt.setSelection(TextUtils.isEmpty(initText) ? 0 : initText.length());
            //隐藏圆形菜单
            mCircleMenu.setVisibility(View.GONE);
            LogUtils.e(null, "语音悬浮输入框 出现 " + "initText=" + initText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chage_robot:
                //切换设备
                mPresenter.showDeviceDialog();
                break;
            case R.id.charge_btn:
                ChargeActivity.startActivity(this, getCompanyId());
                break;
            case R.id.eye_keyboard_id:
                // 打开软键盘
                if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                    ((VoiceCmdFragment) mLandMenuFragment[1]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
                }
                mPresenter.toggleSoftKeyBoard();
                break;

            case R.id.cancel_image:
                mPresenter.dismissDeviceDialog();
                break;

            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.voice_image_id:
            case R.id.audio_container:
                //switch voice [fragment]
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(VOICE_FRAGMENT + 3);
                break;

            case R.id.slience_btn:
            case R.id.land_slience_bar:
                mPresenter.getVideoPresenter().switchSlience();
                break;

            case R.id.mirror_btn:
                mPresenter.setMirrorMode();
                break;

            case R.id.retry_btn:
                //retry
                mPresenter.getVideoPresenter().autoPlay(false, true);
                break;

            case R.id.left_btn:
                mPresenter.clickEyeBtn();
                break;

            case R.id.right_btn:
                mPresenter.clickVoiceBtn();
                break;

            case R.id.land_back_image:
                finish();
                break;

            case R.id.head_image_id:
            case R.id.head_container:
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(1);
                break;
            case R.id.foot_image_id:
            case R.id.foot_container:
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(0);
                break;

            case R.id.hand_image_id:
            case R.id.hand_container:
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(2);
                break;

            case R.id.face_image_id:
            case R.id.face_container:
                mPresenter.getVeldevelEyePresenter().onMenuListItemClick(3);
                break;

            //切换到横屏动作指令页面
            case R.id.land_face_cmd:
                // Passes the currently shown landscape index with the requested one, so the
                // presenter can tell whether the tap switches menus or reselects the open one.
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, FACE_CMD_MENU_INDEX);
                break;

            case R.id.land_voice_cmd:
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, VOICE_CMD_MENU_INDEX);
                break;

            case R.id.land_hand_cmd:
                mPresenter.getVideoPresenter().switchLandMenuFragment(mLandMenuIndex, HAND_CMD_MENU_INDEX);
                break;

            case R.id.land_record_bar:
                // judgePermissionOver23 returns true when both storage permissions are already
                // granted, and recording starts at once. Otherwise the request code is handed on,
                // and onPermissionReqResult resumes recording or shows the denial message once the
                // user answers.
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_RECORD_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().recordVideo();
                }
                break;

            case R.id.land_capture_bar:
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_CAPTURE_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().captureImage();
                }
                break;

            case R.id.land_light_bar:
                // The current light state is passed in; the presenter reports the new state back
                // through setLightOpen.
                mPresenter.getVeldevelEyePresenter().lightSwitch(mIsLightOn);
                break;

            case R.id.land_introduce_mask:
                // The intro mask is hidden and saveMaskFlag is called on the presenter.
                // onOritationChange shows the mask again only while the first_mask preference is
                // still true.
                mLandMask.setVisibility(View.GONE);
                mPresenter.saveMaskFlag();
                break;
            case R.id.send_text_btn:
                // The text is sent through whichever voice fragment accepts it: the portrait one
                // when setVoiceChangeText returns true, otherwise the landscape one.
                if (!((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString())) {
                    ((VoiceCmdFragment) mLandMenuFragment[1]).setVoiceChangeText(mEyeInputVoiceEt.getText().toString());
                    ((VoiceCmdFragment) mLandMenuFragment[1]).onclickSendVoice();
                } else {
                    ((VoiceCmdFragment) mPortMenuFragment[4]).onclickSendVoice();
                }
                break;
            case R.id.live_call:
                //打开呼叫界面
                VideoActivity.startActivity(this, LifeConstant.CURRENT_UID, 10, LifeConstant.CURRENT_COMPANY, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordCheck() {
        //是否插入sdcard
        if (!AndroidUtil.isStorageAvailable() && isRecordingVideo()) {
            mPresenter.getVeldevelEyePresenter().recordVideo();
        }
    }

    @Override
    public int getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(int currentFragment) {
        mCurrentFragment = currentFragment;
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserinfo = userInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserinfo;
    }

    @Override
    public void setDeviceInfo(UserInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public void setCompanyId(int companyId) {
        RobotMainActivity.mCompanyId = companyId;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public TextView getRobotName() {
        return mRobotName;
    }

    @Override
    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    @Override
    public boolean getIsAutoPlay() {
        return mIsAutoPlay;
    }

    /**
     * Only swaps container visibility; mCurrentFragment is not changed here, so callers set it
     * through setCurrentFragment.
     */
    @Override
    public void switchToEyeFragment() {
        mVoiceContainer.setVisibility(View.GONE);
        mEyeContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchToVoiceFragment() {
        mVoiceContainer.setVisibility(View.VISIBLE);
        mEyeContainer.setVisibility(View.GONE);
        mCurrentFragment = VOICE_FRAGMENT;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mVoiceFragment.isAdded()) {
            transaction.add(R.id.voice_container, mVoiceFragment, mVoiceFragment.getClass().getSimpleName()).show(mVoiceFragment).commit();
        } else {
            transaction.show(mVoiceFragment).commit();
        }
    }

    @Override
    public int getCmdVersion() {
        return mCmdVersion;
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public void setCmdVersion(int cmdVersion) {
        mCmdVersion = cmdVersion;
    }

    /**
     * Each call makes a new empty list and adapter. The adapter keeps this list instance, and
     * setDeviceList refills it in place, so the adapter sees the new rows after
     * notifyDataSetChanged.
     */
    @Override
    public void setDeviceListView(RecyclerView listView) {
        mDeviceListView = listView;
        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(this, mDeviceList, true);
        mDeviceAdapter.setClickListener(this);
        mDeviceListView.setAdapter(mDeviceAdapter);
    }

    @Override
    public RecyclerView getDeviceListView() {
        return mDeviceListView;
    }

    /**
     * Synchronized so concurrent refreshes do not interleave clear and add. A null input is
     * ignored and robots without UserInfo are dropped; for example, three robots, one without user
     * info, give two rows. The current device is marked by uid, or by -9999 when none is selected.
     */
    @Override
    public synchronized void setDeviceList(ArrayList<DBCompanyRobot> all) {
        if (all == null) {
            return;
        }
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.clear();
        for (DBCompanyRobot key : all) {
            UserInfo user = key.getUserInfo();
            if (user != null) {
                mDeviceList.add(user);
            }
        }
        if (mDeviceAdapter != null) {
            mDeviceAdapter.setCurrentDeviceId(mDeviceInfo == null ? -9999 : mDeviceInfo.getUid());
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            default:
                break;
        }
    }

    @Override
    public void setDeviceDialog(DeviceListDialog deviceDialog) {
        mDeviceDialog = deviceDialog;
    }

    @Override
    public DeviceListDialog getDeviceDialog() {
        return mDeviceDialog;
    }

    @Override
    public void onResume() {
        // mIsPaused is cleared here so that mAutoPlayRunnable can run again.
        super.onResume();
        mIsPaused = false;
        if (mCurrentFragment == 0 && mIsFirst != 0) {
            mPresenter.getVideoPresenter().autoPlay(true, false);
        }
        mIsFirst = 1;
    }

    @Override
    public void onPause() {
        // Marks the activity paused, then stops recording before stopping play, so the recording
        // is finished while frames are still available; any running robot command is then stopped.
        super.onPause();
        mIsPaused = true;
        mPresenter.getVeldevelEyePresenter().stopRecordVideo();
        mPresenter.getVideoPresenter().stopPlay(false);
        mPresenter.getVideoPresenter().stopCmdRunning();
    }

    @Override
    public ImageView getLoadingImage() {
        return mLoadingImage;
    }

    @Override
    public TextView getLoadingMessage() {
        return mLoadingMessage;
    }

    @Override
    public LinearLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public LinearLayout getRetryLayout() {
        return mRetryLayout;
    }

    @Override
    public ImageButton getRetryBtn() {
        return mRetryBtn;
    }

    @Override
    public TextView getRetryMessage() {
        return mRetryMessage;
    }

    @Override
    public void receiveVideoData(int id, byte[] bytes, int length, int format, int width, int height, int orientation) {
        // Frame data from the service is forwarded unchanged to the video presenter, together with
        // its format, size and orientation.
        mPresenter.getVideoPresenter().solveByteDataFromNet(id, bytes, length, format, width, height, orientation);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from the service before unbinding, so no further frames are delivered to a
        // destroyed activity. The receiver, video, handler callbacks, rotation handler and
        // fragment arrays are then released in turn.
        if (mQHService != null) {
            mQHService.removeVideoDataListener(this);
        }
        unbindService(connect);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mPresenter.getVideoPresenter().setStop();
        mPresenter.getVideoPresenter().stopPlay(false);
        //Handler
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
        mRotationView.destroyHandler();
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
        if (mPortMenuFragment != null) {
            for (int index = 0; index < mPortMenuFragment.length; index++) {
                mPortMenuFragment[index] = null;
            }
            mPortMenuFragment = null;
        }
        if (mLandMenuFragment != null) {
            for (int index = 0; index < mLandMenuFragment.length; index++) {
                mLandMenuFragment[index] = null;
            }
            mLandMenuFragment = null;
        }
        mRotationView.getmAvoidView().stop();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestUtil.solvePermissionRequest(this, requestCode, grantResults);
    }

    @Override
    public void onVideoStart() {
        // Marks video as playing so the auto-replay runnable stays idle, then sends PAGE_UPDATE
        // through the handler inherited from the base class.
        mIsPlaying = true;
        handler.sendEmptyMessage(LifeConstant.PAGE_UPDATE);
    }

    @Override
    public void Refresh() {
        Log.i(getLocalClassName(), "视频初始化成功");
        // Clears the loading and retry overlays and shows the direction and avoid views. The robot
        // name is drawn in colorText when the video presenter's connect type is 1 and in dark gray
        // otherwise.
        mSurfaceView.setBackgroundResource(R.color.colorTransparent);
        mLoadingLayout.setVisibility(View.INVISIBLE);
        mRetryLayout.setVisibility(View.INVISIBLE);
        mRotationView.setVisiable(View.VISIBLE);
        mRobotName.setTextColor(mPresenter.getVideoPresenter().getConnectType() == 1 ? getResources().getColor(R.color.colorText) : Color.DKGRAY);
        //show avoid view;
        mRotationView.getmAvoidView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPause() {
        Log.i(getLocalClassName(), "视频暂停");
    }

    @Override
    public void onVideoRestart() {
        Log.i(getLocalClassName(), "视频重连");
    }

    @Override
    public void onVideoPlayError() {
        Log.i(getLocalClassName(), "视频报错啦");
        LogUtils.e(null, "onVideoPlayError");
        // The overlay changes are posted to INTERNAL_HANDLER rather than applied in this callback.
        // Removing before posting keeps at most one replay pending, so errors at 0 s and 2 s lead
        // to a single replay at 5 s.
        mIsPlaying = false;
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setBackgroundResource(R.color.colorWhite);

                mLoadingLayout.setVisibility(View.VISIBLE);
                mRotationView.setVisiable(View.INVISIBLE);
                //hide avoid view;
                mRotationView.getmAvoidView().setVisibility(View.INVISIBLE);
            }
        });
        INTERNAL_HANDLER.removeCallbacks(mAutoPlayRunnable);
        INTERNAL_HANDLER.postDelayed(mAutoPlayRunnable, 3000);
    }

    @Override
    public void onVideoEnd() {
        Log.i(getLocalClassName(), "视频关闭");
    }

    @Override
    public void onDeviceChange(UserInfo userInfo) {
        LogUtils.e(null, "设备信息改变");
        // A device change is ignored on the voice page; on the eye page the current stream is
        // stopped with stopPlay(true).
        if (mCurrentFragment == VOICE_FRAGMENT) {
            return;
        }
        mPresenter.getVideoPresenter().stopPlay(true);
    }

    @Override
    public ImageView getSlienceImage() {
        return mSlienceBtn;
    }

    @Override
    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    @Override
    public void setVideoPlaying(boolean isVideoPlaying) {
        mIsPlaying = isVideoPlaying;
    }

    @Override
    public boolean doRecordImage() {
        // Returns the capture result without a toast; the user sees the outcome later through
        // onCaptureFinish.
        LogUtils.e(null, "doRecordImage");
        OperateResult result = mPresenter.getVideoPresenter().doRecordImage();
        return result.isSuccess;
    }

    @Override
    public boolean doRecordVideo() {
        LogUtils.e(null, "doRecordVideo");
        OperateResult operateResult = mPresenter.getVideoPresenter().doRecordVideo();
        // needShowWhenSuccess is false, so a toast appears only when recording fails to start.
        showToastInUI(false, operateResult.isSuccess, getString(R.string.record_success), getString(R.string.record_failed));
        return operateResult.isSuccess;
    }

    @Override
    public void onCaptureFinish(boolean success) {
        showToastInUI(true, success, getString(R.string.capture_success), getString(R.string.capture_fail));
    }


    @Override
    public boolean isRecordingVideo() {
        return mPresenter.getVideoPresenter().isRecordingVideo();
    }

    @Override
    public boolean stopRecordVideo() {
        OperateResult result = mPresenter.getVideoPresenter().stopRecordVideo();
        // On failure the message depends on the recorded time: a time of 3 gives the too-short
        // message, while 8 gives the failure text followed by the reason code.
        showToastInUI(true, result.isSuccess, getString(R.string.record_success),
                (mPresenter.getVideoPresenter().getRecordTime() <= 5) ? getString(R.string.record_time_too_short) : (getString(R.string.record_failed) + result.reasonCode));
        return result.isSuccess;
    }


    @Override
    public TextView getRecordTimeTv() {
        return mRecordTimeTv;
    }

    /**
     * Posted to INTERNAL_HANDLER and skipped once mPresenter is null. A toast shows when success
     * toasts are wanted or the operation failed; for example, (false, true) shows nothing and
     * (false, false) shows failText.
     */
    private void showToastInUI(final boolean needShowWhenSuccess, final boolean success, final String successText, final String failText) {
        INTERNAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mPresenter == null) {
                    return;
                }
                if (needShowWhenSuccess || !success) {
                    show(success ? successText : failText);
                }
            }
        });
    }

    @Override
    public Handler getHandler() {
        return INTERNAL_HANDLER;
    }

    @Override
    public RobotDirectionControllView getRobotControllView() {
        return mRotationView;
    }


    /**
     * Resets the landscape command bar to closed with all three command icons off and hides the
     * foot arrows, so each rotation starts from no selected landscape menu. The intro mask shows
     * only in landscape while the first_mask preference, which defaults to true, is still set.
     */
    public void onOritationChange(boolean landScape) {
        LogUtils.e(null, "isLandScape=" + landScape);
        mLandScape = landScape;
        mRightLayout.setVisibility(landScape ? View.GONE : View.VISIBLE);
        onChangeOrientation(landScape ? View.VISIBLE : View.GONE);
        mSlienceBtn.setVisibility(landScape ? View.INVISIBLE : View.VISIBLE);
        mLandCmdLayout.setVisibility(View.GONE);
        mLandFaceBtn.setImageResource(R.mipmap.land_eye_moji_off);
        mLandVoiceBtn.setImageResource(R.mipmap.land_eye_voice_off);
        mLandHandBtn.setImageResource(R.mipmap.land_eye_hand_off);
        //检测是否是第一次加载
        boolean first = SharedPreferencesUtil.getInstance().getValue("first_mask", true);
        if (mLandMask != null && first) {
            mLandMask.setVisibility(landScape ? View.VISIBLE : View.GONE);
        }
        showLandFootDirection(View.GONE, View.GONE, View.GONE);
    }

    /**
     * 横屏显示脚部方向箭头
     *
     * @param left
     * @param right
     * @param up
     */
    @Override
    public void showLandFootDirection(int left, int right, int up) {
        // Each argument is a View visibility constant applied as-is to its arrow.
        mLandFootLeftDirection.setVisibility(left);
        mLandFootRightDirection.setVisibility(right);
        mLandFootUpDirection.setVisibility(up);
    }

    /**
     * Applies one visibility value to every landscape-only bar and margin, so all of them appear
     * or disappear together.
     */
    private void onChangeOrientation(int visibility) {
        mLandBackImage.setVisibility(visibility);
        mLandMenuLayout.setVisibility(visibility);
        mLandFunctionBar.setVisibility(visibility);
        mLandLeftMargin.setVisibility(visibility);
        mLandRightMargin.setVisibility(visibility);
        mLandHeadLayout.setVisibility(visibility);
    }

    @Override
    public ImageButton getLandSlienceBtn() {
        return mLandSlienceBtn;
    }

    @Override
    public ImageButton getLandRecordBtn() {
        return mLandRecordBtn;
    }

    @Override
    public ImageButton getLandLightBtn() {
        return mLandLightBtn;
    }

    @Override
    public Fragment[] getLandMenuFragment() {
        return mLandMenuFragment;
    }

    @Override
    public void setLandMenuIndex(int index) {
        mLandMenuIndex = index;
    }

    @Override
    public void setPortMenuIndex(int index) {
        mPortMenuIndex = index;
    }

    @Override
    public ImageButton getFaceCmdBtn() {
        return mLandFaceBtn;
    }

    @Override
    public ImageButton getVoiceCmdBtn() {
        return mLandVoiceBtn;
    }

    @Override
    public ImageButton getHandCmdBtn() {
        return mLandHandBtn;
    }

    @Override
    public LinearLayout getLandCmdLayout() {
        return mLandCmdLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.video_surface) {
            // For a desk robot with a device selected, surface touches are consumed and not passed
            // to the video presenter. Other devices hand the event to touchSurfaceView, whose
            // result tells Android whether it was consumed.
            if (getDeviceInfo() != null && isRobotE) {
                return true;
            }
            return mPresenter.getVideoPresenter().touchSurfaceView(event);
        } else if (v.getId() == R.id.circle_menu_mask) {
            // Touching the mask closes the circle menu; onMenuClosed then hides the mask.
            mCircleMenu.closeMenu();
            return true;
        }

        return false;
    }

    @Override
    public void onSwitchContainer(boolean switchEye) {
        //视频连接与断开
        if (switchEye) {
            mPresenter.getVideoPresenter().autoPlay(true, false);
        } else {
            mIsPlaying = false;
            //关闭视频
            mPresenter.getVeldevelEyePresenter().stopRecordVideo();
            mPresenter.getVideoPresenter().stopPlay(false);
            //是否有正在运行的指令
            mPresenter.getVideoPresenter().stopCmdRunning();
        }
    }

    @Override
    public boolean isLandScape() {
        return mLandScape;
    }

    @Override
    public void onPermissionReqResult(int requestCode, boolean result) {
        // Continues the capture or record action that was waiting for permission; the request
        // codes match those passed to judgePermissionOver23.
        if (requestCode == CODE_VIDEOPLAY_CAPTURE_PERMISSION) {
            if (result) {
                mPresenter.getVeldevelEyePresenter().captureImage();
            } else {
                show(getString(R.string.permission_is_deny));
            }
        } else if (requestCode == CODE_VIDEOPLAY_RECORD_PERMISSION) {
            if (result) {
                mPresenter.getVeldevelEyePresenter().recordVideo();
            } else {
                show(getString(R.string.permission_is_deny));
            }
        }
    }

    /**
     * 竖屏
     */
    private void doPortrait() {
        //没有全屏
        mPresenter.caculateEyeContainer(false);
        String text = ((VoiceCmdFragment) mLandMenuFragment[1]).getVoiceChangeText();
        if (text != null) {
            ((VoiceCmdFragment) mPortMenuFragment[4]).setVoiceChangeText(text);
            mEyeInputVoiceEt.setText(text);
        }
        showTitle();
        liveCallIv.setVisibility(View.VISIBLE);
        mEyeCmdMenuLayout.setVisibility(View.VISIBLE);
        if (mCircleMenu.isOpened()) {
            mCircleMenuMask.setVisibility(View.VISIBLE);
        }
        mCircleMenu.setVisibility(View.VISIBLE);
        mEyeCmdFragmentLayout.setVisibility(View.VISIBLE);
        if (mInputShow) {
            mRobotCmdVoiceText.setVisibility(View.VISIBLE);
        }
        onOritationChange(false);
    }

    /**
     * 横屏
     */
    private void doLandScape() {
        mPresenter.caculateEyeContainer(true);
        String text = ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText();
        if (text != null) {
            ((VoiceCmdFragment) mLandMenuFragment[1]).setVoiceChangeText(text);
            mEyeInputVoiceEt.setText(text);
        }
        hideTitle();
        liveCallIv.setVisibility(View.GONE);
        mEyeCmdMenuLayout.setVisibility(View.GONE);
        mCircleMenuMask.setVisibility(View.GONE);
        mCircleMenu.setVisibility(View.GONE);
        mEyeCmdFragmentLayout.setVisibility(View.GONE);
        if (mInputShow) {
            //切换到横屏隐藏输入框
            mPresenter.toggleSoftKeyBoard();
        }
        onOritationChange(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity handles itself. Nothing
        // happens until a device is known, and desk robots keep their layout, so isRobotE is
        // refreshed from the device type first.
        super.onConfigurationChanged(newConfig);
        UserInfo user = getDeviceInfo();
        if (user == null) {
            return;
        }
        isRobotE = MatchUtil.isRobotE(user.getType());
        if (isRobotE) {
            return;
        }
        LogUtils.e(null, "横竖屏切换");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.e(null, "竖屏");
            doPortrait();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.e(null, "横屏");
            doLandScape();
        }
    }

    @Override
    public void onMenuSelected(int position) {

        // The submenu is identified by its drawable id rather than its position, because the
        // desk-robot menu lacks the light entry and the positions shift. The light1 and record1
        // icons map to the same actions as their base icons.
        switch (mCircleMenu.getMenuDrawableList(position)) {
            case R.mipmap.eye_menu_vol_add:
                //增加音量
                mPresenter.getVeldevelEyePresenter().getRobotVolumn(true);
                break;
            case R.mipmap.eye_menu_vol_sub:
                //减少音量
                mPresenter.getVeldevelEyePresenter().getRobotVolumn(false);
                break;
            case R.mipmap.eye_menu_light1:
            case R.mipmap.eye_menu_light:
                //开关灯
                mPresenter.getVeldevelEyePresenter().lightSwitch(mIsLightOn);
                break;
            case R.mipmap.eye_menu_capture:
                //抓拍
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_CAPTURE_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().captureImage();
                }
                break;

            case R.mipmap.eye_menu_record1:
            case R.mipmap.eye_menu_record:
                //录像
                if (PermissionRequestUtil.judgePermissionOver23(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, CODE_VIDEOPLAY_RECORD_PERMISSION)) {
                    mPresenter.getVeldevelEyePresenter().recordVideo();
                }
                break;

        }
    }

    @Override
    public void onMenuOpenedEnd() {
        // The mask appears only after the open animation ends and is hidden again in onMenuClosed.
        mCircleMenuMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuOpenedStart() {

    }

    @Override
    public void onMenuClosed() {
        mCircleMenuMask.setVisibility(View.GONE);
    }

    /**
     * 全部显示未选中状态 点击的显示选中
     *
     * @param index
     */
    @Override
    public void notifyMenuData(int index) {
        mFootMenuIv.setImageResource(index == 0 ? Constant.EYE_MENU_IMAGE_SELECTED[0] : Constant.EYE_MENU_IMAGE_UN_SELECT[0]);
        mHeadMenuIv.setImageResource(index == 1 ? Constant.EYE_MENU_IMAGE_SELECTED[1] : Constant.EYE_MENU_IMAGE_UN_SELECT[1]);
        mHandMenuIv.setImageResource(index == 2 ? Constant.EYE_MENU_IMAGE_SELECTED[2] : Constant.EYE_MENU_IMAGE_UN_SELECT[2]);
        mFaceMenuIv.setImageResource(index == 3 ? Constant.EYE_MENU_IMAGE_SELECTED[3] : Constant.EYE_MENU_IMAGE_UN_SELECT[3]);
        mVoiceMenuIv.setImageResource(index == 4 ? Constant.EYE_MENU_IMAGE_SELECTED[4] : Constant.EYE_MENU_IMAGE_UN_SELECT[4]);
    }

    @Override
    public int getPortMenuIndex() {
        return mPortMenuIndex;
    }

    @Override
    public Fragment[] getMenuFragList() {
        return mPortMenuFragment;
    }

    @Override
    public void switchFragment(boolean isVoiceFragment) {
    }

    @Override
    public void setLightOpen(boolean isOpen) {
        mIsLightOn = isOpen;
    }

    @Override
    public boolean getLightOpen() {
        return mIsLightOn;
    }

    @Override
    public CircleMenu getCircleMenu() {
        return mCircleMenu;
    }

    @Override
    public boolean isDeskRobot() {
        return isRobotE;
    }

    @Override
    public FrameLayout getEyeContainer() {
        return mEyeContainer;
    }

    @Override
    public View getVoiceInputText() {
        return mRobotCmdVoiceText;
    }

    @Override
    public View getHeaderLayout() {
        return mHeaderLayout;
    }

    @Override
    public EditText getVoiceInputEditText() {
        return mEyeInputVoiceEt;
    }

    @Override
    public void setInputShowFlag(boolean isShow) {
        mInputShow = isShow;
    }

    @Override
    public VoiceCmdFragment getCurrentVoiceCmdFragment() {
        // Picks the voice fragment for the current orientation: landscape index
        // VOICE_CMD_MENU_INDEX, portrait index 4.
        return mLandScape ? (VoiceCmdFragment) mLandMenuFragment[VOICE_CMD_MENU_INDEX] : (VoiceCmdFragment) mPortMenuFragment[4];
    }

    @Override
    public String getCurrentVoiceText() {
        return mLandScape ? ((VoiceCmdFragment) mPortMenuFragment[4]).getVoiceChangeText() : ((VoiceCmdFragment) mLandMenuFragment[1]).getVoiceChangeText();
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    @Override
    public void removeDelayCallBacks() {
        // Cancels a replay scheduled by onVideoPlayError.
        INTERNAL_HANDLER.removeCallbacks(mAutoPlayRunnable);
    }

    /**
     * mIsPaused follows onPause and onResume; mInputShow tracks whether the soft keyboard and
     * floating voice input are up and is also set by the presenter through setInputShowFlag.
     */
    private boolean mIsPaused, mLandScape = false, isRobotE = false;
    private boolean mIsLightOn = false;
    private boolean mInputShow = false;

    /***
     *  Constant
     */
    public static final int CODE_VIDEOPLAY_RECORD_PERMISSION = 1009;
    public static final int CODE_VIDEOPLAY_CAPTURE_PERMISSION = 1008;

    /**
     * Has no overrides, so messages sent without a Runnable are not handled; only posted Runnables
     * do work.
     */
    private static class InternalHandler extends Handler {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The play thread is tied to the visible lifetime: started here and stopped with setStop
        // in onStop.
        mPresenter.getVideoPresenter().startPlayThread();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.getVideoPresenter().setStop();
    }


    /***** 设备列表列表点击  */
    @Override
    public void onClickDeviceItem(int position) {
        // position indexes mDeviceList, the same list the adapter displays, so it matches the
        // tapped row.
        mPresenter.deviceListItemClick(mDeviceList.get(position));
    }


    @Override
    public void checkRobotType() {
        // Does nothing until device info exists. A desk robot hides the foot, hand, face, charge
        // and light controls and is switched to the head menu, index 1, since foot is hidden.
        UserInfo user = getDeviceInfo();
        if (user == null) {
            return;
        }
        isRobotE = MatchUtil.isRobotE(user.getType());
        if (footContainer != null)
            footContainer.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        if (mLandFaceBtn != null)
            mLandFaceBtn.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        if (mLandHandBtn != null)
            mLandHandBtn.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        if (handContainer != null)
            handContainer.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        if (faceContainer != null)
            faceContainer.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        if (mChargeBtn != null)
            mChargeBtn.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
        //切换到头部模式
        if (isRobotE) {
            mPresenter.getVeldevelEyePresenter().onMenuListItemClick(1);
        }
        if (mLandLightBtn != null)
            mLandLightBtn.setVisibility(isRobotE ? View.GONE : View.VISIBLE);
    }

    @Override
    public FragmentCallBack getCallBack() {
        return this;
    }

    @Override
    public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
        return this;
    }

    @Override
    public ArrayList<EyeMenuBean> getMenuList() {
        return null;
    }

    @Override
    public View.OnClickListener getOnclickListener() {
        return this;
    }


    @Override
    public void setMenuList(ArrayList<EyeMenuBean> menuList) {

    }

    @Override
    public onGetVideoState getVideoState() {
        return this;
    }

    @Override
    public void onPlayPosition(int position) {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }
}
