/*
 * Runs one peer-to-peer audio or video call with the peer the view reports as room id, from either
 * the calling or the called side. The caller sends the P2P server address as a chat message in
 * onCallRequest. Once msgResponse sees that send acknowledged, it builds the LiveManager in
 * initLive and starts capture. The callee gets the address in onCallResponse and builds the
 * manager at once. An acknowledged connect message leads to startRender, which stops the ring and
 * starts heartbeats and the call timer. Two listeners keep the through values that heartbeats
 * send, and close the call after repeated Offline events.
 */
package com.veldevel.sanlink.app.main.message.chat.video;

import com.veldevel.sanlink.util.ServerHost;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.peergine.android.livemulti.pgLibLive;
import com.veldevel.lib.manager.LiveManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.ServerInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.PlayerManager;
import com.veldevel.sanlink.manager.model.VideoImp;
import com.veldevel.sanlink.manager.model.biz.IVideo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.JsonUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.reactivestreams.Subscription;

public class LivePresenter extends BasePresenter {

    private static final String TAG = "LivePresenter";
    /**
     * Null until initLive runs, so openLocalVideo, sendHeartBeat, showVideo and startRecord must
     * only be called after that.
     */
    private LiveManager mLiveManager;
    /**
     * Plays the ring tone from initLive until startRender, startConnect, cancelConnect,
     * refuseConnect or close stops it.
     */
    private PlayerManager mPlayerManager;
    private IVideo mIVideo;
    private IVideoView mIVideoView;
    /**
     * 自管理Timer
     */
    private Timer mTimer;
    /**
     * peergine 服务器IP
     */
    private String mIP = ServerHost.of("203.0.113.10:7781");
    /**
     * 是否正在刷新
     */
    private boolean isUpdate = false;

    /**
     * 主叫：true<p>
     * 被叫：false
     */
    private boolean isRequest = false;

    /**
     * Set at construction and refreshed by sendHeartBeat and by capture-side Message events;
     * isTimeout measures from it.
     */
    private long lastAccessTime = System.currentTimeMillis();

    /**
     * Company id sent with every outgoing call message and stored with the call record that update
     * writes.
     */
    private int companyId = 0;

    /**
     * 获取去服务器点对点连接的 capture，through
     */
    private int captureThrough;

    /**
     * 获取去服务器点对点连接的 render，through
     */
    private int rednerThrough;

    public LivePresenter(Context mContext) {
        super(mContext);
    }

    /**
     * Peer details looked up by room id in the constructor; it may be null, so every use in this
     * class checks it first.
     */
    private UserInfo userInfo;

    /**
     * The view must already report its room id here, since the peer's user info is fetched with it
     * and handed straight back to the view.
     */
    public LivePresenter(Context mContext, IVideoView IVideoView, int companyId, boolean isRequest) {
        this(mContext);
        mIVideoView = IVideoView;
        mIVideo = new VideoImp(mContext);

        this.isRequest = isRequest;
        mPlayerManager = new PlayerManager();
        this.companyId = companyId;
        int id = mIVideoView.getRoomId();
        userInfo = mIVideo.getUserInfoByUid(id);
        mIVideoView.setUserInfo(userInfo);
    }

    /**
     * 竖屏为：true<p>
     * 横屏为：false<p>
     */
    public void setPortrait(boolean isP) {
        if (mLiveManager != null)
            mLiveManager.setPortrait(isP);
    }

    /**
     * 开启定时器
     */
    public void startTimer() {
        // Cancelling first keeps at most one heartbeat timer running when startTimer is called
        // again.
        cancelTimer();
        mTimer = new Timer();
        // The task first runs 5000 ms after scheduling and then every 5000 ms, on the Timer's own
        // thread rather than the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mLiveManager.onSendHeartBeat();
                if (userInfo != null) {
                    mIVideo.sendVideoTalkGreeting(userInfo.getUid(), captureThrough, rednerThrough);
                }
            }
        }, 5000, 5000);
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 初始化Live
     */
    private void initLive() {
        Log.i(TAG, "initLive");
        // The local user id is passed as the to side and the room id as the from side of the
        // LiveManager session.
        String to = String.valueOf(Constant.UID);
        String from = String.valueOf(mIVideoView.getRoomId());
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(from) || TextUtils.isEmpty(mIP)) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }
        // The ring starts here on both sides and keeps playing until the call is connected,
        // cancelled, refused or closed.
        mPlayerManager.setAssertData(mContext, "ring.mp3");
        mPlayerManager.start();
        // Type 10 is the only type treated as video; any other type gets a LiveManager with video
        // off.
        boolean isVideo = mIVideoView.getType() == 10;
        boolean isE = userInfo != null && MatchUtil.isRobotE(userInfo.getType());
        mLiveManager = new LiveManager(mContext, to, from, mIP, isVideo, isE);
        // A 32-character account switches the manager to landscape; setPortrait's null check
        // passes because the manager was just created.
        if (userInfo != null && userInfo.getAccount().length() == 32) {
            setPortrait(false);
        }
        mLiveManager.setCaptureListener(mCaptureListener);
        mLiveManager.setRenderListener(mRenderListener);
        // isRequest is true here for a caller (set by the constructor or onCallRequest), so only
        // the caller opens capture now; a callee needs a separate openLocalVideo call.
        mLiveManager.setRequest(isRequest);
        if (isRequest) {
            openLocalVideo();
        }
    }

    public void openLocalVideo() {
        boolean isVideo = mIVideoView.getType() == 10;
        // Capture starts for video calls on both sides, and for any type on the caller side;
        // otherwise nothing happens.
        if (isVideo || isRequest) {
            mLiveManager.setLayout(mIVideoView.getLayout());
            mLiveManager.initCapture();
            mLiveManager.startCapture();
        }
    }

    public void changeVideoParams(boolean isLand) {
        if (mLiveManager != null) {
            mLiveManager.changeVideoParams(isLand);
        }
    }

    /**
     * 主叫时调用
     */
    public void onCallRequest() {
        Log.i(TAG, "onCallRequest");
        mIVideoView.setState(mContext.getString(R.string.qh_dialing));
        // The address comes from the server info; missing info, a blank host or a non-positive
        // port fails the call before any message is sent.
        ServerInfo info = mIVideo.getServerInfo();
        if (info == null) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }

        String sP2PServer = info.getP2pServer();
        int iP2PServerPort = info.getP2pServerPort();
        if (TextUtils.isEmpty(sP2PServer) || iP2PServerPort <= 0) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }
        mIP = sP2PServer + ":" + iP2PServerPort;

        // Example: host h and port 7781 give mIP h:7781 and the text {"P2PSvrAddr":"h:7781"};
        // auto-connect adds "auto_connect":true.
        String ip = String.format(Locale.getDefault(), "{\"P2PSvrAddr\":\"%s\"}", mIP);
        if (mIVideoView.isAutoConnect()) {
            // 自动接听
            ip = String.format(Locale.getDefault(), "{\"P2PSvrAddr\":\"%s\", \"auto_connect\":true}", mIP);
        }
        // The seq is tagged with mIP, and msgResponse compares that tag with mIP to recognise the
        // acknowledgement and go on to initLive.
        sendMsg(ip, mIVideoView.getType(), getSeq(mIP));
        // Must be true before initLive runs so that the caller opens local capture there.
        isRequest = true;
    }

    public boolean isRequest() {
        return isRequest;
    }

    /**
     * 被叫时调用
     */
    public void onCallResponse(String ip) {
        Log.i(TAG, "onCallResponse, json=" + ip);
        if (isFinishing()) {
            return;
        }
        // Text starting with { is parsed as the caller's JSON for the server address. Anything
        // else, including null or empty, falls back to the server info, with the same failure
        // checks as onCallRequest.
        if (!TextUtils.isEmpty(ip) && ip.startsWith("{")) {
            mIP = JsonUtil.jsonP2PServerIP(ip);
        } else {
            ServerInfo info = mIVideo.getServerInfo();
            if (info == null) {
                mIVideoView.onFailed(R.string.network_error);
                return;
            }
            String sP2PServer = info.getP2pServer();
            int iP2PServerPort = info.getP2pServerPort();
            if (TextUtils.isEmpty(sP2PServer) || iP2PServerPort <= 0) {
                mIVideoView.onFailed(R.string.network_error);
                return;
            }
            mIP = sP2PServer + ":" + iP2PServerPort;
        }
        // Unlike the caller, the callee builds the manager without waiting for any
        // acknowledgement.
        initLive();
    }

    public void startRender() {
        Log.i(TAG, "startRender");
        // Does nothing before initLive has created the manager.
        if (mLiveManager == null)
            return;
        // Stopping the ring marks the call as answered; only the caller runs the 5-second
        // heartbeat timer.
        mPlayerManager.stop();
        if (isRequest) {
            startTimer();
        }
        boolean isVideo = mIVideoView.getType() == 10;
        // The callee always renders the remote stream; the caller renders it only for video calls
        // (type 10). A NullPointerException from the manager is logged, and the call timer still
        // starts.
        if (!isRequest || isVideo) {
            try {
                mLiveManager.initRender();
                mLiveManager.startRender();
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        mIVideoView.startTime();

    }

    /**
     * 开始连接
     */
    public void startConnect() {
        Log.i(TAG, "startConnect");
        mPlayerManager.stop();
        // Type 12 with the tag connect; its acknowledgement in msgResponse is what calls
        // startRender.
        sendMsg("connect", 12, getSeq("connect"));
    }

    public void msgResponse(int result, long seq) {
        Log.i(TAG, "msgResponse, result=" + result + ",seq=" + seq);
        if (isFinishing()) {
            return;
        }
        // Any non-zero result fails the call with its error text, whichever message it
        // acknowledges.
        if (result != 0) {
            mIVideoView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }

        // The code expects getObject to return the tag that getSeq was given when sending. A
        // connect tag starts rendering, the current mIP means the caller's invite was delivered,
        // and cancel or refuse tags lead to no further step.
        Object object = getObject(seq);
        removeKey(seq);
        if (object instanceof String) {
            String temp = (String) object;
            if ("connect".equals(temp)) {
                startRender();
            } else if (mIP != null && mIP.equals(temp)) {
                mIVideoView.setState(mContext.getString(R.string.qh_waiting));
                initLive();
            }
        }
    }

    /**
     * 取消连接
     */
    public void cancelConnect() {
        Log.i(TAG, "cancelConnect");
        mPlayerManager.stop();
        // Type 14 with the tag cancel, which msgResponse takes no further action on.
        sendMsg("cancel", 14, getSeq("cancel"));
    }

    /**
     * 拒绝连接
     */
    public void refuseConnect() {
        Log.i(TAG, "refuseConnect");
        mPlayerManager.stop();
        // Type 13 with the tag refuse, which msgResponse takes no further action on.
        sendMsg("refuse", 13, getSeq("refuse"));
    }

    public void sendHeartBeat() {
        // Does the same work as one timer tick, and also pushes the timeout back by refreshing the
        // access time.
        lastAccessTime = System.currentTimeMillis();
        mLiveManager.onSendHeartBeat();
        if (userInfo != null) {
            mIVideo.sendVideoTalkGreeting(userInfo.getUid(), captureThrough, rednerThrough);
        }
    }

    /**
     * 距上次访问时间超过 40s 则视为超时
     */
    public boolean isTimeout() {
        // Integer division: 41,500 ms gives 41 > 40, a timeout, while 40,999 ms gives 40, which is
        // not, so 41 whole seconds of silence are needed.
        return (System.currentTimeMillis() - lastAccessTime) / 1000 > 40;
    }

    /**
     * 表示主动对话超时不响应
     */
    public void talking(ChatMessage chat) {
        int userId = chat.getFromId();
        int type = chat.getType();
        // The message's int parameter is used as the company id here, shadowing the field, and the
        // no-answer text is stored as the chat record with the message's type.
        int companyId = chat.getIntParam();
        Log.i(TAG, "talking,uid=" + userId);
        String time = mContext.getString(R.string.qh_no_answer);
        mIVideo.insertChat(userId, time, type, companyId, false);
    }

    /**
     * 发送消息
     */
    private void sendMsg(int userId, String json, int type, int companyId, long seq) {
        Log.i(TAG, "sendMsg,uid=" + userId + ",text=" + json + ",type=" + type + ",seq=" + seq);
        // Empty or null text fails with qh_not_empty and nothing is sent.
        if (TextUtils.isEmpty(json)) {
            mIVideoView.onFailed(R.string.qh_not_empty);
            return;
        }
        // The text is encoded with the platform default charset, and the byte length, not the
        // character count, is sent.
        byte[] buffer = json.getBytes();
        int result = mIVideo.sendMsg(userId, buffer, buffer.length, type, companyId, seq);
        Log.i(TAG, "sendMsg,result=" + result + ",uid=" + userId);
        if (result != 0) {
            mIVideoView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    private void sendMsg(String json, int type, long seq) {
        Log.i(TAG, "sendMsg,text=" + json + ",type=" + type + ",seq=" + seq);
        // Every message from this presenter goes to the room-id peer with the company id given at
        // construction.
        sendMsg(mIVideoView.getRoomId(), json, type, companyId, seq);
    }

    /**
     * 视频聊天事件监听<p>
     * 主叫：onCapture<p>
     * 被叫：onRender
     */
    private pgLibLive.OnEventListener mCaptureListener = new pgLibLive.OnEventListener() {

        // Counts Offline events since the last Connect; this count is kept apart from the render
        // listener's own.
        private int offlineCount = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Log.i(TAG, "22222222222222 capture,sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            // Any event carrying a render id fills it in if the manager has none yet.
            if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(mLiveManager.getRender())) {
                mLiveManager.setRender(sRender);
            }
            switch (sAct) {
                case "Login":
                    //主叫登陆成功
                    break;
                case "PeerInfo":

                    try {
                        //获取 peerinfo-capture，through
                        int throughIndex = sData.indexOf("through");
                        // Example: sData x=1&through=2&y=3 gives the substring through=2&y=3, the
                        // first &-part through=2, and the value 2. Data without through keeps the
                        // old value, and a non-numeric value is caught and logged.
                        if (throughIndex != -1) {
                            String temp = sData.substring(throughIndex);
                            String[] params = temp.split("&");
                            if (params.length > 0) {
                                String[] pair = params[0].split("=");
                                if (pair.length > 1) {
                                    captureThrough = Integer.parseInt(pair[1]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case "Logout":
                    //主叫登出成功
                    break;
                case "Connect":
                    //主叫连接成功
                    offlineCount = 0;
                    break;
                case "Disconnect":
                    //主叫断开连接
                    break;
                // Unlike the check above, RenderJoin replaces the render id even when one is
                // already set.
                case "RenderJoin":
                    mLiveManager.setRender(sRender);
                    break;
                case "Message":
                    //接受到主叫端 聊天消息回调

                    lastAccessTime = System.currentTimeMillis();
                    // Capture-side messages refresh the timeout; on a non-video call the caller
                    // also answers each one with a greeting carrying both through values.
                    boolean isVideo = mIVideoView.getType() == 10;
                    if (isRequest && !isVideo && userInfo != null) {
                        mIVideo.sendVideoTalkGreeting(userInfo.getUid(), captureThrough, rednerThrough);
                    }
                    break;
                case "Offline":
                    // The fifth Offline without a Connect in between, and each one after it,
                    // broadcasts a local close request.
                    ++offlineCount;
                    if (offlineCount >= 5) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.close"));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private pgLibLive.OnEventListener mRenderListener = new pgLibLive.OnEventListener() {

        // Reset by Connect, Disconnect and Message, so only Offline events and failed Logins with
        // none of those between them add up.
        private int offlineCount = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Log.i(TAG, "render, sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            switch (sAct) {
                // A Login whose data is not 0 counts toward the same five-event close limit as
                // Offline.
                case "Login":
                    //被叫登陆
                    if (!"0".equals(sData)) {
                        ++offlineCount;
                        if (offlineCount >= 5) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.close"));
                        }
                    }
                    break;
                case "PeerInfo":
                    //获取peer-render, through参数
                    try {
                        // Same through parsing as the capture listener, stored in rednerThrough.
                        int throughIndex = sData.indexOf("through");
                        if (throughIndex != -1) {
                            String temp = sData.substring(throughIndex);
                            String[] params = temp.split("&");
                            if (params.length > 0) {
                                String[] pair = params[0].split("=");
                                if (pair.length > 1) {
                                    rednerThrough = Integer.parseInt(pair[1]);
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    break;
                case "Logout":
                    //登出服务器
                    break;
                // Connect fills in the render id only when the manager has none.
                case "Connect":
                    //被叫连接成功
                    if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(mLiveManager.getRender())) {
                        mLiveManager.setRender(sRender);
                    }
                    offlineCount = 0;
                    break;
                // A disconnect restarts rendering at once and clears the offline count.
                case "Disconnect":
                    //被叫断开连接，自动重连
                    offlineCount = 0;
                    mLiveManager.startRender();
                    break;
                // Each message clears the offline count and broadcasts a local heartbeat notice.
                case "Message":
                    //收到消息
                    offlineCount = 0;
                    //返回消息
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.heartbeat"));
                    break;
                case "ShowVideo":
                    //云端返回显示视频界面通知
                    BroadcastManager.sendAction(mContext, "com.qhcloud.video.show");
                    break;
                case "Offline":
                    ++offlineCount;
                    if (offlineCount >= 5) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.video.close"));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 结束通话：关闭直播并写入聊天记录
     */
    public synchronized void update(final String json) {
        Log.i(TAG, "update,text=" + json);
        // isUpdate lets only one update run at a time: it stays true from here until the
        // main-thread completion below, and synchronized stops two callers from both passing the
        // check.
        if (isUpdate || isFinishing()) {
            return;
        }
        isUpdate = true;
        final int uid = mIVideoView.getRoomId();
        // Room id and state are captured before the background work; state 1 becomes a true last
        // argument to insertChat.
        final int state = mIVideoView.getState();
        // setRead is reached only when isRead is true, so it always receives true.
        if (mIVideoView.isRead()) {
            //主动更改未接等为已查看
            mIVideo.setRead(mIVideoView.isRead());
        }
        // The live session is closed at once, while the matching stop runs with the database write
        // on an io thread.
        if (mLiveManager != null) {
            mLiveManager.close();
        }
        mIVideoView.stopTime();

        // Flowable.empty completes immediately, so the work sits in doOnSubscribe, which
        // subscribeOn moves to an io thread; doOnComplete then runs on the main thread.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        mIVideo.insertChat(uid, json, mIVideoView.getType(), companyId, state == 1);
                        if (mLiveManager != null) {
                            mLiveManager.stop();
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // onSuccess and the reset of isUpdate happen only after the record is
                        // written.
                        mIVideoView.onSuccess();
                        isUpdate = false;
                    }
                }).subscribe();
    }

    @Override
    public void close() {
        Log.i(TAG, "close");
        // The timer is cancelled first so no heartbeat fires against the closing manager; errors
        // from the player or manager are caught so super.close still runs.
        cancelTimer();
        try {
            mPlayerManager.close();
            if (mLiveManager != null) {
                mLiveManager.close();
                mLiveManager.stop();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Resetting the flag lets showVideo switch the view again after close.
        isVideoShow = false;
        super.close();
    }


    /**
     * Last command passed to sendToRobot, used to pick the body part for a following 1005 command.
     */
    int lastCmd = 0;

    public void sendToRobot(final int cmd) {
        //control the robot
        // Read and updated on the calling thread, so each command sees the one sent before it.
        final int prevCmd = lastCmd;
        lastCmd = cmd;
        // The request is built and sent on a new thread, the result is checked on the main thread,
        // and the subscription is held in mDisposable.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        RobotCmd obj = new RobotCmd();
                        obj.setMoveCmd(cmd);
                        // 3001 is chosen only when user info exists, MatchUtil.isRobotE accepts
                        // the peer's type, and cmd is 1003 or 1004, or 1005 right after 1003 or
                        // 1004; otherwise 1001. Example: 1004 then 1005 gives 3001 both times, and
                        // 1001 then 1005 gives 1001.
                        obj.setBodyPart(userInfo != null && (cmd == 1003 || cmd == 1004 ||
                                (cmd == 1005 && (prevCmd == 1004 || prevCmd == 1003)))
                                && MatchUtil.isRobotE(userInfo.getType()) ? 3001 : 1001);
                        obj.setDevUid(LifeConstant.CURRENT_UID);
                        obj.setSendType(1);
                        obj.setSpeed(4);
                        obj.setCompanyId(RobotMainActivity.mCompanyId);
                        obj.setCompanyMode(1);
                        long seq = AndroidUtil.getSEQ();
                        // Each command also writes a usage statistic before the move request goes
                        // out.
                        DataStatisticsUtil.writeFunctionToDB(7, 1795, mContext);
                        return NetApi.getInstance().onRobotMove(obj, seq);
                    }

                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // A non-zero result from onRobotMove is shown as that error's text.
                        if (integer.intValue() != 0) {
                            mIVideoView.onFailed(ErrorMsgManager.getString(mContext, integer.intValue()));
                        }
                    }
                }));
    }


    private boolean isVideoShow = false;

    public synchronized void showVideo() {
        // switchView runs once per call; later calls return until close resets isVideoShow.
        if (!isVideoShow) {
            isVideoShow = true;
            mLiveManager.switchView();
        }
    }

    /**
     * Needs initLive to have run first.
     */
    public void startRecord() {
        mLiveManager.record();
    }
}
