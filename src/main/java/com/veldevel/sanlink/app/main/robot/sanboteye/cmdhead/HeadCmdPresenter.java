/*
 * Sends head movement commands to the robot as RobotCmd moves, serialized on a single-thread
 * scheduler so they leave in the order they were issued. Each send stores a display string under
 * its sequence number in SeqManager and records a statistics entry. A nonzero send result is shown
 * through the view on the main thread. For RobotE devices, left and right turns and the stop that
 * follows a turn go out with the foot body-part code instead of the head code.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhead;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import java.util.concurrent.Executors;
import android.content.Context;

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
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

public class HeadCmdPresenter extends BasePresenter {
    private IHeadCmdView mHeadView;
    /**
     * Static, so all presenter instances share one worker thread; sends never overlap, and each
     * lastCmd update finishes before the next command is built.
     */
    private static final Scheduler CMD_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Body-part codes passed to setBodyPart: head 1001 and foot 3001.
     */
    public static final int VELDEVEL_CMD_TYPE_HEAD = 0x3E9,//1001
            VELDEVEL_CMD_TYPE_FOOT = 0xBB9, //3001
            //头部电机指令
            VELDEVEL_CMD_HEAD_RESET =0x3EE; //1006 头部回位
    /**
     * The previous command sent, read only to decide which body part a stop 1005 belongs to; it is
     * read and written only inside the map step on CMD_SCHEDULER.
     */
    int lastCmd = 0;

    public HeadCmdPresenter(IHeadCmdView headCmdView, Context context) {
        super(context);
        this.mHeadView = headCmdView;
    }

    public void doInit() {

    }

    /**
     * 返回头部指令对应的提示文字
     */
    private String getCmdZnContent(int cmd) {
        // Codes outside 1001 to 1005 keep the empty string.
        String cmdString = "";
        switch (cmd) {
            case 1001:
                cmdString = mContext.getString(R.string.head_up);
                break;
            case 1002:
                cmdString = mContext.getString(R.string.head_down);
                break;
            case 1003:
                cmdString = mContext.getString(R.string.head_turn_left);
                break;
            case 1004:
                cmdString = mContext.getString(R.string.head_turn_right);
                break;
            case 1005:
                cmdString = mContext.getString(R.string.go_stop);
                break;
        }
        return cmdString;
    }

    public void sendToRobot(final int cmd) {
        // Requires both the callback and its device info; otherwise nothing is queued and only the
        // log line records which one was missing.
        if (mHeadView.getCallBack() != null && mHeadView.getCallBack().getDeviceInfo() != null) {
            mDisposable.add(Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            RobotCmd robotCmd = new RobotCmd();
                            robotCmd.setMoveCmd(cmd);

                            UserInfo deviceInfo = mHeadView.getCallBack().getDeviceInfo();
                            //RobotE的左右转动及其后的停止指令按底盘类型发送
                            robotCmd.setBodyPart((deviceInfo != null && (cmd == 1003 ||
                                    cmd == 1004 ||
                                    (cmd == 1005 && (lastCmd == 1004
                                    || lastCmd == 1003))))
                                    && MatchUtil.isRobotE(deviceInfo.getType()) ?
                                    HeadCmdPresenter.VELDEVEL_CMD_TYPE_FOOT : HeadCmdPresenter.VELDEVEL_CMD_TYPE_HEAD);

                            robotCmd.setDevUid(mHeadView.getCallBack().getDeviceInfo().getUid());
                            // The send type is 1 only when the callback reports command version 1,
                            // and 0 for any other version.
                            robotCmd.setSendType(mHeadView.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                            robotCmd.setSpeed(4);
                            robotCmd.setCompanyId(RobotMainActivity.mCompanyId);
                            robotCmd.setCompanyMode(1);
                            // The display text is stored under this request's sequence number in
                            // the shared SeqManager map before the command goes out.
                            long seq = AndroidUtil.getSEQ();
                            SeqManager.getInstance().mMoveCmdSeq.put(seq, getCmdZnContent(cmd));
                            // Updated only after the body part is chosen, so a stop is compared
                            // against the command sent before it.
                            lastCmd = cmd;
                            DataStatisticsUtil.writeFunctionToDB(7, 1795, mContext);
                            return NetApi.getInstance().onRobotMove(robotCmd, seq);
                        }
                    })
                    .subscribeOn(CMD_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            // A nonzero result is turned into a message by ErrorMsgManager and
                            // shown through the view.
                            if (integer != 0) {
                                mHeadView.show(ErrorMsgManager.getString(mContext, integer));
                            }
                        }
                    })
            );
        } else {
            LogUtils.e(null, "未获取到当前设备!! device=" + (mHeadView.getCallBack() == null ? "callback null" : "device null"));
        }
    }
}
