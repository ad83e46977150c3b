package com.veldevel.net;

import android.content.Context;
import android.util.Log;

import com.veldevel.cloud.CloudWeb;
import com.veldevel.cloud.FileStore;
import com.veldevel.sanlink.util.ServerHost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native server SDK (a JNI library) and the cloud server behind it, which
 * commands the robots; neither can be had. It keeps the server's state in memory (accounts,
 * the signed-in user, friends, groups, companies, robots and their settings, and the messages
 * for the accounts that are not signed in, handed over by getOfflineMsg) and answers each
 * request on its own thread through the registered ShowRecvListener with the command id, result
 * and object that the app's handleRecv switches expect. Calls without a seq are synchronous and
 * return their result. Identify codes (the SMS the server would send) go to the log, and an
 * account that signs in from a device it has not used before is asked for one. It also plays the
 * devices at the far end: a robot takes each friend request and raises alarms (onRobotAlarm), and
 * the one called answers a call (its video comes through the live-video SDK). Another phone is
 * played by onOtherPhone. A robot keeps the last move it was given and reports its move status
 * to the phone that moved it, and while a video of it is open its camera sends frames (a plain
 * gradient picture) to the video listener and the robot reports its move status about once a
 * second.
 */
public class NetApi {
    private static final String TAG = "NetApi";
    /** result codes the app's ErrorMsgManager knows */
    static final int ERR_NO_USER = 201001;
    static final int ERR_PASSWORD = 201010;
    static final int ERR_IDENTIFY = 201012;
    static final int ERR_REGISTERED = 202004;
    static final int ERR_OFFLINE = 410004;
    static final int ERR_NOT_ADMIN = 201061;
    /** the sign-in needs the SMS code: the device is new to the account */
    static final int ERR_NEW_DEVICE = 201016;

    private static final NetApi INSTANCE = new NetApi();

    public static NetApi getInstance() {
        return INSTANCE;
    }

    public interface ShowRecvListener {
        void showRecv(int cmd, int result, Object obj, long seq);
    }

    public interface ShowVideoListener {
        void showVideo(int msgType, byte[] data, int length, int width, int height, int playMode, int rotateDegree);
    }

    /** one account on the server */
    static class Account {
        int uid;
        String account;
        String accountType;
        String tel;
        String password;
        String alias;
        String logoUrl = "0";
        int baseVersion = 1;
        final Set<Integer> friends = new LinkedHashSet<>();
        final Map<Integer, String> remarks = new HashMap<>();
        /** the device ids it registered or signed in from */
        final Set<String> devices = new HashSet<>();
    }

    /** the server's thread; answers come a network round trip after their request, in order */
    private final ScheduledExecutorService server = Executors.newSingleThreadScheduledExecutor();
    private static final long ROUND_TRIP_MS = 30;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> users = new HashMap<>();
    private final Map<String, String> identifies = new HashMap<>();
    private final Map<Integer, GroupInfo> groups = new HashMap<>();
    private final Map<Integer, CompanyBaseInfo> companies = new HashMap<>();
    private final Map<Integer, List<CompanyMember>> companyMembers = new HashMap<>();
    private final Map<String, String> robotSettings = new HashMap<>();
    private int nextUid = 10001;
    private int nextId = 1;
    /** video handles of the SDK count from above its error codes */
    private int nextVideoHandle = 520001;

    private ShowRecvListener rListener;
    private volatile ShowVideoListener videoListener;
    private boolean initLib;
    private int appId;
    private String deviceId;
    private ServerInfo serverInfo;
    private volatile Account me;
    private volatile int loginStatus;
    private String token = "";

    // region library and listeners

    public synchronized int initLib(Context context, int appId, String deviceId, String host, int port, String version) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.initLib = true;
        // the cloud's web servers, which the server info names
        CloudWeb.start();
        if (serverInfo == null) {
            serverInfo = new ServerInfo();
            serverInfo.smsServer = ServerHost.HOST;
            serverInfo.smsServerPort = ServerHost.PORT;
            serverInfo.fAQServer = ServerHost.HOST;
            serverInfo.fAQServerPort = ServerHost.PORT;
            serverInfo.mpsServer = ServerHost.HOST;
            serverInfo.mpsServerPort = ServerHost.PORT;
            serverInfo.p2pServer = ServerHost.HOST;
            serverInfo.p2pServerPort = ServerHost.PORT;
            serverInfo.faceAddress = ServerHost.address();
            serverInfo.redAddress = ServerHost.address();
        }
        return 0;
    }

    public synchronized boolean isInitLib() {
        return initLib;
    }

    public synchronized void cleanupLib() {
        initLib = false;
        deviceId = null;
        loginStatus = 0;
        me = null;
        closeVideos();
    }

    public void setrListener(ShowRecvListener listener) {
        this.rListener = listener;
    }

    public void setVideoListener(ShowVideoListener listener) {
        this.videoListener = listener;
    }

    public int getAppId() {
        return appId;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo info) {
        // an empty ServerInfo asks the SDK to look the servers up again: it keeps its own then
        if (info != null && info.getSmsServer() != null && !info.getSmsServer().isEmpty()) {
            serverInfo = info;
        }
    }

    public String getToken() {
        return token;
    }

    /** 1 while signed in, 0 otherwise */
    public int getLoginStatus() {
        return loginStatus;
    }

    public int onGetUID() {
        Account a = me;
        return a == null ? -1 : a.uid;
    }

    /** answers a request on the server's thread */
    private void post(final int cmd, final int result, final Object obj, final long seq) {
        post(rListener, cmd, result, obj, seq);
    }

    private void post(final ShowRecvListener listener, final int cmd, final int result, final Object obj, final long seq) {
        if (listener == null) {
            return;
        }
        server.schedule(new Runnable() {
            @Override
            public void run() {
                listener.showRecv(cmd, result, obj, seq);
            }
        }, ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
    }

    /** 0 if a request can go out now, else the error that comes back at once */
    private int online() {
        if (!initLib) {
            return -1;
        }
        return me == null ? ERR_OFFLINE : 0;
    }

    private int ack(int cmd, Object obj, long seq) {
        int ret = online();
        if (ret == 0) {
            post(cmd, 0, obj, seq);
        }
        return ret;
    }

    /** this phone's account and listener while another phone is played */
    private Account home;
    private ShowRecvListener homeListener;

    /**
     * Plays another phone on which the account is signed in: the calls run as that account, and
     * their answers go to the listener given (none with null). This phone keeps its session, and
     * what the server sends its account meanwhile reaches it. 0, or the sign-in's error.
     */
    public synchronized int onOtherPhone(String account, String password, ShowRecvListener listener, Runnable calls) {
        Account a = find(account);
        if (a == null || !password.equals(a.password)) {
            return a == null ? ERR_NO_USER : ERR_PASSWORD;
        }
        home = me;
        homeListener = rListener;
        me = a;
        rListener = listener;
        try {
            calls.run();
        } finally {
            me = home;
            rListener = homeListener;
            home = null;
            homeListener = null;
        }
        return 0;
    }

    /**
     * The server sends an account an event: at once when it is signed in (on this phone or, while
     * another is played, on this one before), else it is kept for its next sign-in, on offlineCmd.
     */
    private void deliver(int uid, int cmd, Object obj, int offlineCmd, Object offlineObj) {
        if (me != null && me.uid == uid) {
            post(cmd, 0, obj, 0);
        } else if (home != null && home.uid == uid) {
            post(homeListener, cmd, 0, obj, 0);
        } else if (offlineObj != null) {
            Kept k = new Kept();
            k.cmd = offlineCmd;
            k.message = offlineObj;
            offline.computeIfAbsent(uid, key -> new ArrayList<>()).add(k);
        }
    }

    // endregion

    // region accounts and login

    private Account find(String account) {
        if (account == null) {
            return null;
        }
        Account a = accounts.get(account);
        if (a == null && account.startsWith("+0086")) {
            a = accounts.get(account.substring(5));
        }
        return a;
    }

    private void sendIdentify(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        identifies.put(tel, code);
        Log.i(TAG, "SMS to " + tel + ": identify code " + code);
    }

    private boolean checkIdentify(String tel, String code) {
        return code != null && code.equals(identifies.get(tel));
    }

    public synchronized int onGetRegistIdentify(AccountIdentify identify) {
        if (find(identify.tel) != null || find(identify.account) != null) {
            return ERR_REGISTERED;
        }
        sendIdentify(identify.tel);
        return 0;
    }

    public synchronized int onRegistAccount(AccountRegister register) {
        if (find(register.tel) != null || find(register.account) != null) {
            return ERR_REGISTERED;
        }
        if (!checkIdentify(register.tel, register.identify)) {
            return ERR_IDENTIFY;
        }
        identifies.remove(register.tel);
        Account a = new Account();
        a.uid = nextUid++;
        a.account = register.account;
        a.accountType = register.accountType;
        a.tel = register.tel;
        a.password = register.password;
        a.alias = register.account;
        if (deviceId != null) {
            a.devices.add(deviceId);
        }
        accounts.put(a.account, a);
        accounts.put(a.tel, a);
        accounts.put(String.valueOf(a.uid), a);
        users.put(a.uid, a);
        return 0;
    }

    public synchronized int onCheckAccount(BaseAccount account) {
        return find(account.account) == null ? 0 : ERR_REGISTERED;
    }

    public synchronized int onGetResetPwdPhoneidentify(String tel) {
        if (find(tel) == null) {
            return ERR_NO_USER;
        }
        sendIdentify(tel);
        return 0;
    }

    public synchronized int onResetPwd(AccountPassword password) {
        Account a = find(password.account);
        if (a == null) {
            return ERR_NO_USER;
        }
        if (!checkIdentify(a.tel, password.identify)) {
            return ERR_IDENTIFY;
        }
        identifies.remove(a.tel);
        a.password = password.password;
        return 0;
    }

    public synchronized int onGetLoginIdentify(String tel) {
        if (find(tel) == null) {
            return ERR_NO_USER;
        }
        sendIdentify(tel);
        return 0;
    }

    /** an account that signs in from a device other than those it used is asked for the SMS code */
    public synchronized int onLogin(final LoginAccount login) {
        if (!initLib) {
            return -1;
        }
        final Account a = find(login.account);
        int result = a == null ? ERR_NO_USER
                : (a.password == null || !a.password.equals(login.password)) ? ERR_PASSWORD
                : !a.devices.isEmpty() && !a.devices.contains(deviceId) ? ERR_NEW_DEVICE : 0;
        signIn(1, result, a);
        return 0;
    }

    public synchronized int onLoginByIdentify(IdentifyInfo info) {
        if (!initLib) {
            return -1;
        }
        Account a = find(info.tel);
        int result = a == null ? ERR_NO_USER : checkIdentify(a.tel, info.identify) ? 0 : ERR_IDENTIFY;
        if (result == 0) {
            identifies.remove(a.tel);
        }
        signIn(3, result, a);
        return 0;
    }

    /** a failed login answers on cmd; a good one brings the online state (27) with a positive result */
    private void signIn(int cmd, int result, Account a) {
        if (result != 0) {
            post(cmd, result, null, 0);
            return;
        }
        me = a;
        a.devices.add(deviceId);
        loginStatus = 1;
        closeVideos(); // the videos of an earlier session end
        token = UUID.randomUUID().toString().replace("-", "");
        post(27, 1, null, 0);
    }

    public synchronized void stopLogin() {
        if (loginStatus != 1) {
            me = null;
        }
    }

    public synchronized int onLogout() {
        closeVideos();
        me = null;
        loginStatus = 0;
        token = "";
        return 0;
    }

    private BaseInfo baseInfo(Account a) {
        BaseInfo info = new BaseInfo();
        info.uid = a.uid;
        info.account = a.account;
        info.accountType = a.accountType;
        info.tel = a.tel;
        info.alias = a.alias;
        info.logoUrl = a.logoUrl;
        info.type = 0;
        return info;
    }

    public synchronized int onGetMyBaseInfo() {
        int ret = online();
        if (ret == 0) {
            post(10000, 0, baseInfo(me), 0);
        }
        return ret;
    }

    public synchronized GetUID onGetAccountUId(BaseAccount account) {
        GetUID getUID = new GetUID();
        Account a = find(account.account);
        getUID.result = a == null ? ERR_NO_USER : 0;
        getUID.uid = a == null ? -1 : a.uid;
        return getUID;
    }

    public synchronized int setAccountInfo(SetAccountInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            if ("alias".equals(info.type)) {
                me.alias = info.value;
            } else {
                me.logoUrl = info.value;
            }
            me.baseVersion++;
            post(21, 0, info, seq);
        }
        return ret;
    }

    public synchronized int modifyPassword(AccountModifyPwd pwd, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean ok = me.password.equals(pwd.getOldPassword());
            if (ok) {
                me.password = pwd.getNewPassword();
            }
            post(28, ok ? 0 : ERR_PASSWORD, null, seq);
        }
        return ret;
    }

    public synchronized int checkAccountPassword(LoginAccount account, long seq) {
        int ret = online();
        if (ret == 0) {
            post(153, me.password.equals(account.password) ? 0 : ERR_PASSWORD, null, seq);
        }
        return ret;
    }

    public synchronized int getNewPhoneIndetify(String tel, long seq) {
        int ret = online();
        if (ret == 0) {
            sendIdentify(tel);
            post(59, find(tel) != null ? ERR_REGISTERED : 0, null, seq);
        }
        return ret;
    }

    public synchronized int bindNewData(BindData data, long seq) {
        int ret = online();
        if (ret == 0) {
            int result = checkIdentify(data.value, data.identifyCode) ? 0 : ERR_IDENTIFY;
            if (result == 0) {
                accounts.remove(me.tel);
                me.tel = data.value;
                accounts.put(me.tel, me);
            }
            post(154, result, null, seq);
        }
        return ret;
    }

    public synchronized int getBindIdentify(BindIdentifyInfo info, long seq) {
        Account a = find(info.account);
        if (a == null) {
            return ERR_NO_USER;
        }
        if (!a.password.equals(info.password)) {
            return ERR_PASSWORD;
        }
        sendIdentify(info.tel);
        return 0;
    }

    public synchronized int bindPhone(BindPhoneInfo info, long seq) {
        Account a = find(info.account);
        if (a == null) {
            return ERR_NO_USER;
        }
        if (!checkIdentify(info.tel, info.identify)) {
            return ERR_IDENTIFY;
        }
        a.tel = info.tel;
        accounts.put(a.tel, a);
        return 0;
    }

    public synchronized int getCloseAccountIdentify(CloseAccountIdentify identify) {
        Account a = find(identify.getAccount());
        if (a == null) {
            return ERR_NO_USER;
        }
        sendIdentify(a.tel);
        return 0;
    }

    public synchronized int closeAccount(CloseAccount close) {
        Account a = find(close.getAccount());
        if (a == null) {
            return ERR_NO_USER;
        }
        if (!checkIdentify(a.tel, close.getIdentify())) {
            return ERR_IDENTIFY;
        }
        if (!a.password.equals(close.getPassword())) {
            return ERR_PASSWORD;
        }
        identifies.remove(a.tel);
        accounts.values().removeIf(x -> x == a);
        users.remove(a.uid);
        if (me == a) {
            onLogout();
        }
        return 0;
    }

    /** the push token's answer is the APNs setting result (46) */
    public int setAPNS(String token, long seq) {
        return ack(46, token, seq);
    }

    public int allowPCLogin(long seq) {
        return ack(93, null, seq);
    }

    public int pcLoginLinkQRCode(String text, long seq) {
        return ack(94, text, seq);
    }

    public int robotScanToLogin(LoginRobot robot, long seq) {
        return ack(26, null, seq);
    }

    /** hands the signed-in account the messages kept while it was away, and forgets them */
    public synchronized int getOfflineMsg() {
        int ret = online();
        if (ret == 0) {
            List<Kept> list = offline.remove(me.uid);
            if (list != null) {
                for (Kept k : list) {
                    post(k.cmd, 0, k.message, 0);
                }
            }
        }
        return ret;
    }

    /** the app's state report is taken (181) */
    public int updateOperationLog(OperationLog log, long seq) {
        return ack(181, log, seq);
    }

    // endregion

    // region friends and users

    private void befriend(Account a, Account b) {
        a.friends.add(b.uid);
        b.friends.add(a.uid);
    }

    public synchronized int onGetFriendUIDs(long seq) {
        int ret = online();
        if (ret == 0) {
            List<FriendVersion> list = new ArrayList<>();
            for (int uid : me.friends) {
                Account f = users.get(uid);
                FriendVersion v = new FriendVersion();
                v.uid = uid;
                v.base_version = f == null ? 0 : f.baseVersion;
                v.remarks_version = me.remarks.containsKey(uid) ? 1 : 0;
                list.add(v);
            }
            post(15, 0, list, seq);
        }
        return ret;
    }

    public synchronized int onGetFriendBaseInfos(List<Integer> uids, long seq) {
        int ret = online();
        if (ret == 0) {
            List<BaseInfo> list = new ArrayList<>();
            for (int uid : uids) {
                Account f = users.get(uid);
                if (f != null) {
                    list.add(baseInfo(f));
                }
            }
            post(16, list.isEmpty() && !uids.isEmpty() ? ERR_NO_USER : 0, list, seq);
        }
        return ret;
    }

    public synchronized int onGetFriendRemarks(List<Integer> uids, long seq) {
        int ret = online();
        if (ret == 0) {
            List<FriendRemark> list = new ArrayList<>();
            for (int uid : uids) {
                if (me.remarks.containsKey(uid)) {
                    FriendRemark r = new FriendRemark();
                    r.uid = uid;
                    r.remark = me.remarks.get(uid);
                    list.add(r);
                }
            }
            post(17, 0, list, seq);
        }
        return ret;
    }

    public synchronized int onSetRemark(RemarkInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            me.remarks.put(info.uid, info.remark);
            post(18, 0, info, seq);
        }
        return ret;
    }

    /** robot accounts have 32 characters (as the app reads them) */
    private static final int DEVICE_ACCOUNT_LENGTH = 32;
    /** the requests that wait for an answer, by msg id, and whom each asks */
    private final Map<Integer, RequestFriend> requests = new HashMap<>();
    private final Map<Integer, Integer> requested = new HashMap<>();

    /**
     * The request goes to the other account (6, or 11 at its next sign-in); a robot takes it at
     * once, and the one who asked hears it (8, or 13 at the next sign-in).
     */
    public synchronized int onRequestBeFriend(RequestBeFriend request, long seq) {
        int ret = online();
        if (ret == 0) {
            Account f = users.get(request.uid);
            post(5, f == null ? ERR_NO_USER : 0, request.uid, seq);
            if (f != null && f.account.length() == DEVICE_ACCOUNT_LENGTH) {
                befriend(me, f);
                answered(me.uid, f.uid, 1);
            } else if (f != null) {
                RequestFriend r = new RequestFriend();
                r.ask_uid = me.uid;
                r.dsc = request.desc;
                r.msg_id = nextId++;
                requests.put(r.msg_id, r);
                requested.put(r.msg_id, f.uid);
                deliver(f.uid, 6, r, 11, new ArrayList<>(Arrays.asList(r)));
            }
        }
        return ret;
    }

    /** tells the one who asked that the other (uid) took the request (type 1 a friend's) */
    private void answered(int askUid, int uid, int type) {
        AnswerMsg answer = new AnswerMsg();
        answer.answer_uid = uid;
        answer.answer_type = type;
        ResponseFriend response = new ResponseFriend();
        response.answer_user_id = uid;
        response.answer_type = type;
        deliver(askUid, 8, answer, 13, new ArrayList<>(Arrays.asList(response)));
    }

    /** the one asked takes a request made to him: both are friends then */
    public synchronized int onResponseBeFriend(ResponseBeFriend response, long seq) {
        int ret = online();
        if (ret == 0) {
            RequestFriend r = requests.get(response.msg_id);
            boolean asked = r != null && r.ask_uid == response.ask_uid && requested.get(r.msg_id) == me.uid
                    && users.containsKey(r.ask_uid);
            if (asked) {
                requests.remove(r.msg_id);
                requested.remove(r.msg_id);
                befriend(me, users.get(r.ask_uid));
                answered(r.ask_uid, me.uid, response.type);
            }
            post(7, asked ? 0 : ERR_NO_USER, response, seq);
        }
        return ret;
    }

    public synchronized int onDeleteFriend(int uid, long seq) {
        int ret = online();
        if (ret == 0) {
            me.friends.remove(uid);
            Account f = users.get(uid);
            if (f != null) {
                f.friends.remove(me.uid);
            }
            post(9, 0, uid, seq);
        }
        return ret;
    }

    // endregion

    // region messages and files

    public synchronized int onSendMessage(int id, byte[] data, int length, int dataType, int recvType, int fromType, String companyId, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean reachable = recvType == 2 ? fromType > 0 ? companies.containsKey(Integer.parseInt(companyId))
                    : groups.containsKey(id) && memberOf(groups.get(id), me.uid)
                    : users.containsKey(id) || robotKnown(id);
            post(22, reachable ? 0 : ERR_NO_USER, null, seq);
            if (reachable && recvType != 2 && dataType >= CALL_VIDEO && dataType <= CALL_END) {
                call(id, dataType, fromType > 0 ? Integer.parseInt(companyId) : 0);
            } else if (reachable) {
                keep(id, data, length, dataType, recvType, fromType, companyId);
            }
        }
        return ret;
    }

    /** a call's messages: video or audio call, answer, refusal, cancel, ended elsewhere */
    private static final int CALL_VIDEO = 10;
    private static final int CALL_AUDIO = 11;
    private static final int CALL_ANSWER = 12;
    private static final int CALL_END = 15;
    /** the one called answers after a ring */
    private static final long RING_MS = 1000;
    /** the answers of the ones being called, by their uid */
    private final Map<Integer, ScheduledFuture<?>> ringing = new HashMap<>();

    /**
     * The one called (a device here) answers a call after a ring, on the same line (12,
     * "connect"); a cancel before that stops the ring. Its video comes through the live-video SDK.
     */
    private void call(final int uid, int dataType, final int companyId) {
        final int caller = me.uid;
        final ShowRecvListener listener = rListener;
        ScheduledFuture<?> ring = ringing.remove(uid);
        if (ring != null) {
            ring.cancel(false);
        }
        if ((dataType == CALL_VIDEO || dataType == CALL_AUDIO) && listener != null) {
            ringing.put(uid, server.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (NetApi.this) {
                        ringing.remove(uid);
                    }
                    long now = System.currentTimeMillis();
                    listener.showRecv(23, 0, new ChatMessage(uid, (int) (now % 1000) * 1000, (int) (now / 1000),
                            caller, CALL_ANSWER, 0, 0, 0, 0, companyId, null, "connect".getBytes(), now, 0), 0);
                }
            }, RING_MS, TimeUnit.MILLISECONDS));
        }
    }

    /** a message kept for an account that is not signed in, with the head its receipt comes on */
    static class Kept {
        int cmd;
        Object message;
    }

    /** messages for the accounts that are not signed in, by uid */
    private final Map<Integer, List<Kept>> offline = new HashMap<>();

    /**
     * Sends the message to each recipient but the signed-in sender: a friend's or a company
     * member's on 23 and a group's or a company's (to its members) on 86 to one who is signed in,
     * else kept for his next sign-in on 24 and 87; a nearby one's on 119.
     */
    private void keep(int id, byte[] data, int length, int dataType, int recvType, int fromType, String companyId) {
        int company = fromType > 0 ? Integer.parseInt(companyId) : 0;
        List<Integer> to = new ArrayList<>();
        if (recvType != 2) {
            to.add(id);
        } else if (company > 0) {
            for (CompanyMember m : membersOf(company)) {
                to.add(m.uid);
            }
        } else {
            for (GroupMember m : groups.get(id).members) {
                to.add(m.memberUid);
            }
        }
        long now = System.currentTimeMillis();
        for (int uid : to) {
            if (uid == me.uid || !users.containsKey(uid)) {
                continue;
            }
            ChatMessage message = new ChatMessage(me.uid, (int) (now % 1000) * 1000, (int) (now / 1000), uid, dataType, 0,
                    0, recvType == 2 ? id : 0, fromType, company, null,
                    Arrays.copyOf(data, length), nextId++, 0);
            deliver(uid, recvType == 2 ? 86 : recvType == 3 ? 119 : 23, message,
                    recvType == 2 ? 87 : recvType == 3 ? 119 : 24, message);
        }
    }

    private boolean robotKnown(int uid) {
        for (List<CompanyMember> members : companyMembers.values()) {
            for (CompanyMember m : members) {
                if (m.uid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private final Map<String, UploadFile> uploads = new HashMap<>();
    private final Map<String, Long> fileIds = new HashMap<>();

    public synchronized int onUploadFiles(UploadFile file, long seq) {
        int ret = online();
        if (ret == 0) {
            UploadFileResultInfo info = new UploadFileResultInfo();
            info.fileType = file.fileType;
            info.fileMd5 = file.md5;
            Long known = fileIds.get(file.md5);
            if (known != null) {
                info.exist = 1;
                info.fileIds = known;
            } else {
                info.req_id = UUID.randomUUID().toString();
                info.uploadUrl = "http://" + serverInfo.getSmsServer() + ":" + serverInfo.getSmsServerPort() + "/upload/" + info.req_id;
                uploads.put(info.req_id, file);
            }
            post(39, 0, info, seq);
        }
        return ret;
    }

    public synchronized int onUploadFileFinish(UploadFileFinish finish, long seq) {
        int ret = online();
        if (ret == 0) {
            UploadFile file = uploads.remove(finish.req_id);
            UploadFileFihishiInfo info = new UploadFileFihishiInfo();
            // the file store keeps what was put at the upload address under the new id
            boolean stored = file != null && finish.cancelFlag == 0 && FileStore.keep(finish.req_id, nextId);
            if (stored) {
                info.fileId = nextId++;
                fileIds.put(finish.md5, info.fileId);
            }
            post(40, file != null && (finish.cancelFlag != 0 || stored) ? 0 : -1, info, seq);
        }
        return ret;
    }

    public synchronized int onDownloadFiles(DownloadFile file, long seq) {
        return download(41, file.fileId, seq);
    }

    public synchronized int downloadRobotFileInfo(DownloadFileInfo file, long seq) {
        return download(98, file.fileId, seq);
    }

    private int download(int cmd, long fileId, long seq) {
        int ret = online();
        if (ret == 0) {
            DownloadFileResultInfo info = new DownloadFileResultInfo();
            info.down_url = "http://" + serverInfo.getSmsServer() + ":" + serverInfo.getSmsServerPort() + "/download/" + fileId;
            post(cmd, 0, info, seq);
        }
        return ret;
    }

    // endregion

    // region groups

    /** the members whose uid the server doesn't know are left out and named in the answer */
    private List<Integer> unknownMembers(List<GroupMember> members) {
        List<Integer> fail = new ArrayList<>();
        for (GroupMember m : new ArrayList<>(members)) {
            if (!users.containsKey(m.memberUid)) {
                fail.add(m.memberUid);
                members.remove(m);
            }
        }
        return fail;
    }

    public synchronized int createGroup(GroupInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            info.groupId = nextId++;
            info.groupOwner = me.uid;
            CreateGroupStatus status = new CreateGroupStatus();
            status.groupId = info.groupId;
            status.failList.addAll(unknownMembers(info.members));
            if (!memberOf(info, me.uid)) {
                GroupMember owner = new GroupMember();
                owner.memberUid = me.uid;
                owner.memberRemarks = me.alias;
                info.members.add(0, owner);
            }
            groups.put(info.groupId, info);
            post(62, 0, status, seq);
        }
        return ret;
    }

    public synchronized int getGroupList(long seq) {
        int ret = online();
        if (ret == 0) {
            post(63, 0, myGroups(), seq);
        }
        return ret;
    }

    private List<GroupList> myGroups() {
        List<GroupList> list = new ArrayList<>();
        for (GroupInfo g : groups.values()) {
            if (g.groupOwner == me.uid || memberOf(g, me.uid)) {
                list.add(groupList(g.groupId));
            }
        }
        return list;
    }

    private boolean memberOf(GroupInfo g, int uid) {
        for (GroupMember m : g.members) {
            if (m.memberUid == uid) {
                return true;
            }
        }
        return false;
    }

    /** how often each group's name, notice or owner and its members changed, by group id */
    private final Map<Integer, Integer> groupBaseChanges = new HashMap<>();
    private final Map<Integer, Integer> groupMemberChanges = new HashMap<>();

    /**
     * The group changed (its members, or its name, notice or owner): its version moves, and its
     * members but the one who changed it get the note on the head as a message is delivered, kept
     * for one signed out in the form that 104 hands over.
     */
    private void groupChanged(GroupInfo g, boolean members, int cmd, Object note, GroupNoteOfflineMessage kept) {
        (members ? groupMemberChanges : groupBaseChanges).merge(g.groupId, 1, Integer::sum);
        for (GroupMember m : g.members) {
            if (m.memberUid != me.uid) {
                deliver(m.memberUid, cmd, note, 104, kept);
            }
        }
    }

    /**
     * A group's note as it is kept for a member who is signed out: its type (2 name or notice,
     * 3 owner, 4 member remark, 5 QR code join, 6 added, 7 deleted, 8 left), the group and who
     * changed it.
     */
    private static GroupNoteOfflineMessage keptNote(int messageType, int groupId, int operUid) {
        GroupNoteOfflineMessage kept = new GroupNoteOfflineMessage();
        kept.messageType = messageType;
        kept.groupId = groupId;
        kept.operUid = operUid;
        return kept;
    }

    public synchronized int getGroupListVersion(List<Integer> ids, long seq) {
        int ret = online();
        if (ret == 0) {
            List<GroupVersion> list = new ArrayList<>();
            for (int id : ids) {
                if (groups.containsKey(id)) {
                    GroupVersion v = new GroupVersion();
                    v.groupId = id;
                    v.groupBaseVersion = 1 + groupBaseChanges.getOrDefault(id, 0);
                    v.groupMemberVersion = 1 + groupMemberChanges.getOrDefault(id, 0);
                    list.add(v);
                }
            }
            post(72, 0, list, seq);
        }
        return ret;
    }

    public synchronized int getGroupInfoList(List<Integer> ids, long seq) {
        int ret = online();
        if (ret == 0) {
            List<GroupInfo> list = new ArrayList<>();
            for (int id : ids) {
                if (groups.containsKey(id)) {
                    list.add(groups.get(id));
                }
            }
            post(64, 0, list, seq);
        }
        return ret;
    }

    public synchronized int queryGroupMembers(int groupId, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(groupId);
            post(74, g == null ? ERR_NO_USER : 0, g == null ? new ArrayList<GroupMember>() : new ArrayList<>(g.members), seq);
        }
        return ret;
    }

    public synchronized int inviteGroupMembers(InviteMembers invite, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(invite.groupId);
            List<Integer> fail = unknownMembers(invite.members);
            if (g != null) {
                invite.members.removeIf(m -> memberOf(g, m.memberUid));
                g.members.addAll(invite.members);
                GroupAddMemberNote note = new GroupAddMemberNote();
                note.groupId = g.groupId;
                note.members = new ArrayList<>(invite.members);
                note.operUid = me.uid;
                GroupNoteOfflineMessage kept = keptNote(6, g.groupId, me.uid);
                kept.members = note.members;
                groupChanged(g, true, 82, note, kept);
            }
            post(73, g == null ? ERR_NO_USER : 0, fail, seq);
        }
        return ret;
    }

    public synchronized int delGroupMembers(int groupId, List<Integer> uids, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(groupId);
            if (g != null) {
                GroupDeleteMembersNote note = new GroupDeleteMembersNote();
                note.groupId = groupId;
                note.members = new ArrayList<>(uids);
                note.operUid = me.uid;
                GroupNoteOfflineMessage kept = keptNote(7, groupId, me.uid);
                for (int uid : uids) {
                    GroupMember m = new GroupMember();
                    m.memberUid = uid;
                    kept.members.add(m);
                }
                groupChanged(g, true, 83, note, kept);
                g.members.removeIf(m -> uids.contains(m.memberUid));
            }
            post(76, g == null ? ERR_NO_USER : 0, groupId, seq);
        }
        return ret;
    }

    public synchronized int leaveGroup(int groupId, long seq) {
        final int uid = me == null ? -1 : me.uid;
        GroupInfo g = groups.get(groupId);
        if (g != null && g.members.removeIf(m -> m.memberUid == uid)) {
            GroupMemeberLeaveNote note = new GroupMemeberLeaveNote();
            note.setGroupId(groupId);
            note.setLeaveUid(uid);
            groupChanged(g, true, 84, note, keptNote(8, groupId, uid));
        }
        return ack(75, groupId, seq);
    }

    public synchronized int changeGroupOwner(int groupId, int uid, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(groupId);
            boolean owner = g != null && g.groupOwner == me.uid;
            if (owner) {
                g.groupOwner = uid;
                GroupOwnerTransferNote note = new GroupOwnerTransferNote();
                note.groupId = groupId;
                note.newOwner = uid;
                note.oldOwner = me.uid;
                GroupNoteOfflineMessage kept = keptNote(3, groupId, me.uid);
                kept.newAdmin = uid;
                groupChanged(g, false, 79, note, kept);
            }
            post(68, owner ? 0 : ERR_NOT_ADMIN, groupId, seq);
        }
        return ret;
    }

    public synchronized int updateGroupInfo(UpdateGroupInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(info.groupId);
            if (g != null) {
                if (info.type == 2) {
                    g.announcement = info.value;
                } else {
                    g.groupName = info.value;
                }
                GroupUpdateNote note = new GroupUpdateNote();
                note.groupId = g.groupId;
                note.operUid = me.uid;
                note.type = info.type;
                note.value = info.value;
                GroupNoteOfflineMessage kept = keptNote(2, g.groupId, me.uid);
                kept.operType = info.type;
                kept.operValue = info.value;
                groupChanged(g, false, 78, note, kept);
            }
            post(67, g == null ? ERR_NO_USER : 0, info, seq);
        }
        return ret;
    }

    public synchronized int updateGroupMemberInfo(UpdateGroupMemberInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(info.groupId);
            if (g != null) {
                for (GroupMember m : g.members) {
                    if (m.memberUid == me.uid) {
                        m.memberRemarks = info.value;
                    }
                }
                GroupMemberInfoNote note = new GroupMemberInfoNote();
                note.type = info.type;
                note.groupId = g.groupId;
                note.uid = me.uid;
                note.value = info.value;
                GroupNoteOfflineMessage kept = keptNote(4, g.groupId, me.uid);
                kept.operType = info.type;
                kept.operValue = info.value;
                groupChanged(g, true, 80, note, kept);
            }
            post(77, g == null ? ERR_NO_USER : 0, info, seq);
        }
        return ret;
    }

    /** a group's join codes and when each ends (seconds) */
    private final Map<String, GroupQRCode> groupQRCodes = new HashMap<>();
    private final Map<String, Integer> groupQRCodeGroups = new HashMap<>();
    private static final int QRCODE_DAYS = 7;

    /** a member of the group gets a join code that holds for a week: "<groupId>=<secret>", as the app reads it */
    public synchronized int createGroupQRCode(int groupId, long seq) {
        int ret = online();
        if (ret == 0) {
            GroupInfo g = groups.get(groupId);
            if (g == null || !memberOf(g, me.uid)) {
                post(69, ERR_NO_USER, null, seq);
                return ret;
            }
            GroupQRCode code = new GroupQRCode();
            code.qrcode = groupId + "=" + UUID.randomUUID().toString().replace("-", "");
            code.startTime = (int) (System.currentTimeMillis() / 1000);
            code.endTime = code.startTime + QRCODE_DAYS * 24 * 3600;
            groupQRCodes.put(code.qrcode, code);
            groupQRCodeGroups.put(code.qrcode, groupId);
            post(69, 0, code, seq);
        }
        return ret;
    }

    public synchronized int joinGroupByQRCode(JoinGroup join, long seq) {
        int ret = online();
        if (ret == 0) {
            int groupId = -1;
            GroupQRCode code = join.qrcode == null ? null : groupQRCodes.get(join.qrcode);
            if (code != null && code.endTime >= System.currentTimeMillis() / 1000) {
                groupId = groupQRCodeGroups.get(join.qrcode);
            }
            GroupInfo g = groups.get(groupId);
            if (g != null && !memberOf(g, me.uid)) {
                GroupMember m = new GroupMember();
                m.memberUid = me.uid;
                m.memberRemarks = join.remarks;
                g.members.add(m);
                GroupJoinByQRCodeNote note = new GroupJoinByQRCodeNote();
                note.remarks = join.remarks;
                note.groupId = groupId;
                note.uid = me.uid;
                GroupNoteOfflineMessage kept = keptNote(5, groupId, me.uid);
                kept.operValue = join.remarks;
                groupChanged(g, true, 81, note, kept);
            }
            post(71, g == null ? ERR_NO_USER : 0, groupId, seq);
        }
        return ret;
    }

    private final Map<Integer, Integer> disturb = new HashMap<>();

    public synchronized int setGroupDisturbMode(GroupStatus status, long seq) {
        disturb.put(status.groupId, status.mode);
        return ack(102, status, seq);
    }

    /** a group as the group lists give it: its id, the disturb mode set for it, status 1 while it exists */
    private GroupList groupList(int id) {
        GroupList l = new GroupList();
        l.groupId = id;
        l.disturb = disturb.containsKey(id) ? disturb.get(id) : 0;
        l.status = groups.containsKey(id) ? 1 : 0;
        return l;
    }

    public synchronized int getGroupsDisturbMode(GroupsList list, long seq) {
        int ret = online();
        if (ret == 0) {
            List<GroupList> result = new ArrayList<>();
            for (int id : list.groups) {
                result.add(groupList(id));
            }
            post(103, 0, result, seq);
        }
        return ret;
    }

    // endregion

    // region companies

    private CompanyMember member(int companyId, int uid, String name, int permission) {
        CompanyMember m = new CompanyMember();
        m.companyId = companyId;
        m.uid = uid;
        m.name = name;
        m.permission = permission;
        m.version = 1;
        return m;
    }

    private List<CompanyMember> membersOf(int companyId) {
        List<CompanyMember> list = companyMembers.get(companyId);
        if (list == null) {
            list = new ArrayList<>();
            companyMembers.put(companyId, list);
        }
        return list;
    }

    /** a robot that carries a code must carry the one it was last shown (sendCompanyIdentifyToRobot) */
    private boolean shownCode(int devUid, String identify) {
        return identify == null || users.containsKey(devUid) && checkIdentify(users.get(devUid).account, identify);
    }

    public synchronized int createCompanyV2(CreateCompany create, long seq) {
        int ret = online();
        if (ret == 0 && !create.robots.stream().allMatch(r -> shownCode(r.devUid, r.identify))) {
            post(123, ERR_IDENTIFY, null, seq);
        } else if (ret == 0) {
            CompanyBaseInfo c = new CompanyBaseInfo();
            c.companyId = nextId++;
            c.name = create.name;
            c.size = create.size;
            c.companyType = create.companyType;
            c.yuyiType = create.yuyiType;
            c.robots.addAll(create.robots);
            companies.put(c.companyId, c);
            membersOf(c.companyId).add(member(c.companyId, me.uid, me.alias, 1));
            for (CompanyRobot r : create.robots) {
                membersOf(c.companyId).add(member(c.companyId, r.devUid, r.name, 4));
            }
            post(123, 0, c.companyId, seq);
        }
        return ret;
    }

    public synchronized int queryCompany(long seq) {
        int ret = online();
        if (ret == 0) {
            List<CompanyInfo> list = new ArrayList<>();
            for (Map.Entry<Integer, List<CompanyMember>> e : companyMembers.entrySet()) {
                boolean in = false;
                for (CompanyMember m : e.getValue()) {
                    in |= m.uid == me.uid;
                }
                if (in) {
                    CompanyInfo info = new CompanyInfo();
                    info.companyId = e.getKey();
                    info.companyVersion = e.getValue().size();
                    for (CompanyMember m : e.getValue()) {
                        info.members.add(m.uid);
                    }
                    list.add(info);
                }
            }
            post(125, 0, list, seq);
        }
        return ret;
    }

    public synchronized int queryCompanyInfo(ArrayList<Integer> ids, long seq) {
        int ret = online();
        if (ret == 0) {
            List<CompanyBaseInfo> list = new ArrayList<>();
            for (int id : ids) {
                CompanyBaseInfo c = companies.get(id);
                if (c != null) {
                    for (CompanyMember m : membersOf(id)) {
                        if (m.uid == me.uid) {
                            c.permission = m.permission;
                        }
                    }
                    list.add(c);
                }
            }
            post(126, 0, list, seq);
        }
        return ret;
    }

    public synchronized int queryCompanyMembers(QueryCompanyMember query, long seq) {
        int ret = online();
        if (ret == 0) {
            List<CompanyMember> list = new ArrayList<>();
            for (CompanyMember m : membersOf(query.companyId)) {
                if (query.members.contains(m.uid)) {
                    list.add(m);
                }
            }
            post(130, 0, list, seq);
        }
        return ret;
    }

    public synchronized int addCompanyMembers(AddCompanyMember add, long seq) {
        int ret = online();
        if (ret == 0) {
            for (CompanyMember m : add.members) {
                m.companyId = add.companyId;
                membersOf(add.companyId).add(m);
            }
            post(129, companies.containsKey(add.companyId) ? 0 : ERR_NO_USER, add.companyId, seq);
        }
        return ret;
    }

    public synchronized int addCompanyRobots(AddCompanyRobot add, long seq) {
        int ret = online();
        if (ret == 0 && !add.robots.stream().allMatch(r -> shownCode(r.devUid, r.identify))) {
            post(133, ERR_IDENTIFY, add.companyId, seq);
        } else if (ret == 0) {
            CompanyBaseInfo c = companies.get(add.companyId);
            if (c != null) {
                for (RobotInfo r : add.robots) {
                    membersOf(add.companyId).add(member(add.companyId, r.devUid, r.name, 4));
                    CompanyRobot robot = new CompanyRobot();
                    robot.devUid = r.devUid;
                    robot.name = r.name;
                    robot.type = r.type;
                    c.robots.add(robot);
                }
            }
            post(133, c != null ? 0 : ERR_NO_USER, add.companyId, seq);
        }
        return ret;
    }

    public synchronized int deleteCompanyMembers(DeleteCompanyMember delete, long seq) {
        int ret = online();
        if (ret == 0) {
            membersOf(delete.companyId).removeIf(m -> delete.members.contains(m.uid));
            post(135, 0, delete, seq);
        }
        return ret;
    }

    public synchronized int deleteCompanyRobots(DeleteCompanyMember delete, long seq) {
        int ret = online();
        if (ret == 0) {
            membersOf(delete.companyId).removeIf(m -> delete.members.contains(m.uid));
            post(134, 0, delete, seq);
        }
        return ret;
    }

    public synchronized int modifyCompanyMember(ModifyCompanyMember modify, long seq) {
        int ret = online();
        if (ret == 0) {
            for (CompanyMember m : membersOf(modify.companyId)) {
                if (m.uid == modify.memberId || modify.memberId == 0) {
                    m.departmentId = modify.departmentId;
                    m.permission = modify.permission == 0 ? m.permission : modify.permission;
                    m.name = modify.name == null ? m.name : modify.name;
                }
            }
            post(131, 0, modify, seq);
        }
        return ret;
    }

    public synchronized int modifyCompany(CompanyUpdateInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            CompanyBaseInfo c = companies.get(info.companyId);
            if (c != null) {
                c.name = info.name;
                c.logoUrl = info.logoUrl;
            }
            post(124, c == null ? ERR_NO_USER : 0, info, seq);
        }
        return ret;
    }

    /** the functions (bits, 511 all) that the company's admin allowed each member: company and uid to bits */
    private final Map<String, Integer> functionPermissions = new HashMap<>();
    private static final int ALL_FUNCTIONS = 511;

    private int role(int companyId, int uid) {
        for (CompanyMember m : membersOf(companyId)) {
            if (m.uid == uid) {
                return m.permission;
            }
        }
        return 0;
    }

    /** an admin holds all functions; another member those the admin allowed */
    public synchronized int queryCompanyMemberPermission(int companyId, int uid, long seq) {
        int ret = online();
        if (ret == 0) {
            Integer allowed = functionPermissions.get(companyId + ":" + uid);
            int permission = role(companyId, uid) == 1 ? ALL_FUNCTIONS : allowed == null ? 0 : allowed;
            post(174, 0, permission, seq);
        }
        return ret;
    }

    /** the company's admin (uid) allows a member (memberUid) the functions */
    public synchronized int setCompanyMemberPermission(int uid, int companyId, int memberUid, int permission, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean admin = role(companyId, uid) == 1;
            if (admin) {
                functionPermissions.put(companyId + ":" + memberUid, permission);
            }
            post(173, admin ? 0 : ERR_NOT_ADMIN, permission, seq);
        }
        return ret;
    }

    public synchronized int switchCompanyAdmin(int uid, int companyId, long seq) {
        int ret = online();
        if (ret == 0) {
            for (CompanyMember m : membersOf(companyId)) {
                if (m.uid == uid) {
                    m.permission = 1;
                } else if (m.uid == me.uid) {
                    m.permission = 2;
                }
            }
            post(179, 0, companyId, seq);
        }
        return ret;
    }

    /** 1 (usable) when the server knows the device, an account of its own, else 0 */
    public synchronized int checkRobotUserable(int uid, long seq) {
        return ack(149, users.containsKey(uid) ? 1 : 0, seq);
    }

    public synchronized int checkFaceServerUserable(int uid, long seq) {
        return ack(150, users.containsKey(uid) ? 1 : 0, seq);
    }

    /** the robot shows a new code for the team that is being created */
    public synchronized int sendCompanyIdentifyToRobot(SendCompanyIdentify identify, long seq) {
        int ret = online();
        if (ret == 0) {
            Account robot = find(identify.robotAccount);
            if (robot != null) {
                sendIdentify(robot.account);
            }
            post(170, robot == null ? ERR_NO_USER : 0, identify, seq);
        }
        return ret;
    }

    /** the company (and department) that holds the robot; company 0 when none does */
    public synchronized int queryCompanyByRobot(String account, long seq) {
        int ret = online();
        if (ret == 0) {
            Account robot = find(account);
            QueryCompanyInfo info = new QueryCompanyInfo();
            for (List<CompanyMember> members : robot == null ? new ArrayList<List<CompanyMember>>() : companyMembers.values()) {
                for (CompanyMember m : members) {
                    CompanyBaseInfo c = companies.get(m.companyId);
                    if (m.uid == robot.uid && c != null) {
                        info.companyId = c.companyId;
                        info.name = c.name;
                        Department d = department(c.companyId, m.departmentId);
                        info.departId = d == null ? 0 : d.id;
                        info.departName = d == null ? null : d.name;
                    }
                }
            }
            post(169, robot == null ? ERR_NO_USER : 0, info, seq);
        }
        return ret;
    }

    /** the user joins the robot's company as a member */
    public synchronized int joinCompany(JoinCompany join, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean known = companies.containsKey(join.companyId);
            if (known && role(join.companyId, join.uid) == 0) {
                CompanyMember m = member(join.companyId, join.uid, join.userName, 2);
                m.departmentId = join.departId;
                membersOf(join.companyId).add(m);
            }
            post(172, known ? 0 : ERR_NO_USER, join, seq);
        }
        return ret;
    }

    /** a new department (class) of the company; the answer names its id */
    public synchronized int createDepartment(CompanyDepartment department, long seq) {
        int ret = online();
        if (ret == 0) {
            CompanyBaseInfo c = companies.get(department.getCompanyId());
            DepartmentCreate create = new DepartmentCreate();
            create.setCompanyId(department.getCompanyId());
            if (c != null) {
                Department d = new Department();
                d.id = nextId++;
                d.name = department.getName();
                d.adminUid = department.getAdminUid();
                c.departments.add(d);
                create.setDepartmentId(d.id);
            }
            post(127, c == null ? ERR_NO_USER : 0, create, seq);
        }
        return ret;
    }

    private Department department(int companyId, int departmentId) {
        CompanyBaseInfo c = companies.get(companyId);
        if (c != null) {
            for (Department d : c.departments) {
                if (d.id == departmentId) {
                    return d;
                }
            }
        }
        return null;
    }

    public synchronized int modifyDepartment(DepartmentInfo department, long seq) {
        int ret = online();
        if (ret == 0) {
            Department d = department(department.getCompanyId(), department.getDepartmentId());
            if (d != null) {
                d.name = department.getName();
            }
            post(128, d == null ? ERR_NO_USER : 0, department, seq);
        }
        return ret;
    }

    public synchronized int deleteCompanyDepartments(DeleteCompanyDepartment delete, long seq) {
        int ret = online();
        if (ret == 0) {
            CompanyBaseInfo c = companies.get(delete.getCompanyId());
            if (c != null) {
                c.departments.removeIf(d -> delete.getDepartments().contains(d.id));
            }
            post(136, c == null ? ERR_NO_USER : 0, delete, seq);
        }
        return ret;
    }

    /** a robot of the company moves to a department (155, the robot changed) */
    public synchronized int modifyCompanyDevice(CompanyDevice device, long seq) {
        int ret = online();
        if (ret == 0) {
            CompanyMember robot = null;
            for (CompanyMember m : membersOf(device.getCompanyId())) {
                if (m.uid == device.getUid()) {
                    robot = m;
                    m.departmentId = device.getDepartId();
                    m.name = device.getName() == null ? m.name : device.getName();
                }
            }
            post(155, robot == null ? ERR_NO_USER : 0, device, seq);
        }
        return ret;
    }

    /**
     * A student becomes a member of the class, with an account of his own (named by his uid, which
     * no one signs in to); the answer is the student's new uid.
     */
    public synchronized int addStudent(AddStudent student, long seq) {
        int ret = online();
        if (ret == 0) {
            int uid = nextUid++;
            if (companies.containsKey(student.getCompanyId())) {
                Account a = new Account();
                a.uid = uid;
                a.account = String.valueOf(uid);
                a.accountType = "qlink_id";
                a.alias = student.getName();
                accounts.put(a.account, a);
                users.put(uid, a);
                CompanyMember m = member(student.getCompanyId(), uid, student.getName(), 5);
                m.departmentId = student.getDeptId();
                m.studentNo = student.getStudentId();
                membersOf(student.getCompanyId()).add(m);
            }
            post(175, companies.containsKey(student.getCompanyId()) ? 0 : ERR_NO_USER, uid, seq);
        }
        return ret;
    }

    /** the guardians of each student */
    private final Map<Integer, Set<Integer>> studentParents = new HashMap<>();

    public synchronized int bindStudentParent(BindStudent student, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean known = users.containsKey(student.getParentUid());
            if (known) {
                studentParents.computeIfAbsent(student.getStudentUid(), k -> new LinkedHashSet<>()).add(student.getParentUid());
            }
            post(176, known ? 0 : ERR_NO_USER, student, seq);
        }
        return ret;
    }

    public synchronized int unbindStudentParent(UnBindStudent student, long seq) {
        int ret = online();
        if (ret == 0) {
            Set<Integer> parents = studentParents.get(student.getStudentUid());
            boolean bound = parents != null && parents.remove(student.getParentUid());
            post(177, bound ? 0 : ERR_NO_USER, student, seq);
        }
        return ret;
    }

    public synchronized int getStudentParent(int uid, long seq) {
        int ret = online();
        if (ret == 0) {
            List<StudentParent> list = new ArrayList<>();
            Set<Integer> parents = studentParents.get(uid);
            for (int parent : parents == null ? new LinkedHashSet<Integer>() : parents) {
                StudentParent p = new StudentParent();
                p.setUid(parent);
                list.add(p);
            }
            post(178, 0, list, seq);
        }
        return ret;
    }

    /** what the robots' inventory (daily check) holds: company, robot and type to the entries */
    private final Map<String, List<InventoryItem>> inventories = new HashMap<>();

    private List<InventoryItem> inventory(int companyId, int uid, int type) {
        return inventories.computeIfAbsent(companyId + ":" + uid + ":" + type, k -> new ArrayList<>());
    }

    public synchronized int addInventory(AddInventory add, long seq) {
        int ret = online();
        if (ret == 0) {
            InventoryItem item = new InventoryItem();
            item.setMsgId(nextId++);
            item.setData(add.getData());
            inventory(add.getCompanyId(), add.getUid(), add.getType()).add(item);
            post(184, 0, add, seq);
        }
        return ret;
    }

    public synchronized int updateInventory(UpdateInventory update, long seq) {
        int ret = online();
        if (ret == 0) {
            InventoryItem found = null;
            for (InventoryItem item : inventory(update.getCompanyId(), update.getUid(), update.getType())) {
                if (item.getMsgId() == update.getMsgId()) {
                    found = item;
                    item.setData(update.getData());
                }
            }
            post(185, found == null ? ERR_NO_USER : 0, update, seq);
        }
        return ret;
    }

    /** all entries of the type that the robot holds (the query's time is the day asked about) */
    public synchronized int queryInventory(QueryInventory query, long seq) {
        int ret = online();
        if (ret == 0) {
            InventoryInfo info = new InventoryInfo();
            info.setType(query.getType());
            info.setInventoryItems(new ArrayList<>(inventory(query.getCompanyId(), query.getUid(), query.getType())));
            post(186, 0, info, seq);
        }
        return ret;
    }

    public synchronized int deleteInventory(DeleteInventory delete, long seq) {
        int ret = online();
        if (ret == 0) {
            boolean removed = inventory(delete.getCompanyId(), delete.getUid(), delete.getType())
                    .removeIf(item -> item.getMsgId() == delete.getMsgId());
            post(187, removed ? 0 : ERR_NO_USER, delete, seq);
        }
        return ret;
    }

    // endregion

    // region company semantics (question and answer pairs that the robots speak)

    private final Map<Integer, List<CompanySemanticInfo>> semantics = new HashMap<>();
    private final Map<Integer, Integer> semanticStatus = new HashMap<>();

    public synchronized int addCompanySemantic(CompanySemanticInfo info, long seq) {
        List<CompanySemanticInfo> list = semantics.computeIfAbsent(info.companyId, k -> new ArrayList<>());
        info.index = list.isEmpty() ? 1 : list.get(list.size() - 1).index + 1;
        list.add(info);
        return ack(164, info, seq);
    }

    public synchronized int modifyCompanySemantic(CompanySemanticInfo info, long seq) {
        List<CompanySemanticInfo> list = semantics.computeIfAbsent(info.companyId, k -> new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).index == info.index) {
                list.set(i, info);
            }
        }
        return ack(166, info, seq);
    }

    public synchronized int deleteCompanySemantics(DeleteCompanySemanticInfo info, long seq) {
        if (info.indexs != null) {
            semantics.computeIfAbsent(info.companyId, k -> new ArrayList<>()).removeIf(s -> info.indexs.contains(s.index));
        }
        return ack(165, info, seq);
    }

    public synchronized int queryCompanySemantics(int companyId, int page, int size, long seq) {
        List<CompanySemanticInfo> list = semantics.computeIfAbsent(companyId, k -> new ArrayList<>());
        int from = Math.min((page - 1) * size, list.size());
        return ack(163, new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))), seq);
    }

    public synchronized int setCompanySemanticStatus(int companyId, int status, long seq) {
        semanticStatus.put(companyId, status);
        return ack(162, status, seq);
    }

    /** The pairs of the companies that the uid is a member of, which the assistant answers from. */
    public synchronized List<CompanySemanticInfo> companySemantics(int uid) {
        List<CompanySemanticInfo> list = new ArrayList<>();
        for (Map.Entry<Integer, List<CompanySemanticInfo>> e : semantics.entrySet()) {
            for (CompanyMember m : membersOf(e.getKey())) {
                if (m.uid == uid) {
                    list.addAll(e.getValue());
                    break;
                }
            }
        }
        return list;
    }

    // endregion

    // region robots

    /**
     * Settings commands go to a robot (StandInRobot), which carries them out on the settings it
     * holds (in robotSettings, by "uid:app") and answers.
     */
    public synchronized int onSendSettingCMD(Settings settings, long seq) {
        int ret = online();
        if (ret == 0) {
            SettingParams params = new SettingParams();
            params.type = settings.type;
            params.toId = settings.uid;
            params.version = 1;
            params.params = activationRefused(settings) ? "{\"result\":0}" : StandInRobot.answer(robotSettings, settings);
            post(26, 0, params, seq);
        }
        return ret;
    }

    /** the robot command that activates a user's permissions with his account and password */
    private static final int PERMISSION_ACTIVATE = 0x100012;

    /** an activation whose "psw" is not the password of the account its "username" names: the robot is not told */
    private boolean activationRefused(Settings settings) {
        if (settings.type != PERMISSION_ACTIVATE) {
            return false;
        }
        try {
            JSONObject request = new JSONObject(settings.params);
            Account a = find(request.optString("username", null));
            return a == null || !a.password.equals(request.optString("psw", null));
        } catch (JSONException e) {
            return true;
        }
    }

    /** the move each robot last got, by "uid:body part": a robot keeps moving until told to stop */
    private final Map<String, Integer> robotMoves = new HashMap<>();

    /**
     * the robot's move status, which it reports to the phone that moved it on each move and on the
     * stop, and to the phone that has its video open about once a second while the video is open
     */
    private static final int ROBOT_MOVE_STATUS = 2170884;
    /** the foot, the body part whose move the status reports */
    private static final int FOOT = 3001;

    public synchronized int onRobotMove(RobotCmd cmd, long seq) {
        int ret = online();
        if (ret == 0) {
            robotMoves.put(cmd.devUid + ":" + cmd.bodyPart, cmd.moveCmd);
            reportMove(cmd.devUid);
        }
        return ret;
    }

    /** the robot's move status: its foot's move (its sensors see nothing in the way) */
    private synchronized void reportMove(int devUid) {
        RobotStatus status = new RobotStatus();
        status.setUid(devUid);
        status.foot_status = footStatus(robotMoves.get(devUid + ":" + FOOT));
        post(ROBOT_MOVE_STATUS, 0, status, 0);
    }

    /** the foot's move as the robot's status tells it: forward 0, back 1, turning left 3, right 4, else stopped 5 */
    private static int footStatus(Integer move) {
        switch (move == null ? 0 : move) {
            case 1001:
                return 0;
            case 1002:
                return 1;
            case 1003:
                return 3;
            case 1004:
                return 4;
            default:
                return 5;
        }
    }

    /** the not-an-admin-of-the-device and cannot-delete-oneself codes of ErrorMsgManager */
    static final int ERR_NOT_DEV_ADMIN = 201053;
    static final int ERR_SELF = 201035;
    /** a device friend's group on the robot: 1 admin, 2 family, 3 friend, 4 other */
    private static final int DEV_ADMIN = 1;
    private static final int DEV_FAMILY = 2;
    private static final int DEV_FRIEND = 3;
    /** the groups set on each robot's friends: robot uid to friend uid to group */
    private final Map<Integer, Map<Integer, Integer>> devPermissions = new HashMap<>();

    /**
     * The robot's friends are the friends of its account. The one who added it first is its
     * admin until the admin hands it over; the others are friends until given a group.
     */
    private int devPermission(Account dev, int uid) {
        Map<Integer, Integer> set = devPermissions.get(dev.uid);
        if (set != null && set.containsKey(uid)) {
            return set.get(uid);
        }
        return dev.friends.iterator().next() == uid ? DEV_ADMIN : DEV_FRIEND;
    }

    private boolean devAdmin(Account dev, int uid) {
        return dev != null && dev.friends.contains(uid) && devPermission(dev, uid) == DEV_ADMIN;
    }

    /** 52: 0 when the account's password is right and it is the robot's admin */
    public synchronized int checkDevAdmin(CheckDevAdmin admin, long seq) {
        int ret = online();
        if (ret == 0) {
            Account a = find(admin.account);
            int result = a == null ? ERR_NO_USER : !a.password.equals(admin.password) ? ERR_PASSWORD
                    : devAdmin(users.get(admin.dev_uid), a.uid) ? 0 : ERR_NOT_DEV_ADMIN;
            post(52, result, admin, seq);
        }
        return ret;
    }

    public synchronized int getDevFriendList(int devUid, long seq) {
        int ret = online();
        if (ret == 0) {
            Account dev = users.get(devUid);
            post(29, dev == null ? ERR_NO_USER : 0, dev == null ? new ArrayList<Integer>() : new ArrayList<>(dev.friends), seq);
        }
        return ret;
    }

    public synchronized int getDevFriendsBaseInfo(int devUid, List<Integer> uids, long seq) {
        int ret = online();
        if (ret == 0) {
            Account dev = users.get(devUid);
            List<DevFriendInfo> list = new ArrayList<>();
            for (int uid : uids) {
                Account f = users.get(uid);
                if (dev != null && f != null && dev.friends.contains(uid)) {
                    DevFriendInfo info = new DevFriendInfo();
                    info.friend_uid = uid;
                    info.account = f.account;
                    info.alias = f.alias;
                    info.tel = f.tel;
                    info.logoUrl = f.logoUrl;
                    info.base_version = f.baseVersion;
                    info.remarks = dev.remarks.get(uid);
                    info.remarks_version = dev.remarks.containsKey(uid) ? 1 : 0;
                    info.permission = devPermission(dev, uid);
                    list.add(info);
                }
            }
            post(34, dev == null ? ERR_NO_USER : 0, list, seq);
        }
        return ret;
    }

    /** the robot's admin removes one of its friends, not himself */
    public synchronized int delDevFriend(int devUid, int uid, long seq) {
        int ret = online();
        if (ret == 0) {
            Account dev = users.get(devUid);
            int result = !devAdmin(dev, me.uid) ? ERR_NOT_DEV_ADMIN : uid == me.uid ? ERR_SELF
                    : !dev.friends.contains(uid) ? ERR_NO_USER : 0;
            if (result == 0) {
                dev.friends.remove(uid);
                users.get(uid).friends.remove(devUid);
                devPermissions.computeIfAbsent(devUid, k -> new HashMap<>()).remove(uid);
            }
            post(31, result, uid, seq);
        }
        return ret;
    }

    /** the robot's admin puts a friend in a group; handing over the admin makes the old admin family */
    public synchronized int modifyDevFriendPermission(FriendPermission permission, long seq) {
        int ret = online();
        if (ret == 0) {
            Account dev = users.get(permission.dev_uid);
            int result = !devAdmin(dev, me.uid) ? ERR_NOT_DEV_ADMIN
                    : !dev.friends.contains(permission.friend_uid) ? ERR_NO_USER : 0;
            if (result == 0) {
                Map<Integer, Integer> set = devPermissions.computeIfAbsent(dev.uid, k -> new HashMap<>());
                if (permission.permission == DEV_ADMIN) {
                    for (int uid : dev.friends) {
                        if (devPermission(dev, uid) == DEV_ADMIN) {
                            set.put(uid, DEV_FAMILY);
                        }
                    }
                }
                set.put(permission.friend_uid, permission.permission);
            }
            post(33, result, permission, seq);
        }
        return ret;
    }

    /** a robot whose account the server knows answers (1, online); another is offline (0) */
    public synchronized int queryRobotOnlineInfo(RequestRobotOnlineInfo info, long seq) {
        int ret = online();
        if (ret == 0) {
            List<RobotOnlineInfo> list = new ArrayList<>();
            for (RequestRobotOnlineInfo.CompanyRobotList company : info.getCompanyRobotLists()) {
                for (int uid : company.getRobotUidList()) {
                    RobotOnlineInfo online = new RobotOnlineInfo();
                    online.setCompanyId(company.getCompanyId());
                    online.setRobotUid(uid);
                    online.setStatus(users.containsKey(uid) ? 1 : 0);
                    list.add(online);
                }
            }
            post(183, 0, list, seq);
        }
        return ret;
    }

    /** the robot's camera is relayed as RTSP by the p2p server, for this session */
    private static final int RTSP_PORT = 554;

    public synchronized int openRtspLive(RtspLiveParams params, long seq) {
        int ret = online();
        if (ret == 0) {
            RtspLiveInfo info = new RtspLiveInfo();
            info.setAppId(appId);
            info.setUid(me.uid);
            info.setToken(token);
            info.setRtspIp(serverInfo.getP2pServer());
            info.setRtspPort(RTSP_PORT);
            info.setUidSessionId(params.getUid() + "_" + (nextId++));
            post(182, users.containsKey(params.getUid()) ? 0 : ERR_NO_USER, info, seq);
        }
        return ret;
    }

    public int sendVideoTalkGreeting(VideoTalkGreeting greeting, long seq) {
        return online();
    }

    /** the robots' cameras: the thread of each open video, which sends its frames until the video is closed */
    private final Map<Integer, Thread> cameras = new ConcurrentHashMap<>();
    /** a camera's frames: RGB_565 pictures of this size, this many a second */
    private static final int FRAME_WIDTH = 640, FRAME_HEIGHT = 360, FRAMES_A_SECOND = 10;

    public synchronized VideoHandle onOpenVideo(VideoInfo info) {
        VideoHandle handle = new VideoHandle();
        handle.reasonCode = online();
        handle.type = info.type;
        handle.handle = handle.reasonCode == 0 ? nextVideoHandle++ : 0;
        if (handle.handle != 0) {
            Thread camera = new Thread(() -> sendFrames(handle.handle, info.dev_id), "camera " + handle.handle);
            camera.setDaemon(true);
            cameras.put(handle.handle, camera);
            camera.start();
        }
        return handle;
    }

    public int onCloseVideo(int handle) {
        Thread camera = cameras.remove(handle);
        if (camera != null) {
            camera.interrupt(); // it may wait for a screen to take a frame
        }
        return handle == 0 ? -1 : 0;
    }

    /** a session's videos end with it */
    private void closeVideos() {
        for (int handle : cameras.keySet()) {
            onCloseVideo(handle);
        }
    }

    /**
     * The robot's camera: frames to the video listener, as the SDK hands them on (the handle, the
     * picture, its length, width and height, the ms since the video opened, event 1: a frame),
     * while the video is open. Each is a gradient whose green moves with time. With the first frame
     * and each second's after it the robot reports its move status.
     */
    private void sendFrames(int handle, int devUid) {
        long opened = System.currentTimeMillis();
        for (int n = 0; cameras.get(handle) == Thread.currentThread(); n++) {
            byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 2];
            for (int y = 0; y < FRAME_HEIGHT; y++) {
                for (int x = 0; x < FRAME_WIDTH; x++) {
                    int pixel = (x * 32 / FRAME_WIDTH) << 11 | ((n + y * 64 / FRAME_HEIGHT) % 64) << 5 | 31 - y * 32 / FRAME_HEIGHT;
                    frame[(y * FRAME_WIDTH + x) * 2] = (byte) pixel; // the bitmap's byte order: low byte first
                    frame[(y * FRAME_WIDTH + x) * 2 + 1] = (byte) (pixel >> 8);
                }
            }
            ShowVideoListener listener = videoListener;
            if (listener != null) {
                listener.showVideo(handle, frame, frame.length, FRAME_WIDTH, FRAME_HEIGHT,
                        (int) (System.currentTimeMillis() - opened), 1);
            }
            if (n % FRAMES_A_SECOND == 0 && cameras.get(handle) == Thread.currentThread()) { // still open
                reportMove(devUid);
            }
            try {
                Thread.sleep(1000 / FRAMES_A_SECOND);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public int onChangeVideoStream(int handle, int voice) {
        return handle == 0 ? -1 : 0;
    }

    private String recordPath;

    public int startRecord(String path) {
        if (recordPath != null) {
            return -1;
        }
        recordPath = path;
        return 0;
    }

    public int stopRecord() {
        if (recordPath == null) {
            return -1;
        }
        recordPath = null;
        return 0;
    }

    private String playPath;

    public int startPlayRecordFile(int position, String path) {
        playPath = path;
        return path == null ? -1 : 0;
    }

    public int pausePlayRecordFile(int pause) {
        return playPath == null ? -1 : 0;
    }

    public int stopPlayRecordFile() {
        if (playPath == null) {
            return -1;
        }
        playPath = null;
        return 0;
    }

    /** the files of the alarms that robots raised, newest last, and the robot of each */
    private final Map<Long, AlarmFileInfo> alarmFiles = new LinkedHashMap<>();
    private final Map<Long, Integer> alarmRobots = new HashMap<>();
    /** the alarm message's chat type */
    private static final int ALARM_MESSAGE = 20;

    /**
     * Plays the robot that raises an alarm of the type and uploads its files (a picture ends in
     * .png, a video in .rec, each of the size given): the server keeps them and sends the alarm
     * to the robot's admins (23, or 24 at their next sign-in). Returns the alarm's time (seconds).
     */
    public synchronized int onRobotAlarm(int robotUid, int alarmType, String[] fileNames, long[] fileSizes) {
        Account robot = users.get(robotUid);
        int time = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < fileNames.length; i++) {
            AlarmFileInfo file = new AlarmFileInfo();
            file.fileId = nextId++;
            file.fileName = fileNames[i];
            file.fileSize = fileSizes[i];
            file.alarmType = alarmType;
            file.startTime = time;
            alarmFiles.put(file.fileId, file);
            alarmRobots.put(file.fileId, robotUid);
        }
        byte[] data = ("{\"type\":" + alarmType + ",\"time\":" + time + "}").getBytes();
        for (int uid : robot == null ? new LinkedHashSet<Integer>() : robot.friends) {
            if (devPermission(robot, uid) == DEV_ADMIN) {
                ChatMessage message = new ChatMessage(robotUid, 0, time, uid, ALARM_MESSAGE, 0, 0, 0, 0, 0, null,
                        data, nextId++, 0);
                deliver(uid, 23, message, 24, message);
            }
        }
        return time;
    }

    /** the ids of the robot's alarm files, oldest first */
    private List<Long> alarmFileIds(int devUid) {
        List<Long> ids = new ArrayList<>();
        for (long id : alarmFiles.keySet()) {
            if (alarmRobots.get(id) == devUid) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** the ids of the robot's alarm files of the type, within the time asked */
    public synchronized int queryAlarmRecord(AlarmType type, long seq) {
        List<Long> ids = alarmFileIds(type.devUid);
        ids.removeIf(id -> alarmFiles.get(id).alarmType != type.alarmType
                || alarmFiles.get(id).startTime < type.startTime || alarmFiles.get(id).startTime > type.endTime);
        return ack(89, ids, seq);
    }

    public synchronized int queryAlarmRecordFileInfo(AlarmFileIdList list, long seq) {
        List<AlarmFileInfo> files = new ArrayList<>();
        for (long id : list.records) {
            if (alarmFiles.containsKey(id) && alarmRobots.get(id) == list.devUid) {
                files.add(alarmFiles.get(id));
            }
        }
        return ack(97, files, seq);
    }

    /** the ids of all the robot's alarm files, newest first */
    public synchronized int queryRobotAlarmRecord(int devUid, long seq) {
        List<Long> ids = alarmFileIds(devUid);
        Collections.reverse(ids);
        return ack(101, ids, seq);
    }

    public synchronized int removeAlarmRecord(AlarmRecordInfo info, long seq) {
        for (long id : info.records) {
            if (alarmRobots.containsKey(id) && alarmRobots.get(id) == info.devUid) {
                alarmFiles.remove(id);
                alarmRobots.remove(id);
            }
        }
        return ack(90, info, seq);
    }

    // endregion

    // region reception replies, nearby

    private final List<ReceptionReply> replies = new ArrayList<>();

    public synchronized int getReceptionReplys(long seq) {
        return ack(111, new ArrayList<>(replies), seq);
    }

    public synchronized int addReceptionReplyInfo(ReceptionReply reply, long seq) {
        reply.seq = nextId++;
        replies.add(reply);
        return ack(114, reply, seq);
    }

    public synchronized int editReceptionReplyInfo(ReceptionReply reply, long seq) {
        for (ReceptionReply r : replies) {
            if (r.seq == reply.seq) {
                r.text = reply.text;
                r.type = reply.type;
            }
        }
        return ack(112, reply, seq);
    }

    public synchronized int deleteReceptionReplyInfo(List<Integer> seqs, long seq) {
        replies.removeIf(r -> seqs.contains(r.seq));
        return ack(113, seqs, seq);
    }

    /** where each user last said he is; those who turned nearby off are not shown to others */
    private final Map<Integer, double[]> positions = new LinkedHashMap<>();
    private final Set<Integer> nearbyHidden = new LinkedHashSet<>();

    public synchronized int uploadGPSInfo(GPSInfo info, long seq) {
        if (me != null) {
            positions.put(me.uid, new double[]{info.latitude, info.longitude});
        }
        return ack(122, null, seq);
    }

    /** no screen reads these two answers; their ids (115, 116) are ones no other answer uses */
    public synchronized int enableNearby(int enable, long seq) {
        if (me != null) {
            if (enable == 1) {
                nearbyHidden.remove(me.uid);
            } else {
                nearbyHidden.add(me.uid);
            }
        }
        return ack(115, enable, seq);
    }

    public synchronized int queryNearbyStatus(long seq) {
        return ack(116, me != null && !nearbyHidden.contains(me.uid) ? 1 : 0, seq);
    }

    public synchronized int queryNearbyList(long seq) {
        List<NearByList> list = new ArrayList<>();
        if (me != null) {
            double[] mine = positions.get(me.uid);
            for (int uid : positions.keySet()) {
                double[] p = positions.get(uid);
                if (uid != me.uid && !nearbyHidden.contains(uid) && p != null && mine != null) {
                    NearByList n = new NearByList();
                    n.uid = uid;
                    n.distance = (int) (Math.hypot(p[0] - mine[0], p[1] - mine[1]) * 111000);
                    list.add(n);
                }
            }
        }
        return ack(117, list, seq);
    }

    // endregion

    // region what the cloud's web servers (com.veldevel.cloud) ask of the server

    /** The companies that the account is a member of, each with its robots (permission 4). */
    public synchronized Map<CompanyBaseInfo, List<CompanyMember>> companyRobots(String account) {
        Map<CompanyBaseInfo, List<CompanyMember>> robots = new LinkedHashMap<>();
        Account a = find(account);
        for (Map.Entry<Integer, List<CompanyMember>> e : companyMembers.entrySet()) {
            boolean in = false;
            List<CompanyMember> list = new ArrayList<>();
            for (CompanyMember m : e.getValue()) {
                in |= a != null && m.uid == a.uid;
                if (m.permission == 4) {
                    list.add(m);
                }
            }
            if (in && companies.containsKey(e.getKey())) {
                robots.put(companies.get(e.getKey()), list);
            }
        }
        return robots;
    }

    /**
     * The account's name when the text is the MD5 of its password as the app's forum sign-in makes
     * it (MD5.md5); else null.
     */
    public synchronized String accountWithPasswordMd5(String account, String md5) {
        Account a = find(account);
        return a != null && com.ximalaya.ting.android.player.MD5.md5(a.password).equals(md5) ? a.account : null;
    }

    /** The account name of the uid; its number when it has no account here. */
    public synchronized String accountOf(int uid) {
        Account a = users.get(uid);
        return a == null ? String.valueOf(uid) : a.account;
    }

    // endregion
}
