/*
 * Acts as the presenter behind the robot main screen, sizing its video and voice-input areas,
 * loading the signed-in user and the chosen robot, and routing robot command responses to the
 * view. Start-up runs as a chain: doInit switches to the eye page, getUserInfo loads the user on
 * an io thread, and only on success getDeviceInfo picks the robot. Only after that come initUI,
 * initRobotStatus and the video presenter's init. Sequence numbers kept in SeqManager link each
 * sent command to its later JniResponse in solveRobotStatus. The view, the two child presenters
 * and a shared preference key for the chosen robot uid hold the state the steps share.
 */
package com.veldevel.sanlink.app.main.robot.newrobot;

import io.reactivex.Flowable;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.robot.sanboteye.IVeldevelEyeView;
import com.veldevel.sanlink.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.veldevel.sanlink.app.main.robot.sanboteye.videoplay.IVideoPlayView;
import com.veldevel.sanlink.app.main.robot.sanboteye.videoplay.VideoPlayPresenter;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.DeviceListDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no screen state of its own beyond pixel sizes measured once and the shared click time;
 * everything else is read from and written to the view.
 */
public class RobotMainPresenter extends BasePresenter {
    private int mDp70;
    /**
     * Both half-screen fields start at 0 and are set to half the screen size in the constructor.
     */
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    /**
     * Shared by the eye and voice buttons, so a click on either one blocks the other for 500 ms as
     * well.
     */
    private long mLastClickTime = 0;
    private int mDp50;
    /**
     * Pixel height reserved for the voice text area, computed once in the constructor and exposed
     * through getVoiceTextHeight.
     */
    private int mVoiceTextHeight;
    private IRobotMainView mMainView;
    private VideoPlayPresenter mVideoPresenter;
    private VeldevelEyePresenter mVeldevelEyePresenter;
    private CompanyRobotDBManager companyRobotDBManager;
    private FriendDBManager mFriendManager;
    private UserInfoDBManager mUserInfoManager;
    private int mVisibleHeight;
    private int mVisibleWidth;

    /**
     * Builds both child presenters around their own views and caches screen sizes in pixels, so
     * later layout code does not measure the screen again.
     */
    public RobotMainPresenter(Context context, IRobotMainView mMainView, IVideoPlayView mVideoPlayView, IVeldevelEyeView mVeldevelEyeView) {
        super(context);
        this.mMainView = mMainView;
        mVideoPresenter = new VideoPlayPresenter(mVideoPlayView, context);
        mVeldevelEyePresenter = new VeldevelEyePresenter(mVeldevelEyeView, context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        mFriendManager = FriendDBManager.getInstance(mContext);
        mUserInfoManager = UserInfoDBManager.getInstance(mContext);
		
		//获取到显示的高度和宽度
        mVisibleHeight = ScreenUtil.getHeight();
        mVisibleWidth = ScreenUtil.getWidth();
		// Half of the screen size, in contrast to mVisibleHeight and mVisibleWidth, which hold the
		// full values.
		mScreenHeight = ScreenUtil.getHeight()/2;
        mScreenWidth = ScreenUtil.getWidth()/2;
        mDp50 = ScreenUtil.dip2px(50);
        mDp70 = ScreenUtil.dip2px(70);
        // Takes three sevenths of the screen height left after 120 dp, minus 50 dp, with integer
        // division. If the screen is 1920 px and dip2px(120) gives 360 and dip2px(50) gives 150,
        // then (1920-360)*3/7 = 668 and the result is 518.
        mVoiceTextHeight = (ScreenUtil.getHeight()-ScreenUtil.dip2px(120))*3/7-ScreenUtil.dip2px(50);
    }

    public int getVoiceTextHeight(){
        return mVoiceTextHeight;
    }
	
	/**
	 * Returns the full visible height, not the halved mScreenHeight.
	 */
	public int getScreenHeight(){
        return mVisibleHeight;
    }

    /**
     * 初始化操作
     */
    public void doInit() {
        // Runs the eye-page switch and menu selection before the async user and device loads
        // start; the container size is set at once while those loads are still running.
        clickEyeBtn();
        setFootMenuChecked();
        getUserInfo();
        caculateEyeContainer(false);
    }
	
	/**
     * 设置视频播放窗口的大小/高/宽
     *
     * @param isFullScreen 是否是全屏
     */
    public void caculateEyeContainer(boolean isFullScreen) {
        // The params are LinearLayout params with MATCH_PARENT width, so the eye container must
        // sit inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (!isFullScreen) {//非全屏的时候调整高度
            int statusHeight = 0;
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            // A status bar above 150 px counts as 0. With 75 px on a 1920 px screen and dip2px(45)
            // = 135, the height is 1920-135-75 = 1710.
            if(statusHeight>150){//状态栏高度异常时按0处理
                statusHeight = 0;
            }
            LogUtils.e(null,"statusHeight 高度="+statusHeight);
            // 高度为屏幕高度-菜单栏高度-状态栏高度
            layoutParams.height = mVisibleHeight - ScreenUtil.dip2px(45) - statusHeight;
        } else {//全屏的时候高度为屏幕宽度
            // Uses the screen width as the height in full-screen mode, which fills a landscape
            // screen when the width was measured in portrait.
            layoutParams.height = mVisibleWidth;
        }
        mMainView.getEyeContainer().setLayoutParams(layoutParams);
    }

    /**
     * 计算输入框的高度
     */
    public void caculateVoiceInputView(int appVisibleHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = mDp50;

        //判断是否显示了状态栏
        Rect r = new Rect();
        mMainView.getHeaderLayout().getWindowVisibleDisplayFrame(r);
        // Puts the 50 dp input box 70 dp above the bottom of the visible area, less the window
        // frame's top offset. With appVisibleHeight 1800, mDp70 210, mDp50 150 and r.top 75, the
        // top margin is 1365.
        layoutParams.topMargin = appVisibleHeight - mDp70 - mDp50 - r.top;

        mMainView.getVoiceInputText().setLayoutParams(layoutParams);

    }

    /**
     * 设置底部菜单按钮
     */
    private void setFootMenuChecked() {
        // Selects the first entry of the eye presenter's menu list as the default page.
        mVeldevelEyePresenter.onMenuListItemClick(0);
    }

    private void setScreenDefaultCanChange() {
        mVeldevelEyePresenter.setParentOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * 初始化机器状态
     */
    private void initRobotStatus() {
        // Sends a status query for the current device off the main thread; the send result arrives
        // in the subscriber, and the robot's answer arrives later through solveRobotStatus.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                //查询设备状态
                                Settings settings = new Settings();
                                settings.setParams("{}");
                                settings.setUid(mMainView.getDeviceInfo().getUid());
                                settings.setType(1050674);
                                settings.setCompanyId(RobotMainActivity.mCompanyId);
                                settings.setCompanyMode(1);
                                long seq = AndroidUtil.getSEQ();
                                // The sequence is stored before sending so a fast reply can still
                                // be matched against mQueryRobotStatus in solveRobotStatus.
                                SeqManager.getInstance().mQueryRobotStatus = seq;
                                return NetApi.getInstance().onSendSettingCMD(settings, seq);
                            }
                        })
                        .subscribeOn(Schedulers.io())//网络请求在子线程里
                        .observeOn(AndroidSchedulers.mainThread())//下面改ui显示是在主线程操作
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                LogUtils.e(null, "查询机器状态=" + integer);
                                // A nonzero send result is reported at once as the device being
                                // offline, together with the mapped error text; 0 means only that
                                // the send started.
                                if (integer != 0) {
                                    mMainView.show(mContext.getString(R.string.current_device_not_online) + "：" + ErrorMsgManager.getString(mContext, integer));
                                }
                            }
                        })
        );
    }

    public VideoPlayPresenter getVideoPresenter() {
        return mVideoPresenter;
    }

    public VeldevelEyePresenter getVeldevelEyePresenter() {
        return mVeldevelEyePresenter;
    }

    /**
     * 切换输入框状态
     */
    public void toggleSoftKeyBoard() {
        // Always hides the input box and keyboard whatever its state, and casts mContext, so the
        // context must be an Activity.
        mMainView.setInputShowFlag(false);
        mMainView.getVoiceInputText().setVisibility(View.GONE);
        KeyboardUtil.hideSoftInput((Activity) mContext);
    }

    public void solveRobotStatus(JniResponse jniResponse) {
        // Matches the response sequence against each pending command in turn: face command, move
        // command map, head reset, then status query. Each of the first three consumes its own
        // sequence and returns. A status-query reply with result 0 falls through to the version
        // handling below.
        if (SeqManager.getInstance().mFaceCmdSeq == jniResponse.getSeq()) {
            LogUtils.e(null, "脸部指令：jniresponse=" + jniResponse.toString());
            //表情控制的开始和停止
            mMainView.show(jniResponse.getResult() == 0 ? mContext.getString(R.string.cmd_send_success) : mContext.getString(R.string.cmd_send_error) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            // Resetting to 0 frees the face slot so later responses are not taken as face replies.
            SeqManager.getInstance().mFaceCmdSeq = 0;
            return;
        }

        // The move map stores, per sequence, the message to show on success, so a non-empty value
        // marks a pending move command.
        if (!TextUtils.isEmpty(SeqManager.getInstance().mMoveCmdSeq.get(jniResponse.getSeq()))) {
            //移动相关指令
            LogUtils.e(null, "移动指令：jniresponse=" + jniResponse.toString());
            if (jniResponse.getResult() != 0) {
                mMainView.show(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            } else {
                // On a failing params result the error is already shown, and the method returns
                // before the map is cleared.
                if (!solveParamsResult(jniResponse)) {
                    return;
                }
                showToastWhenVideoNotPlaying(SeqManager.getInstance().mMoveCmdSeq.get(jniResponse.getSeq()), mContext);
            }
            // Clears every pending move entry, not just the matched one.
            SeqManager.getInstance().mMoveCmdSeq.clear();
            return;
        } else if (SeqManager.getInstance().mHeadResetSeq == jniResponse.getSeq()) {//头部复位命令
            LogUtils.e(null, "头部复位：jniresponse=" + jniResponse.toString());
            if (jniResponse.getResult() != 0) {
                mMainView.show(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            } else {
                showToastWhenVideoNotPlaying(mContext.getString(R.string.reset_head), mContext);
            }
            SeqManager.getInstance().mHeadResetSeq = 0;
            return;
        } else if (SeqManager.getInstance().mQueryRobotStatus == jniResponse.getSeq()) {
            LogUtils.e(null, "查询设备状态：jniresponse=" + jniResponse.toString());
            if (jniResponse.getResult() != 0) {
                mMainView.show(mContext.getString(R.string.query_device_state_error) + "：" + ErrorMsgManager.getString(mContext, jniResponse.getResult()));
                return;
            }
        }
        // Any other response that carries a nonzero result is shown as an error here and goes no
        // further.
        if (jniResponse.getResult() != 0) {
            mMainView.show(ErrorMsgManager.getString(mContext, jniResponse.getResult()));
            return;
        }
        // A SettingParams payload is read as the version only for the status query; every other
        // one goes to the eye presenter.
        if (jniResponse.getObj() != null && jniResponse.getObj() instanceof SettingParams) {
            if (SeqManager.getInstance().mQueryRobotStatus == jniResponse.getSeq()) {//查询设备状态
                SettingParams obj = (SettingParams) jniResponse.getObj();
                mMainView.setCmdVersion(obj.getVersion());//保存版本号
                LogUtils.e(null, "mMainView.getVersion=" + obj.getVersion());
            } else {
                mVeldevelEyePresenter.solveCmdResult(jniResponse);
            }
        }
    }

    /**
     * Returns true when the response has no SettingParams, no params text, params that fail to
     * parse, or "result" equal to 1, with 1 also being the default when the key is absent; returns
     * false only after showing an error.
     */
    public boolean solveParamsResult(JniResponse jniResponse) {
        if (jniResponse.getObj() != null && jniResponse.getObj() instanceof SettingParams) {
            SettingParams obj = (SettingParams) jniResponse.getObj();
            if (obj == null || TextUtils.isEmpty(obj.getParams())) {
                return true;
            }
            try {
                JSONObject object = new JSONObject(obj.getParams());
                int result = object.optInt("result", 1);
                int errorCode = object.optInt("error_code", 0);
                if (result == 1) {
                    return true;
                }
                // A negative error_code replaces the result. {"result":0,"error_code":-3} shows
                // the text for -3, while {"result":0} shows the text for 0.
                if (errorCode < 0) {
                    result = errorCode;
                }
                mMainView.show(ErrorMsgManager.getString(mContext, result));
                return false;
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }

    private void showToastWhenVideoNotPlaying(String msg, Context context) {
        // Head-reset and stop messages are never shown through this path, whatever the video
        // state.
        if (msg != null && msg.equals(mContext.getString(R.string.reset_head))) {
            return;
        }
        if (msg != null && msg.equals(mContext.getString(R.string.go_stop))) {
            return;
        }
        // Other messages appear only when no video is playing and the view allows toasts.
        if (!mMainView.isVideoPlaying() && mMainView.showToast()) {
            mMainView.show(msg);
        }
    }


    /**
     * 初始化账户信息
     */
    private void getUserInfo() {
        // Looks up the current uid's user on an io thread and stores it in the view; the
        // subscriber then either ends the screen or goes on to the device step.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                UserInfo userInfo = mFriendManager.queryByUid(CommonUtil.getUid(mContext));
                                mMainView.setUserInfo(userInfo);
                                // Success is judged by reading back from the view, so 1 means no
                                // user was found for the uid.
                                return mMainView.getUserInfo() == null ? 1 : 0;
                            }
                        })
                        .subscribeOn(Schedulers.io())//网络请求在子线程里
                        .observeOn(AndroidSchedulers.mainThread())//下面改ui显示是在主线程操作
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // Without a user the activity is finished; otherwise the device
                                // load runs next, so the device step never starts without a user.
                                if (integer == 1) {
                                    mMainView.show(mContext.getString(R.string.go_login_first));
                                    ((Activity) mContext).finish();
                                } else {
                                    getDeviceInfo();
                                }
                            }
                        })
        );
    }

    /**
     * 初始化设备信息
     */
    private void getDeviceInfo() {
        // Picks the robot to show from the saved uid and the robot table, saves and broadcasts the
        // choice, and stores it in the view.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                SharedPreferencesUtil.getInstance().readSharedPreferences(mContext);
                                // -9999 is the default when no robot was saved yet; it matches no
                                // robot, so the first one is chosen.
                                int uid = SharedPreferencesUtil.getInstance().getValue("choosen_robot_uid", -9999);
                                List<DBCompanyRobot> robots = companyRobotDBManager.queryAllRobots();
                                if (robots == null || robots.size() == 0) {
                                    return 1;
                                } else {
                                    boolean contained = false;
                                    int realUid = uid;
                                    int index = 0;
                                    for (int i = 0; i < robots.size(); i++) {
                                        UserInfo info = robots.get(i).getUserInfo();
                                        if (info != null && uid == info.getUid()) {
                                            contained = true;
                                            index = i;
                                            break;
                                        }
                                    }
                                    // index stays 0 when nothing matched, so both realUid and the
                                    // stored device come from the first robot. If uid 42 was saved
                                    // but the first robot has uid 7, then 7 is written back and
                                    // robot 0 is used.
                                    if (!contained) {//之前保存的设备不存在，那么默认显示第一个设备
                                        realUid = robots.get(0).getUserInfo().getUid();
                                    }
                                    saveDeviceToXml(realUid);
                                    BroadcastManager.robotChange(mContext, "com.qhcloud.robot.change", realUid);
                                    mMainView.setDeviceInfo(robots.get(index).getUserInfo());//保存到内存
                                    mMainView.setCompanyId(robots.get(index).getCompanyId());//保存到内存
                                    // Returns 1 when the table is empty or the stored device is
                                    // null, and the subscriber then ends the screen.
                                    return mMainView.getDeviceInfo() == null ? 1 : 0;
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())//网络请求在子线程里
                        .observeOn(AndroidSchedulers.mainThread())//下面改ui显示是在主线程操作
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                if (integer == 1) {
                                    mMainView.show(mContext.getString(R.string.add_robot_first));
                                    ((Activity) mContext).finish();
                                } else {
                                    // The robot name, status query and video init run only once a
                                    // device is set, because each one reads it from the view.
                                    initUI();
                                    initRobotStatus();//初始化机器状态
						   			mVideoPresenter.doInit();//初始化视频播放
                                }
                            }
                        })
        );
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // LifeUtil.checkName picks the label from the device info, and setRobotName then applies
        // it.
        setRobotName(LifeUtil.checkName(mMainView.getDeviceInfo()));
    }

    /**
     * 设置机器人姓名
     */
    private void setRobotName(String name) {
        // Sets the name text and color, then lets the view adjust for the robot type.
        mMainView.getRobotName().setText(name);
        mMainView.getRobotName().setTextColor(mContext.getResources().getColor(R.color.colorText));
        mMainView.checkRobotType();
    }

    /**
     * 保存设备信息
     */
    private void saveDeviceToXml(int uid) {
        // Writes the same "choosen_robot_uid" key that getDeviceInfo reads, so the choice survives
        // a restart.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", uid);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 第一次使用应用
     */
    public void saveMaskFlag() {
        // Stores false under "first_mask" with the same write, put and commit sequence used for
        // the robot uid.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("first_mask", false);
        SharedPreferencesUtil.getInstance().commit();
    }

    /**
     * 选择设备
     */
    public void deviceListItemClick(UserInfo userInfo) {
        LogUtils.e(null,"deviceListItemClick");
        // The dialog closes on every pick, even when the switch is then refused.
        mMainView.getDeviceDialog().dismiss();
        // Picking the robot already shown does nothing more.
        if (userInfo.getUid() == mMainView.getDeviceInfo().getUid()) {//选中的是当前设备
            return;
        }
        // A switch is allowed only while the video presenter is neither opening nor closing;
        // otherwise a reminder is shown and the current robot stays.
        if (!mVideoPresenter.isClosing() && !mVideoPresenter.isOpening()) {//视频打开或关闭过程中不能切换设备
            // The change is broadcast only when the switch is taken, not when it is refused.
            BroadcastManager.robotChange(mContext, "com.qhcloud.robot.change", userInfo.getUid());
            // Recording stops before the view moves to the new device.
            mVeldevelEyePresenter.stopRecordVideo();//停止录像
            solveQueryResult(userInfo);
        } else {//提醒
            mMainView.show(mContext.getString(R.string.video_isplaying_or_close));
        }


    }

    /**
     * 查询设备列表
     */
    private void queryDeviceList() {
        // Reads all robots on an io thread and hands the list to the view and dialog on the main
        // thread.
        mDisposable.add(
                Flowable.just(1)
                        .map(new Function<Integer, ArrayList<DBCompanyRobot>>() {
                            @Override
                            public ArrayList<DBCompanyRobot> apply(Integer integer) throws Exception {
                                return (ArrayList<DBCompanyRobot>) companyRobotDBManager.queryAllRobots();
                            }
                        })
                        .subscribeOn(Schedulers.io())//网络请求在子线程里
                        .observeOn(AndroidSchedulers.mainThread())//下面改ui显示是在主线程操作
                        .subscribe(new Consumer<ArrayList<DBCompanyRobot>>() {
                            @Override
                            public void accept(ArrayList<DBCompanyRobot> robots) throws Exception {
                                // The subscriber calls getDeviceDialog, so the dialog must already
                                // exist; showDeviceDialog creates it first.
                                mMainView.setDeviceList(robots);
                                //刷新列表
                                mMainView.getDeviceDialog().updateDeviceRecyclerView2(robots);
                            }
                        })
        );
    }

    /**
     * Creates the dialog once and marks the current device in it; later calls reuse it and only
     * reset its cancel flags.
     */
    private void initDeviceDialog() {
        if (mMainView.getDeviceDialog() == null) {
            mMainView.setDeviceDialog(new DeviceListDialog(mContext));
            UserInfo info = mMainView.getDeviceInfo();
            if(info!=null) {
                mMainView.getDeviceDialog().setChoosenDeviceUid(info.getUid());
            }
            mMainView.getDeviceDialog().doInit(mMainView.getOnclickListener(), mMainView.getDeviceItemClickListener(),true);
        }
        // Cancel settings are applied on every call, including the first.
        mMainView.getDeviceDialog().setCanceFlag(true);
        mMainView.getDeviceDialog().setCancelable(true);
    }

    /**
     * 显示设备对话框
     */
    public void showDeviceDialog() {
        // Create, then query, then show: the dialog opens at once and its list refreshes when the
        // query returns.
        initDeviceDialog();
        queryDeviceList();
        mMainView.getDeviceDialog().show();

    }

    /**
     * 关闭设备对话框
     */
    public void dismissDeviceDialog() {
        if (mMainView.getDeviceDialog() != null) {
            mMainView.getDeviceDialog().dismiss();
        }
    }


    /**
     * 处理查询结果
     */
    private void solveQueryResult(UserInfo userInfo) {
        // -9999 is the same "no robot" value used as the preference default; it ends the screen
        // through deviceNotFound.
        if (userInfo.getUid() == -9999) {//没有这个设备
            deviceNotFound();
        } else {
            mMainView.setDeviceInfo(userInfo);
            setRobotName(LifeUtil.checkName(userInfo));
            saveDefaultDeviceUid(userInfo.getUid());
            initRobotStatus();//初始化机器状态
            // Name, saved uid and status query are all set before the view is told the device
            // changed.
            mMainView.onDeviceChange(userInfo);//设备改变后的相关操作

        }
    }

    /**
     * 保存选中的设备
     */
    private void saveDefaultDeviceUid(int uid) {
        // Saves the uid like saveDeviceToXml and also moves the dialog's selection when the dialog
        // exists.
        SharedPreferencesUtil.getInstance().writeSharedPreferences(mContext);
        SharedPreferencesUtil.getInstance().putValue("choosen_robot_uid", uid);
        SharedPreferencesUtil.getInstance().commit();

        if (mMainView.getDeviceDialog() != null) {
            mMainView.getDeviceDialog().setChoosenDeviceUid(uid);
        }

    }

    /**
     * Shows the error and finishes, so mContext must be an Activity.
     */
    private void deviceNotFound() {
        mMainView.show(mContext.getString(R.string.device_id_error));
        ((Activity) mContext).finish();
    }

    /**
     * Page 0 is the eye page; repeat clicks on it are ignored before the time check, so they do
     * not restart the 500 ms window.
     */
    public void clickEyeBtn(){
        if(mMainView.getCurrentFragment() == 0){
            return;//重复点击
        }

        // Math.abs also blocks clicks when the clock has moved backwards by less than 500 ms.
        if(Math.abs(System.currentTimeMillis() - mLastClickTime)<500){
            return;//防止快速点击
        }
        mLastClickTime = System.currentTimeMillis();
        // The eye page follows the sensor for orientation, while the voice page locks to portrait.
        mVeldevelEyePresenter.setParentOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mMainView.switchToEyeFragment();
        mMainView.setCurrentFragment(0);
        mMainView.onSwitchContainer(true);
    }

    /**
     * Mirrors clickEyeBtn for page 1, using the same repeat and timing checks.
     */
    public void clickVoiceBtn(){
        if(mMainView.getCurrentFragment() == 1){
            return;//重复点击
        }
        if(Math.abs(System.currentTimeMillis() - mLastClickTime)<500){
            return;//防止快速点击
        }
        mLastClickTime = System.currentTimeMillis();
        //互动语音界面屏幕方向锁定竖屏
        mVeldevelEyePresenter.setParentOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The page index is set after the switch, and onSwitchContainer(false) tells the view the
        // voice page is active.
        mMainView.switchToVoiceFragment();
        mMainView.setCurrentFragment(1);
        mMainView.onSwitchContainer(false);
    }

    /**
     * 设置镜像模式
     */
    public void setMirrorMode() {
        // Leaves the mirror toggle to the video presenter.
        mVideoPresenter.setMirrorMode();
    }
}
