/*
 * Turns slider gestures into robot hand movement commands and decides which hand controls are
 * visible. A down or up press starts a loop on an io thread that resends the same move command
 * about every 300 ms. The loop ends when stopCmdRunning, stopHand or the opposite press clears its
 * flag, or when a newer press of the same kind bumps its generation. Each send gets a fresh
 * sequence number whose readable label is stored in SeqManager, and any nonzero result is shown as
 * a message on the main thread. doInit builds the preset-action pages and applies checkRobot for
 * the current device.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SeqManager;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand.handpage.HandPageFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

public class HandCmdPresenter extends BasePresenter {
    private IHandCmdView mHandView;
    // Read by the sending loops on a worker thread, written from the UI thread
    private volatile boolean mIsDowning, mIsUping;
    // Bumped on each down press so only the newest down loop keeps running
    private volatile int mDownGeneration = 0;
    // Bumped on each up press so only the newest up loop keeps running
    private volatile int mUpGeneration = 0;
    /**
     * These times are shared across presses, so a new press within 300 ms of the last send of the
     * same kind waits out the gap before its first send.
     */
    private long mDownExecuteTime = 0, mUpExecuteTime = 0;
    public static final int VELDEVEL_CMD_MOVE_UP = 1001;
    public static final int VELDEVEL_CMD_MOVE_DOWN = 1002;
    public static final int VELDEVEL_CMD_MOVE_STOP = 1005;//停止
    public static final int VELDEVEL_CMD_TYPE_LEFT_HAND = 2001;//左手
    public static final int VELDEVEL_CMD_TYPE_RIGHT_HAND = 2002;//右手
    /**
     * Number of preset actions given to each page.
     */
    public static final int PAGE_SIZE = 12;




    public HandCmdPresenter(Context context, IHandCmdView v) {
        super(context);
        this.mHandView = v;
    }
    public void doInit() {
        initHandFragment();
    }

    private void initHandFragment() {
        LogUtils.e(null,"initHandFragment");
        int PageCount;
        // Ceiling division. For example, 30 descriptions give 30 / 12 = 2 full pages plus one for
        // the 6 left over, so 3 pages starting at indices 0, 12 and 24.
        if (Constant.CMD_HAND_OPTIONS_DESCRIBE.length % PAGE_SIZE == 0) {
            PageCount = Constant.CMD_HAND_OPTIONS_DESCRIBE.length / PAGE_SIZE;
        } else {
            PageCount = Constant.CMD_HAND_OPTIONS_DESCRIBE.length / PAGE_SIZE + 1;
        }
        LogUtils.e(null,"PageCount=" + PageCount);
        Fragment[] mHandPages = new Fragment[PageCount];
        for (int i = 0; i < PageCount; i++) {
            // Each page gets the host callback, its start index and PAGE_SIZE as the count.
            mHandPages[i] = new HandPageFragment();
            ((HandPageFragment) mHandPages[i]).setCallBack(mHandView.getCallBack());
            ((HandPageFragment) mHandPages[i]).setDataIndex(i * PAGE_SIZE, PAGE_SIZE);
        }
        mHandView.setHandFragment(mHandPages);
        // Here getCallBack() and its device info must be non-null, unlike in the send methods,
        // which check both.
        int uid = mHandView.getCallBack().getDeviceInfo().getUid();
        checkRobot(uid);
    }

    /**
     * Maps a move code and body part to the label stored against a sequence number. Any body part
     * other than the left hand gets the right-hand labels, and any move other than up or down gets
     * the stop label.
     */
    private String getCmdZnContent(int type, int bodyPart) {
        if (bodyPart == VELDEVEL_CMD_TYPE_LEFT_HAND) {
            return type == VELDEVEL_CMD_MOVE_UP ? mContext.getString(R.string.left_hand_up) : (type == VELDEVEL_CMD_MOVE_DOWN ? mContext.getString(R.string.left_hand_down) : mContext.getString(R.string.go_stop));
        }
        return type == VELDEVEL_CMD_MOVE_UP ? mContext.getString(R.string.right_hand_up) : (type == VELDEVEL_CMD_MOVE_DOWN ? mContext.getString(R.string.right_hand_down) : mContext.getString(R.string.go_stop));
    }

    public void stopCmdRunning() {
        // Only clears the flags: running loops exit at their next check, and no stop command is
        // sent.
        mIsDowning = false;
        mIsUping = false;
    }

    public void solveHandDown(final boolean left) {
        // Flags and generation change before the device check, so even a press with no device ends
        // a running up loop and any older down loop.
        mIsDowning = true;
        mIsUping = false;
        final int generation = ++mDownGeneration;
        if (mHandView.getCallBack() == null || mHandView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mHandView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        // Flowable.just emits one item, so the loop body runs once per press on an io thread, and
        // its result arrives on the main thread.
        Flowable<Integer> observable = Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            // Holds the last send result; it stays 0 if the loop ends before any send.
            int res = 0;

            @Override
            public Integer apply(Integer integer) throws Exception {
                RobotCmd mRobotCmd = new RobotCmd();
                mRobotCmd.setMoveCmd(VELDEVEL_CMD_MOVE_DOWN);
                mRobotCmd.setBodyPart(left ? VELDEVEL_CMD_TYPE_LEFT_HAND : VELDEVEL_CMD_TYPE_RIGHT_HAND);
                mRobotCmd.setDevUid(mHandView.getCallBack().getDeviceInfo().getUid());
                // Send type is 1 only for command version 1 and 0 for every other version.
                mRobotCmd.setSendType(mHandView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                mRobotCmd.setSpeed(4);
                mRobotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                mRobotCmd.setCompanyMode(1);
                // The loop spins checking the clock and sends only once more than 300 ms have
                // passed since the last down send. The absolute difference also lets a send
                // through after the clock is set back by more than 300 ms.
                while (mIsDowning && generation == mDownGeneration) {
                    if (Math.abs(System.currentTimeMillis() - mDownExecuteTime) > 300) {
                        mDownExecuteTime = System.currentTimeMillis();
                        long seq = AndroidUtil.getSEQ();
                        SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent(VELDEVEL_CMD_MOVE_DOWN, mRobotCmd.getBodyPart()));
                        res = NetApi.getInstance().onRobotMove(mRobotCmd, seq);
                        // A nonzero result ends the loop and is returned for display; zero keeps
                        // it repeating.
                        if (res != 0) break;
                    }
                }
                return res;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        mDisposable.add(observable.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // 0 means success; anything else is turned into text by ErrorMsgManager.
                if (integer != 0) mHandView.show(ErrorMsgManager.getString(mContext,integer));
            }
        }));
    }

    public void solveHandUp(final boolean left) {
        // Clearing the down flag makes a running down loop stop at its next check.
        mIsDowning = false;
        mIsUping = true;
        final int generation = ++mUpGeneration;
        if (mHandView.getCallBack() == null || mHandView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mHandView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        Flowable<Integer> observable = Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                RobotCmd mRobotCmd = new RobotCmd();
                mRobotCmd.setMoveCmd(VELDEVEL_CMD_MOVE_UP);
                mRobotCmd.setBodyPart(left ? VELDEVEL_CMD_TYPE_LEFT_HAND : VELDEVEL_CMD_TYPE_RIGHT_HAND);
                mRobotCmd.setDevUid(mHandView.getCallBack().getDeviceInfo().getUid());
                mRobotCmd.setSendType(mHandView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                mRobotCmd.setSpeed(4);
                mRobotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                mRobotCmd.setCompanyMode(1);
                // Unlike the down loop, send results are ignored here. The loop runs until the
                // flag is cleared or a newer up press starts its own loop, and always returns 0.
                while (mIsUping && generation == mUpGeneration) {
                    if (Math.abs(System.currentTimeMillis() - mUpExecuteTime) > 300) {
                        mUpExecuteTime = System.currentTimeMillis();
                        long seq = AndroidUtil.getSEQ();
                        SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent(VELDEVEL_CMD_MOVE_UP, mRobotCmd.getBodyPart()));
                        NetApi.getInstance().onRobotMove(mRobotCmd, seq);
                    }

                }
                return 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        mDisposable.add(observable.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) mHandView.show(ErrorMsgManager.getString(mContext,integer));
            }
        }));
    }

    public void stopHand(final boolean left) {
        // Both flags are cleared first so the loops stop repeating before the single stop command
        // goes out.
        mIsDowning = false;
        mIsUping = false;
        if (mHandView.getCallBack() == null || mHandView.getCallBack().getDeviceInfo() == null) {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mHandView.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        Flowable<Integer> observable = Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                RobotCmd mRobotCmd = new RobotCmd();
                mRobotCmd.setMoveCmd(VELDEVEL_CMD_MOVE_STOP);
                mRobotCmd.setBodyPart(left ? VELDEVEL_CMD_TYPE_LEFT_HAND : VELDEVEL_CMD_TYPE_RIGHT_HAND);
                mRobotCmd.setDevUid(mHandView.getCallBack().getDeviceInfo().getUid());
                mRobotCmd.setSendType(mHandView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                mRobotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                mRobotCmd.setCompanyMode(1);
                mRobotCmd.setSpeed(4);
                long seq = AndroidUtil.getSEQ();
                SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent(VELDEVEL_CMD_MOVE_STOP, mRobotCmd.getBodyPart()));
                // Records a usage entry before sending; the arguments are passed on as given.
                DataStatisticsUtil.writeFunctionToDB(7,1796,mContext);
                // Unlike the loops, this sends exactly one command and returns its result for
                // display.
                return NetApi.getInstance().onRobotMove(mRobotCmd, seq);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        mDisposable.add(observable.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) mHandView.show(ErrorMsgManager.getString(mContext,integer));
            }
        }));
    }

    public void checkRobot(int uid) {
        // If no user is stored for the uid, every visibility stays unchanged.
        UserInfo userInfo = UserInfoDBManager.getInstance(mContext).queryByUid(uid);
        if (userInfo != null) {
            // The pager and the two hand layouts are exclusive. When MatchUtil.isRobotD accepts
            // the type, the pager shows and both layouts hide; otherwise it is the reverse. Null
            // views are skipped.
            if (mHandView.getViewPager() != null)
                mHandView.getViewPager().setVisibility(MatchUtil.isRobotD(userInfo.getType()) ? View.VISIBLE : View.GONE);
            LinearLayout mLeftLayout = mHandView.getLeftLayout();
            LinearLayout mRightLayout = mHandView.getRightLayout();
            if (mLeftLayout != null) {
                mLeftLayout.setVisibility(!MatchUtil.isRobotD(userInfo.getType()) ? View.VISIBLE : View.GONE);
            }
            if (mRightLayout != null)
                mRightLayout.setVisibility(!MatchUtil.isRobotD(userInfo.getType()) ? View.VISIBLE : View.GONE);
        }
    }
}
