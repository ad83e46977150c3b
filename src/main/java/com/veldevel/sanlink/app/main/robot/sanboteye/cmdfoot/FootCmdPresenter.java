/*
 * Turns touches on three round direction buttons into foot move commands for a robot, and loads
 * and shows the robot's list of map positions. A touch down, or a slide onto a new button, first
 * sends a head reset on an io thread. When that reply comes back on the main thread, the foot move
 * starts and repeats on a worker roughly every 400 ms until a stop clears mIsRunning.
 * caculatePoint must run before any touch is handled, since getPointType hit-tests against the
 * centers it sets. getMapList sends a map query; solveMapResult matches the reply by seq and
 * switches the view between the list, the empty state and the error/refresh state.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.RobotMapResponse;
import com.veldevel.net.RobotPositionBean;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.footpage.FootPageFragment;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead.HeadCmdPresenter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FootCmdPresenter extends BasePresenter {
    /**
     * Button codes returned by getPointType; TYPE_FOOT_NONE means the point lies outside all three
     * circles, and in mLastType it also means no button is held.
     */
    private static final int TYPE_FOOT_UP = 1;
    private static final int TYPE_FOOT_LEFT = 2;
    private static final int TYPE_FOOT_RIGHT = 3;
    public static final int TYPE_FOOT_NONE = 4;
    /**
     * Each is fixed once when the class loads; solveMapResult compares a reply's seq with them to
     * tell map-list replies from set replies.
     */
    public static final long SEQ_GET_ROBOTMAPLIST = AndroidUtil.getSEQ();
    public static final long SEQ_SET_ROBOTMAPLIST = AndroidUtil.getSEQ();
    /**
     * Number of positions each FootPageFragment page covers in initFootFragment.
     */
    public static final int PAGE_SIZE = 50;
    //移动：
    public static final int VELDEVEL_CMD_MOVE_UP = 1001;
    public static final int VELDEVEL_CMD_MOVE_DOWN = 1002;
    public static final int VELDEVEL_CMD_MOVE_LEFT = 1003;
    public static final int VELDEVEL_CMD_MOVE_RIGHT = 1004;
    public static final int VELDEVEL_CMD_MOVE_STOP = 1005;

    /**
     * Body part code for foot commands, set on every move RobotCmd.
     */
    public static final int VELDEVEL_CMD_TYPE_FOOT = 3001;

    /**
     * Static, so every presenter shares it; removeHandler clears all its pending callbacks,
     * including the delayed error-text change posted by showErrorInfo.
     */
    @SuppressLint("HandlerLeak")
    public final static InteralHandler INTERAL_HANDLER = new InteralHandler();
    private IFootCmdView mFootView;
    /**
     * Button centers in container pixels, written only by caculatePoint and zero until it runs
     * with a nonzero size.
     */
    private int mUpX, mUpY, mLeftX, mLeftY, mRightX, mRightY;

    // Read by the sending loop on a worker thread, written from the UI thread
    private volatile boolean mIsRunning = false;
    /**
     * Button diameter in pixels; getPointType uses half of it as the hit radius.
     */
    private int x225Px;
    /**
     * Extra sideways spacing for the left and right buttons, half of it added in caculatePoint.
     */
    private int x150Px;
    /**
     * Only read by showErrorInfo, which cancels the current toast when this is false.
     */
    private boolean isHidden = false;
    /**
     * Button the finger is currently on; set on down and move, and reset to NONE on release so a
     * late head-reset reply will not start a move.
     */
    private int mLastType = TYPE_FOOT_NONE;
    /**
     * Time of the last repeated move send; shared by all send loops, so a new loop waits out
     * whatever remains of the 400 ms since the previous send.
     */
    private long mExecuteTime = 0;
    // Counts head resets; only the newest one goes on to send its move
    private int mResetCount = 0;

    /**
     * Reads both dimension resources once; the hit test and the layout maths use these cached
     * pixel values.
     */
    public FootCmdPresenter(IFootCmdView mFootView, Context mContext) {
        super(mContext);
        this.mFootView = mFootView;
        x225Px = mContext.getResources().getDimensionPixelSize(R
                .dimen.x_225);
        x150Px = mContext.getResources().getDimensionPixelSize(R
                .dimen.x_150);
    }

    /**
     * 停止向小九发送指令
     */
    public void stopCmdRunning() {
        // The repeat loop in sendCmdToRobot sees this at its next check and exits; no stop command
        // is sent to the robot.
        mIsRunning = false;
    }

    /**
     * 触碰事件
     */
    public void onContrlTouch(MotionEvent event) {
        // Right is the default; only up and left overwrite it, so the remaining button type,
        // right, keeps this value.
        int moveCmd = VELDEVEL_CMD_MOVE_RIGHT;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside every button records NONE and returns, so the matching ACTION_UP
                // later does nothing in whenCancel.
                int downType = getPointType(event.getX(), event.getY());
                LogUtils.e(null, "downtype=" + downType);
                mLastType = downType;
                if (downType == TYPE_FOOT_NONE) {
                    return;
                }
                if (downType == TYPE_FOOT_UP) {
                    moveCmd = VELDEVEL_CMD_MOVE_UP;
                } else if (downType == TYPE_FOOT_LEFT) {
                    moveCmd = VELDEVEL_CMD_MOVE_LEFT;
                }
                //复位头部
                resetHead(moveCmd);
                // The highlight changes at once, while the move itself waits for the head reset
                // reply.
                setControlImageView(downType);
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE:
                int moveType = getPointType(event.getX(), event.getY());
                LogUtils.e(null, "moveType=" + moveType);
                // Moving within the same region, including within empty space, changes nothing, so
                // a running repeat loop carries on.
                if (moveType == mLastType) {
                    break;
                }
                setControlImageView(moveType);
                //上次移动指令还在执行
                if (moveType != mLastType) {
                    // Leaving a held button sends stop, which also clears mIsRunning and ends the
                    // old loop. For example, sliding from up to left sends stop, sets mLastType to
                    // LEFT, then calls resetHead(MOVE_LEFT).
                    if (mLastType != TYPE_FOOT_NONE) {//发送停止移动指令
                        sendCmdToRobot(VELDEVEL_CMD_MOVE_STOP);
                    }
                }
                mLastType = moveType;
                // Sliding into empty space only stops; with mLastType now NONE, any pending
                // head-reset reply will not start a move.
                if ((moveType) == TYPE_FOOT_NONE) {
                    break;
                }
                if (moveType == TYPE_FOOT_UP) {
                    moveCmd = VELDEVEL_CMD_MOVE_UP;
                } else if (moveType == TYPE_FOOT_LEFT) {
                    moveCmd = VELDEVEL_CMD_MOVE_LEFT;
                }
                //复位头部
                resetHead(moveCmd);
                break;
            // Lifting a second finger also ends control and stops the robot.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                whenCancel();
                break;
        }
    }

    /**
     * Sends stop and resets the images and the held button only if the last touch was on a button.
     */
    private void whenCancel() {
        // Skips when no button is held, e.g. after a slide into empty space already sent the stop,
        // so stop is not sent twice.
        if (mLastType == TYPE_FOOT_NONE) {
            return;
        }
        mLastType = TYPE_FOOT_NONE;
        sendCmdToRobot(VELDEVEL_CMD_MOVE_STOP);
        setControlImageView(TYPE_FOOT_NONE);
    }

    /**
     * 设置DirectionImageView
     *
     * @param type 当前触碰的按钮类型
     */
    public void setControlImageView(int type) {
        // Only the image matching the type gets the big resource; with NONE, all three show the
        // normal image.
        mFootView.getFootUp().setImageResource(type == TYPE_FOOT_UP ? R.mipmap.foot_direction_big :
                R.mipmap.foot_direction_control);
        mFootView.getFootLeft().setImageResource(type == TYPE_FOOT_LEFT ? R.mipmap.foot_direction_big :
                R.mipmap.foot_direction_control);
        mFootView.getFootRight().setImageResource(type == TYPE_FOOT_RIGHT ? R.mipmap.foot_direction_big :
                R.mipmap.foot_direction_control);
    }

    /**
     * 判断触碰位置
     */
    private int getPointType(float x, float y) {
        //判断是否点击在了上
        float xDistance = Math.abs(mUpX - x);
        // Circles are tested in order up, left, right, and the first match wins if they overlap.
        // The radius uses integer division, e.g. x225Px 225 gives 112, and the comparison includes
        // the edge.
        float yDistance = Math.abs(mUpY - y);
        double distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        if (distance <= x225Px / 2) {
            return TYPE_FOOT_UP;
        }
        xDistance = Math.abs(mLeftX - x);
        yDistance = Math.abs(mLeftY - y);
        distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        if (distance <= x225Px / 2) {
            return TYPE_FOOT_LEFT;
        }
        xDistance = Math.abs(mRightX - x);
        yDistance = Math.abs(mRightY - y);
        distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        if (distance <= x225Px / 2) {
            return TYPE_FOOT_RIGHT;
        }
        return TYPE_FOOT_NONE;
    }

    /**
     * 计算各个按钮的坐标值
     *
     * @param widthPixels  容器宽度
     * @param heightPixels 容器高度
     */
    public void caculatePoint(int widthPixels, int heightPixels) {
        // Before layout the size can be zero; the method then returns and leaves the centers as
        // they were.
        if (widthPixels == 0 || heightPixels == 0) {
            LogUtils.e(null, "container width is 0 , or height is 0");
            return;
        }
        // Example with an 800x600 container, x225Px 225 and x150Px 150: center (400,300), up
        // (400,188), left (400-112-75=213, 412), right (400+112+75=587, 412).
        int containerCenterX = widthPixels / 2;
        int containerCenterY = heightPixels / 2;
        mUpX = containerCenterX;
        mUpY = (containerCenterY) - (x225Px / 2);
        mLeftX = containerCenterX - x225Px / 2 - x150Px / 2;
        mLeftY = containerCenterY + x225Px / 2;
        mRightX = containerCenterX + x225Px / 2 + x150Px / 2;
        mRightY = containerCenterY + x225Px / 2;
    }

    /**
     * Returns an empty string for any code not listed; the label is stored against each move seq
     * in SeqManager.
     */
    private String getCmdZnContent(int cmd) {
        String cmdStr = "";
        switch (cmd) {
            case VELDEVEL_CMD_MOVE_UP:
                cmdStr = mContext.getString(R.string.go_straight);
                break;
            case VELDEVEL_CMD_MOVE_DOWN:
                cmdStr = mContext.getString(R.string.back_off);
                break;
            case VELDEVEL_CMD_MOVE_LEFT:
                cmdStr = mContext.getString(R.string.turn_left);
                break;
            case VELDEVEL_CMD_MOVE_RIGHT:
                cmdStr = mContext.getString(R.string.turn_right);
                break;
            case VELDEVEL_CMD_MOVE_STOP:
                cmdStr = mContext.getString(R.string.go_stop);
                break;
            default:
                break;
        }
        return cmdStr;
    }

    /**
     * 发送指令到智能机器人
     */
    private void sendCmdToRobot(final int cmd) {
        // Set before the device check, so a stop clears the flag even with no device. Any other
        // command sets it, before the worker starts, so a later stop can end that loop.
        mIsRunning = (VELDEVEL_CMD_MOVE_STOP != cmd);
        //回调不为空,当前设备不为空
        if (mFootView.getCallBack() != null && mFootView.getCallBack().getDeviceInfo() != null) {
            final RobotCmd robotCmd = new RobotCmd();
            robotCmd.setMoveCmd(cmd);
            robotCmd.setBodyPart(VELDEVEL_CMD_TYPE_FOOT);
            robotCmd.setDevUid(mFootView.getCallBack().getDeviceInfo().getUid());
            robotCmd.setSendType(mFootView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
            robotCmd.setCompanyId(RobotMainActivity.mCompanyId);
            robotCmd.setCompanyMode(1);
            robotCmd.setSpeed(4);
            // The send runs on an io thread and the result comes back on the main thread; the
            // subscription is held in mDisposable from the base class.
            mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer o) throws Exception {
                    int result = 0;
                    if (cmd == VELDEVEL_CMD_MOVE_STOP) {
                        // A stop is sent once, with a fresh seq, and also records a statistics
                        // entry.
                        DataStatisticsUtil.writeFunctionToDB(7,
                                1794, mContext);
                        result = NetApi.getInstance().onRobotMove(robotCmd, AndroidUtil.getSEQ());
                    } else {
                        //此处判断智能机器人当前移动
                        while (mIsRunning) {
                            //间隔超过400毫秒才发送一次指令
                            if (Math.abs(System.currentTimeMillis() - mExecuteTime) > 400 && mIsRunning) {
                                mExecuteTime = System.currentTimeMillis();
                                long seq = AndroidUtil.getSEQ();
                                SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent
                                        (cmd));
                                result = NetApi.getInstance().onRobotMove(robotCmd, seq);
                                if (result != 0) {//移动失败
                                    break;
                                }
                            }
                        }
                    }
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (new Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) throws Exception {
                            // Only a nonzero result is shown to the user, through the view's show
                            // method.
                            if (result != 0) {
                                mFootView.show(ErrorMsgManager.getString(mContext, result));
                            }
                        }
                    }));
        } else {
            // Nothing is sent; the log only tells whether the callback or the device was missing.
            LogUtils.e(null, "未获取到当前设备!! device=" + (mFootView.getCallBack() == null ?
                    "callback null" : "device null"));
        }
    }

    /**
     * 调节头部角度
     *
     * @param cmd 头部复位后发送的脚部指令
     */
    private void resetHead(final int cmd) {
        //回调不为空,当前设备不为空
        if (mFootView.getCallBack() != null && mFootView.getCallBack().getDeviceInfo() != null) {
            // Incremented on the main thread and captured, so the reply callback can tell whether
            // a newer reset has started since.
            final int count = ++mResetCount;
            mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer o) throws Exception {
                    RobotCmd robotCmd = new RobotCmd();
                    robotCmd.setBodyPart(HeadCmdPresenter.VELDEVEL_CMD_TYPE_HEAD);
                    robotCmd.setMoveCmd(HeadCmdPresenter.VELDEVEL_CMD_HEAD_RESET);
                    robotCmd.setDevUid(mFootView.getCallBack().getDeviceInfo().getUid());
                    robotCmd.setSendType(mFootView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                    robotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                    robotCmd.setCompanyMode(1);
                    long seq = AndroidUtil.getSEQ();
                    // Only the newest reset seq is kept in SeqManager; each reset overwrites it.
                    SeqManager.getInstance().mHeadResetSeq = seq;
                    // The reset result is ignored by the subscriber; the foot move is attempted
                    // whatever it returns.
                    return NetApi.getInstance().onRobotMove(robotCmd, seq);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            //发送脚部指令
                            // Only while a button is held: a release before this point sent the stop.
                            // A newer reset (the finger moved to another button) supersedes this one.
                            if (mLastType != TYPE_FOOT_NONE && count == mResetCount) {
                                sendCmdToRobot(cmd);
                            }
                        }
                    }));
        } else {
            // No reset is sent, so no foot move follows this touch either.
            LogUtils.e(null, "未获取到当前设备!! device=" + (mFootView.getCallBack() == null ?
                    "callback null" : "device null"));
        }
    }

    /**
     * 获取地图信息
     */
    public void getMapList() {
        LogUtils.e(null, "查询地图信息");
        // Cancels a pending error-text change before the views are hidden for the new query.
        removeHandler();
        beginQueryMap();
        //回调不为空,当前设备不为空
        if (mFootView.getCallBack() != null && mFootView.getCallBack().getDeviceInfo() != null) {
            // The progress bar is shown only when a request goes out; it is dismissed on a send
            // failure here or when solveMapResult receives the reply.
            mFootView.showProgressBar();
            mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer o) throws Exception {
                    // Asks for page 1 with 20 entries per page, passed as a JSON string inside the
                    // Settings request.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", 1);
                    map.put("page_size", 20);
                    JSONObject json = new JSONObject(map);
                    String paramsJson = json.toString();
                    Settings settings = new Settings();
                    settings.setParams(paramsJson);
                    settings.setUid(mFootView.getCallBack().getDeviceInfo().getUid());
                    settings.setType(1050723);
                    settings.setCompanyId(RobotMainActivity.mCompanyId);
                    settings.setCompanyMode(1);
                    // The returned value is only the send status; the list itself arrives later
                    // through solveMapResult under SEQ_GET_ROBOTMAPLIST.
                    return NetApi.getInstance().onSendSettingCMD(settings, SEQ_GET_ROBOTMAPLIST);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                    (new Consumer<Integer>() {
                        @Override
                        public void accept(Integer result) throws Exception {
                            if (result != 0) {
                                mFootView.dismissProgressBar();
                                showErrorInfo(ErrorMsgManager.getString(mContext, result));
                            }
                        }
                    }));
        } else {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mFootView.getCallBack() == null ?
                    "callback null" : "device null"));
            // With no device, the error view with the refresh option is shown instead.
            showErrorInfo(mContext.getString(R.string.no_device_info));
        }
    }


    /**
     * 提示错误信息
     *
     * @param s 错误信息
     */
    private void showErrorInfo(String s) {
        // The toast is cancelled only when the page is not hidden.
        if (!isHidden()) {
            ToastUtil.cancelToast();
        }
        // Error state shows the error text and refresh layout and hides the pager. After 1500 ms
        // the text becomes the refresh prompt unless the activity is finishing or destroyed; the
        // cast needs mContext to be an Activity.
        mFootView.getErrorText().setVisibility(View.VISIBLE);
        mFootView.getErrorText().setText(s);
        mFootView.getRefreshLayout().setVisibility(View.VISIBLE);
        mFootView.getFragmentViewPager().setVisibility(View.GONE);
        INTERAL_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null && !((Activity) mContext).isFinishing() && !((Activity)
                        mContext).isDestroyed()) {
                    mFootView.getErrorText().setText(mContext.getString(R.string.click_refresh));
                }
            }
        }, 1500);
    }

    public void removeHandler() {
        // A null token removes every pending callback and message from the shared handler.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化
     *
     * @param robotUid 机器人uid
     */
    public void doInit(int robotUid) {
        // With no stored user, onChangeRobot gets false, the container is left unchanged and no
        // map query is made.
        final UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(robotUid);
        //若是robot，则没有宝儿眼的功能区
        mFootView.onChangeRobot(userInfo != null && MatchUtil.isRobotD(userInfo.getType()));
        LinearLayout mContainer = mFootView.getContainer();
        if (userInfo != null && (mContainer) != null) {
            // For a robotD type the container is hidden and the map list is queried; for other
            // types it is shown.
            mContainer.setVisibility(MatchUtil.isRobotD(userInfo.getType()) ? View.GONE : View
                    .VISIBLE);
        }
        if (userInfo != null && MatchUtil.isRobotD(userInfo.getType())) {
            getMapList();
        }
    }

    /**
     * 接收底图数据
     *
     * @param result 返回的数据
     */
    public void solveMapResult(JniResponse result) {
        // Replies with any other seq are ignored.
        if (result.getSeq() == SEQ_GET_ROBOTMAPLIST) {
            LogUtils.e(null, "获取到地图信息");
            mFootView.dismissProgressBar();
            // A failed send shows the error view with the mapped message.
            if (result.getResult() != 0) {//发送失败
                showErrorInfo(ErrorMsgManager.getString(mContext, result.getResult()));
                return;
            }
            if (result.getObj() != null && result.getObj() instanceof SettingParams) {
                SettingParams obj = (SettingParams) result.getObj();
                try {
                    // The params string is parsed as RobotMapResponse; only a result of 1 counts
                    // as success, and any other is mapped to an error message.
                    RobotMapResponse settingParams = new Gson().fromJson(obj.getParams(),
                            RobotMapResponse.class);
                    // A null parse result changes no view, leaving all three hidden as
                    // beginQueryMap set them.
                    if (settingParams != null) {
                        if (settingParams.getResult() != 1) {
                            LogUtils.e(null, "mapResponse.getResult()=" + settingParams.getResult());
                            showErrorInfo(ErrorMsgManager.getString(mContext, settingParams
                                    .getResult()));
                            return;
                        }
                        List<RobotPositionBean> list = settingParams.getList();
                        // A null or empty list shows the no-position state instead of the pager.
                        if (list == null || list.size() == 0) {
                            setNoMapData();
                            return;
                        }
                        showDataList();

                        // The pager is made visible before the list is handed to the view.
                        mFootView.setMapdataList(list);
                    }
                } catch (Exception e) {
                    // A parse failure shows the error view with the refresh option.
                    ThrowableExtension.printStackTrace(e);
                    showErrorInfo(mContext.getString(R.string.click_refresh));
                }
            } else {
                // A missing object, or one that is not SettingParams, is treated as no map data.
                setNoMapData();
            }
        } else if (result.getSeq() == SEQ_SET_ROBOTMAPLIST) {
            // A set reply only shows a success or mapped error message; the views are not changed.
            mFootView.show(result.getResult() == 0 ? mContext.getString(R.string
                    .string_success) : ErrorMsgManager.getString(mContext, result.getResult()));
        }
    }

    /**
     * 当前没有地图数据
     */
    private void setNoMapData() {
        // These three helpers each set the same three views, so at most one of them is visible at
        // a time.
        mFootView.getNoPositionText().setVisibility(View.VISIBLE);
        mFootView.getRefreshLayout().setVisibility(View.GONE);
        mFootView.getFragmentViewPager().setVisibility(View.GONE);
    }

    /**
     * 开始查询地图
     */
    private void beginQueryMap() {
        // All three are hidden while the query is in flight; the error text is not touched here.
        mFootView.getNoPositionText().setVisibility(View.GONE);
        mFootView.getFragmentViewPager().setVisibility(View.GONE);
        mFootView.getRefreshLayout().setVisibility(View.GONE);
    }

    private void showDataList() {
        mFootView.getNoPositionText().setVisibility(View.GONE);
        mFootView.getFragmentViewPager().setVisibility(View.VISIBLE);
        mFootView.getRefreshLayout().setVisibility(View.GONE);
    }

    /**
     * 初始化页面
     */
    public void initFootFragment() {
        LogUtils.e(null, "initFootFragment");
        // Pages are built from the cached position list; an empty list sets no pages and leaves
        // the view's current fragments.
        int size = CacheUtil.getInstance().positionList.size();
        LogUtils.e(null, "地图 size=" + size);
        if (size == 0) {
            return;
        }
        // Ceiling division: 120 positions give 2 full pages plus 1, so 3 pages; 100 give exactly
        // 2.
        int PageCount = (size % PAGE_SIZE) == 0 ? (size / PAGE_SIZE) : (size / PAGE_SIZE + 1);
        LogUtils.e(null, "PageCount=" + PageCount);
        Fragment[] mFragments = new Fragment[PageCount];
        for (int i = 0; i < mFragments.length; i++) {
            // Each page gets start index i*PAGE_SIZE and always the count PAGE_SIZE, e.g. with 120
            // positions the third page starts at 100 with 20 entries left.
            mFragments[i] = new FootPageFragment();
            ((FootPageFragment) mFragments[i]).setCallBack(mFootView.getCallBack());
            ((FootPageFragment) mFragments[i]).setDataIndex(i * PAGE_SIZE, PAGE_SIZE);
        }
        mFootView.setFootFragment(mFragments);
    }

    /**
     * Read by showErrorInfo to decide whether to cancel the current toast.
     */
    public boolean isHidden() {
        return isHidden;
    }

    /**
     * 设置是否隐藏
     *
     * @param hidden 是否隐藏
     */
    public void setHidden(boolean hidden) {
        // The caller sets this; nothing in this class changes it.
        isHidden = hidden;
    }

    /**
     * Adds nothing to Handler; its no-argument constructor binds it to the looper of the thread
     * that first initializes the class.
     */
    private static class InteralHandler extends Handler {

    }
}
