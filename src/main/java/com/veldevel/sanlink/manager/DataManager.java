/*
 * Acts as the single bridge between the app's UI or service layer and the network library. One
 * process-wide instance holds the application context and one manager per feature area, all built
 * once in the constructor. Outgoing work arrives as intents in receiverHandler, which reads their
 * extras and calls the matching request method. Incoming results arrive in recvHandler, which
 * broadcasts them locally and then routes them by response ID. Several response methods instead
 * route by sequence number to whichever manager reports that it holds the seq. The library must be
 * initialized through autoInitLib or initNetLibParams before requests are sent, and close resets
 * the shared login state in Constant.
 */
package com.veldevel.sanlink.manager;

import com.veldevel.sanlink.util.ServerHost;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SystemMessage;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.net.ChatNetManager;
import com.veldevel.sanlink.manager.net.CompanyNetManager;
import com.veldevel.sanlink.manager.net.CompanyNoteManager;
import com.veldevel.sanlink.manager.net.FileNetManager;
import com.veldevel.sanlink.manager.net.FriendNetManager;
import com.veldevel.sanlink.manager.net.GroupNetManager;
import com.veldevel.sanlink.manager.net.LoginNetManager;
import com.veldevel.sanlink.manager.net.ShareRobotNetManager;
import com.veldevel.sanlink.manager.net.UserInfoNetManager;
import com.veldevel.sanlink.util.AndroidRomUtil;
import com.veldevel.sanlink.util.CountryUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 *
 * 网络管理类，维护用户界面和网络层的数据交互
 */
public class DataManager {

    // region 字段
    private static final String TAG = "DataManager";
    /**
     * volatile is required by the double-checked locking in getInstance, so a thread that reads a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile DataManager mInstance;

    /**
     * Holds the application context chosen in getInstance, so the long-lived singleton keeps no
     * reference to an Activity.
     */
    private Context mContext;
    private NetApi mNetApi;

    /**
     * Each manager is created once in the constructor and never replaced; recvHandler picks among
     * them by response ID, and the response methods pick among them by seq.
     */
    private LoginNetManager mLoginNetManager;
    private FriendNetManager mFriendNetManager;
    private GroupNetManager mGroupNetManager;
    private ShareRobotNetManager mShareRobotNetManager;
    private FileNetManager mFileNetManager;
    private ChatNetManager mChatNetManager;
    private CompanyNetManager mCompanyNetManager;
    private UserInfoNetManager userInfoNetManager;
    private CompanyNoteManager companyNoteManager;
    // endregion 字段

    // region 构造器

    public static DataManager getInstance(Context context) {
        // The first check skips the lock once the instance exists, and the second check under the
        // lock stops two racing threads from both constructing one. The context argument is only
        // used on the call that creates the instance; later calls ignore it.
        if (mInstance == null) {
            synchronized (DataManager.class) {
                if (mInstance == null) {
                    // Switches to the application context; a null argument stays null and is
                    // passed on as is.
                    context = (context == null) ? null : context.getApplicationContext();
                    mInstance = new DataManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Every manager gets the same context, so they all share one application-wide context.
     */
    private DataManager(Context context) {
        mContext = context;
        mNetApi = NetApi.getInstance();
        mFileNetManager = new FileNetManager(mContext);
        mChatNetManager = new ChatNetManager(mContext);
        mFriendNetManager = new FriendNetManager(mContext);
        mGroupNetManager = new GroupNetManager(mContext);
        mLoginNetManager = new LoginNetManager(mContext);
        mCompanyNetManager = new CompanyNetManager(mContext);
        mShareRobotNetManager = new ShareRobotNetManager(mContext);
        userInfoNetManager = new UserInfoNetManager(mContext);
        companyNoteManager = new CompanyNoteManager(context);
    }

    // endregion 构造器

    public ChatNetManager getChatNetManager() {
        return mChatNetManager;
    }

    public FriendNetManager getFriendNetManager() {
        return mFriendNetManager;
    }

    public FileNetManager getFileNetManager() {
        return mFileNetManager;
    }

    // region 初始化方法

    public synchronized void autoInitLib() {
        // The early return keeps repeated calls from initializing the library twice, and
        // synchronized stops two threads from both passing the check at once.
        if (mNetApi.isInitLib()) {
            return;
        }
        initNetLibParams();
    }

    /**
     * Reads the app store channel ID and the version name, picks a server by channel, and hands
     * both to initLib. If the package lookup throws NameNotFoundException, only the stack trace is
     * printed and initLib is never called. Unlike autoInitLib, this method does not check
     * isInitLib, so calling it directly initializes again.
     */
    public void initNetLibParams() {
        try {
            int appId = AndroidUtil.getAppStore(mContext);
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            // Default server used by every channel ID except the two handled below; each of those
            // branches replaces both host and port together.
            String host = ServerHost.of("select.server.example");
            int port = 92;

            // 根据应用渠道选择服务器
            if (appId == 102105344) {
                host = ServerHost.of("203.0.113.10");
                port = 22280;
            } else if (appId == 102170880) {
                host = ServerHost.of("10.10.19.200");
                port = 80;
            }
            LogUtils.i(TAG, "initLib->server:" + host + " port:" + port);
            // The result code is only logged; callers get no signal if initialization failed.
            int result = mNetApi.initLib(mContext, appId, AndroidRomUtil.getDeviceId(mContext), host, port, version);
            boolean isNanoVersion = Constant.isNanoVersion;
            Log.i(TAG, "initNetLibParams,result=" + result + " appId:" + appId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        com.veldevel.lib.util.Log.i(TAG, "autoLogin->Constant.AUTO_LOGIN:" + Constant.AUTO_LOGIN);
        // Does nothing unless the global auto-login flag is set.
        if (Constant.AUTO_LOGIN) {
            mLoginNetManager.autoLogin();
        }
    }

    public void changeLanguage() {
        // Flowable.empty emits no items and completes at once; the work lives in doOnSubscribe, so
        // subscribeOn(Schedulers.io()) moves the list reload onto an I/O thread instead of the
        // caller's thread. The static list is cleared before getList is called.
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {

                    @Override
                    public void accept(Subscription item) throws Exception {
                        CountryUtil.mCountryList = null;
                        CountryUtil.getList(mContext);
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe();
    }

    // endregion 初始化方法

    // region 登录
    public void loginRequest(String username, String pwd, String code, int countryCode, int areaCode) {
        // An empty username or an empty password selects verification-code login, which uses code
        // and areaCode; otherwise password login runs and ignores code and areaCode. For example,
        // username "a" with an empty pwd takes the code path.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
            mLoginNetManager.loginByAuthRequest(username, code, countryCode, areaCode);
        } else {
            mLoginNetManager.loginRequest(username, pwd, countryCode);
        }
    }
    // endregion 登录

    // region 文件上下载
    public void downloadFileRequest(int peer_uid, String pic_name, long file_id, int file_type, long seq) {
        mFileNetManager.downloadFileRequest(peer_uid, pic_name, file_id, file_type, seq);
    }

    public void uploadFileRequest(int uid, String path, int file_type, long seq) {
        mFileNetManager.uploadFileRequest(uid, path, file_type, seq);
    }

    /**
     * Only uploads whose seq is tracked by the chat manager are handled; any other seq is ignored.
     * A result of 0 sends the chat message that refers to the uploaded fileId. Any other result
     * reports the failure through sendMsgResponse with 3 as its second argument.
     */
    public void uploadFileResponse(int result, long fileId, int fileType, long seq) {
        if (mChatNetManager.containsKey(seq)) {
            if (result == 0) {
                mChatNetManager.sendMsgToFile(fileId, fileType, seq);
            } else {
                mChatNetManager.sendMsgResponse(result, 3, seq);
            }
        }
    }
    // endregion 文件上下载

    // region 发送消息
    public synchronized void sendMsgRequest(int roomId, int roomType, String content, int msgType, int companyId) {
        // This method, resendMsgRequest and relaySendMsgRequest synchronize on the singleton, so
        // only one of them runs at a time.
        mChatNetManager.sendMsgRequest(roomId, roomType, content, msgType, companyId);
    }

    public synchronized void resendMsgRequest(BaseChat baseChat) {
        mChatNetManager.resendMsgRequest(baseChat);
    }

    public synchronized void relaySendMsgRequest(int roomId, BaseChat baseChat) {
        mChatNetManager.relayMsgRequest(roomId, baseChat);
    }

    public void getFriendRequest(List<Integer> friendsIds, long seq) {
        // A null or empty list asks for all friends; a non-empty list asks only for the listed
        // IDs.
        if (friendsIds == null || friendsIds.isEmpty()) {
            mFriendNetManager.getFriendsRequest(seq);
        } else {
            mFriendNetManager.getFriendsRequest(friendsIds, seq, "get_all_friend");
        }
    }

    // endregion 发送消息

    public void getUserInfoRequest(List<Integer> list, long seq) {
        userInfoNetManager.cutGetUserInfoRequest(list, seq);
    }

    // region 查询群组
    public void joinGroupByQRCodeRequest(String url, long seq) {
        mGroupNetManager.joinGroupByQRCodeRequest(url, seq);
    }

    /**
     * The seq is offered to the group, share-robot, chat and friend managers in that order, and
     * only the first manager that holds it gets the result. A seq that no manager holds is dropped
     * without notice.
     */
    public void getUserInfoResponse(int result, List<UserInfo> list, long seq) {
        if (mGroupNetManager.containsKey(seq)) {
            mGroupNetManager.getUserInfoByUid(result, list, seq);
        } else if (mShareRobotNetManager.containsKey(seq)) {
            mShareRobotNetManager.getUserInfoByUid(result, list, seq);
        } else if (mChatNetManager.containsKey(seq)) {
            mChatNetManager.recvMsgResult(result, list, seq);
        } else if (mFriendNetManager.containsKey(seq)) {
            mFriendNetManager.getFriendResult(result, list, seq);
        }
    }

    // endregion 查询群组

    // region 添加好友

    public void addFriendResponse(int uid, int result, int allow) {
        mFriendNetManager.addFriendResponse(uid, result, allow, true);
    }

    public void addBeFriendRequest(int uid, long seq) {
        mFriendNetManager.addBeFriendRequest(uid, seq);
    }

    // endregion 添加好友

    // region 收到消息, 请求广播

    public void recvHandler(final int responseID, int result, Object object, long seq) {
        // The broadcast action is the response ID as a string, so a receiver must register for
        // that exact string, such as "16" for ID 16. The broadcast is sent before the switch, so
        // every response reaches local receivers, including IDs that no case handles.
        Intent intent = new Intent(String.valueOf(responseID));
        JniResponse response = new JniResponse(responseID, result, object, seq);
        intent.putExtra("response", response);
        if (Constant.openLog) {
            com.veldevel.lib.util.Log.i(TAG, "result=" + response.toString());
        }
        // 广播命令
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        // Routes the response to the manager for its ID group; IDs not listed here are only
        // broadcast.
        switch (responseID) {
            case 1:
            case 3:
            case 27:
            case 10000:
                // 登录相关
                mLoginNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 5:
            case 6:
            case 8:
            case 11:
            case 13:
            case 15:
            case 17:
                // 好友相关
                mFriendNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 16:
                // ID 16 goes to two managers, the user info manager first and then the friend
                // manager.
                userInfoNetManager.getUserInfoResponse(result, object, seq);
                mFriendNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 22:
            case 23:
            case 24:
            case 46:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 104:
            case 106:
            case 107:
            case 118:
            case 119:
                // 聊天相关
                mChatNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 39:
            case 40:
            case 41:
            case 98:
                // 上传下载
                mFileNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 56:
                // ID 56 carries a list of system messages and ID 58 carries a single one; both end
                // up in handleRecvSystemMessage.
                handleRecvSystemMessages(result, object, seq);
                break;
            case 58:
                handleRecvSystemMessage(result, object, seq);
                break;
            case 64:
            case 71:
            case 72:
            case 74:
            case 103:
                // 群相关
                mGroupNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 110:
                mShareRobotNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 125:
            case 126:
            case 130:
                mCompanyNetManager.handleRecv(responseID, result, object, seq);
                break;
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 156:
            case 158:
            case 180:
                // 笔记本服务处理
                companyNoteManager.handleNoteRecv(responseID, result, object, seq);
                break;
            default:
                break;
        }
    }

    /**
     * Service收取广播回调处理
     */
    public void receiverHandler(Context context, Intent intent) {
        // A null intent is ignored. A null action matches none of the string constants, so the
        // intent falls through every branch with no effect.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        com.veldevel.lib.util.Log.i(TAG, "action=" + action);
        if ("com.qhcloud.qlink.login.request".equals(action)) {
            // region 登录
            String username = intent.getStringExtra("user");
            String pwd = intent.getStringExtra("password");
            String code = intent.getStringExtra("code");
            // Missing extras default to -1 here; the other branches mostly default to 0, and each
            // method receives these defaults unchanged.
            int area = intent.getIntExtra("area_code", -1);
            int country = intent.getIntExtra("country_code", -1);

            loginRequest(username, pwd, code, country, area);

            // endregion 登录
        } else if ("com.qhcloud.qlink.file.download.request".equals(action)) {
            // region 下载文件
            int peer_uid = intent.getIntExtra("dev_id", -1);
            String pic_name = intent.getStringExtra("path");
            long file_id = intent.getLongExtra("file_id", 0);
            int file_type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", -1);
            downloadFileRequest(peer_uid, pic_name, file_id, file_type, seq);
            // endregion 下载文件
        } else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
            // region 下载文件成功
            int result = intent.getIntExtra("result", -1);
            String picName = intent.getStringExtra("path");
            long file_id = intent.getLongExtra("file_id", -1);
            int file_type = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", -1);
            // Only file types 0, 1 and 10 are passed on to NewBitmapManager; a finished download
            // of any other type is not acted on here.
            if (file_type == 0 || file_type == 1 || file_type == 10) {
                NewBitmapManager.loadBitmapResponse(result, picName, file_id, file_type, seq);
            }
            // endregion 下载文件成功
        } else if ("com.qhcloud.qlink.file.upload.request".equals(action)) {
            // region 发送文件
            int uid = intent.getIntExtra("id", 0);
            String path = intent.getStringExtra("path");
            int type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", 0);
            uploadFileRequest(uid, path, type, seq);
            // endregion 发送文件
        } else if ("com.qhcloud.qlink.file.upload.response".equals(action)) {
            // region 发送文件成功
            int result = intent.getIntExtra("result", -1);
            long file_id = intent.getLongExtra("file_id", -1);
            int file_type = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", 0);
            uploadFileResponse(result, file_id, file_type, seq);
            // endregion 发送文件成功
        } else if ("com.qhcloud.qlink.send.message.request".equals(action)) {
            // region 发消息
            int chatId = intent.getIntExtra("room_id", 0);
            int roomType = intent.getIntExtra("room_type", 0);
            String content = intent.getStringExtra("data");
            int msgType = intent.getIntExtra("type", 0);
            int companyId = intent.getIntExtra("companyId", 0);
            sendMsgRequest(chatId, roomType, content, msgType, companyId);
            // endregion 发消息
        } else if ("com.qhcloud.qlink.resend.message.request".equals(action)) {
            // region 重发消息
            BaseChat baseChat = intent.getParcelableExtra("base_chat");
            resendMsgRequest(baseChat);
            // endregion 重发消息
        } else if ("com.qhcloud.qlink.relay.send.message.request".equals(action)) {
            // region 发消息
            int uid = intent.getIntExtra("room_id", 0);
            BaseChat baseChat = intent.getParcelableExtra("base_chat");
            relaySendMsgRequest(uid, baseChat);
            // endregion 发消息
        } else if ("com.qhcloud.qlink.auto.login.request".equals(action)) {
            // region 自动登录
            com.veldevel.lib.util.Log.i(TAG, "自动登录");
            autoLogin();
            // endregion 自动登录
        } else if ("com.qhcloud.qlink.get.user.info.request".equals(action)) {
            // region 获取查询用户信息
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getUserInfoRequest(list, seq);
            // endregion 获取查询用户信息
        } else if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
            // region 获取查询用户信息成功
            int result = intent.getIntExtra("result", -1);
            ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getUserInfoResponse(result, list, seq);
            // endregion 获取查询用户信息成功
        } else if ("com.qhcloud.qlink.add.friend.request".equals(action)) {
            // region 向对方请求好友
            int uid = intent.getIntExtra("uid", 0);
            int auth = intent.getIntExtra("state", -1);
            int dev_id = intent.getIntExtra("dev_id", 0);
            addFriendResponse(uid, auth, dev_id);
            // endregion 向对方请求好友
        } else if ("com.qhcloud.qlink.get.group.info.request".equals(action)) {
            // region 向对方请求获取群信息
            ArrayList<Integer> list = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            getGroupInfoRequest(list, seq);
            // endregion 向对方请求获取群信息
        } else if ("com.qhcloud.qlink.get.group.info.response".equals(action)) {
            // region 获取群信息更新
            com.veldevel.lib.util.Log.i(TAG, "群信息更新");
            int result = intent.getIntExtra("result", 0);
            long seq = intent.getLongExtra("seq", 0);
            getGroupInfoResponse(result, seq);
            // endregion 获取群信息更新
        } else if ("com.qhcloud.qlink.get.friend.request".equals(action)) {
            // 获取好友信息
            long seq = intent.getLongExtra("seq", 0);
            List<Integer> uids = intent.getIntegerArrayListExtra("list");
            getFriendRequest(uids, seq);
        } else if ("com.qhcloud.qlink.add.be.friend.request".equals(action)) {
            // 被加好友反馈
            addBeFriendRequest(intent.getIntExtra("uid", -1), intent.getLongExtra("seq", 0));
            // 扫二维码加群
        } else if ("com.qhcloud.qlink.join.group.by.qrcode.request".equals(action)) {
            // Unlike most branches, a missing seq defaults to -1 here rather than 0.
            joinGroupByQRCodeRequest(intent.getStringExtra("text"), intent.getLongExtra("seq", -1));
        } else if ("com.qhcloud.qlink.get.share.robot.request".equals(action)) {
            // 获取共享妙妙uid
            mShareRobotNetManager.getShareRobotUidRequest();
        }
    }

    /**
     * 处理单条系统通知
     */
    private void handleRecvSystemMessage(int result, Object object, long seq) {
        // A null object or one of any other type is ignored. Note types 2, 6 and 3 are handled;
        // other types fall through the switch with no effect.
        SystemMessage systemMessage = (object instanceof SystemMessage) ? (SystemMessage) object : null;
        if (systemMessage == null) {
            return;
        }
        switch (systemMessage.getNote_type()) {
            case 2: // 添加好友通知
                // 对方请求好友回复
                mFriendNetManager.addFriendResponse(systemMessage.getDst_uid(), systemMessage.getAnswer_type(), systemMessage.getDev_uid(), true);
                break;
            case 6: // 删除好友

                // A deletion whose destination UID equals the logged-in user's own UID in
                // Constant.UID is not applied to the friend list.
                if (systemMessage.getDst_uid() != Constant.UID) {
                    // 删除好友
                    mFriendNetManager.deleteFriend(systemMessage.getDst_uid());
                }
                break;
            // 系统消息
            case 3:
                // The original object, not the cast reference, is passed on; both refer to the
                // same message.
                mChatNetManager.recvSystemMessage(object);
                break;
        }
    }

    /**
     * 处理批量的系统通知
     */
    private void handleRecvSystemMessages(int result, Object object, long seq) {
        // The cast is unchecked, so the list's elements must be SystemMessage; any other element
        // type throws ClassCastException in the loop below.
        List<SystemMessage> list = (object instanceof List) ? ((List<SystemMessage>) object) : null;
        if (list == null || list.isEmpty()) {
            return;
        }
        for (SystemMessage msg : list) {
            if (msg == null) {
                continue;
            }
            // Each entry goes through the single-message handler with the batch's shared result
            // and seq, and null entries are skipped.
            handleRecvSystemMessage(result, msg, seq);
        }
    }

    // endregion 收到消息, 请求广播

    // region 获取群信息
    public void getGroupInfoRequest(List<Integer> list, long seq) {
        com.veldevel.lib.util.Log.i(TAG, "getGroupInfoRequest");
        mGroupNetManager.cutGroupRequest(list, seq, false);
    }

    /**
     * Only a seq held by the chat manager is handled; any other group info result is ignored here.
     */
    public void getGroupInfoResponse(int result, long seq) {
        if (mChatNetManager.containsKey(seq)) {
            mChatNetManager.recvMsgResult(result, seq);
        }
    }

    // endregion 获取群信息

    // region 企业相关
    public void getCompanyBaseInfo(int companyId, long seq) {
        mCompanyNetManager.getCompanyBaseInfo(companyId, seq);
    }

    /**
     * Wraps the single uid in a new one-element list. This calls getUserInfoRequest on the user
     * info manager, not the cutGetUserInfoRequest used by the public getUserInfoRequest above.
     */
    public void getCompanyUserInfo(int uid, long seq) {
        List<Integer> list = new ArrayList<>();
        list.add(uid);
        userInfoNetManager.getUserInfoRequest(list, seq);
    }

    public void queryCompany(long seq) {
        mCompanyNetManager.getCompanyInfoRequest(seq);
    }

    // endregion 企业相关

    /**
     * 关闭并且关闭服务
     */
    public void close() {
        // Resets the shared connection, login and UID state before clearing the image memory cache
        // and cleaning up the library. Glide's clearMemory must be called on the main thread, so
        // close must be too.
        Constant.IS_CONNECT = false;
        Constant.LOGIN_STATE = 0;
        Constant.UID = -1;

        Glide.get(mContext).clearMemory();
        NetApi.getInstance().cleanupLib();
    }
}
