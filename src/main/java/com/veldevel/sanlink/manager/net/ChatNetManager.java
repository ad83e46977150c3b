/*
 * Routes chat traffic between the network layer, the local databases and the UI broadcasts.
 * handleRecv dispatches incoming commands: send acknowledgements go to sendMsgResponse, chat
 * messages go to recvMsgResponse, and group notes become system text chats. recvMsgResponse builds
 * a BaseChat with getRecvChat and stores it through recvMsgResult. Outgoing chats are built by
 * getSendChat, stored and sent by sendMsgByChat. Media is uploaded first, and the upload answer
 * calls sendMsgToFile. mSeqMap links each request sequence number to its chat so that later
 * answers (send results, uploads, group or user info replies) can resume the work.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.entity.Size;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.GroupAddMemberNote;
import com.veldevel.net.GroupDeleteMembersNote;
import com.veldevel.net.GroupJoinByQRCodeNote;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupMemberInfoNote;
import com.veldevel.net.GroupMemeberLeaveNote;
import com.veldevel.net.GroupNoteOfflineMessage;
import com.veldevel.net.GroupOwnerTransferNote;
import com.veldevel.net.GroupUpdateNote;
import com.veldevel.net.MpsMessage;
import com.veldevel.net.NetApi;
import com.veldevel.net.SystemMessage;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.reception.video.ReceptionVideoActivity;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.app.main.message.chat.video.VideoActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.FaceChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.ReceptionChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.MediaPlayerManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.VideoImp;
import com.veldevel.sanlink.util.BitmapUtil;
import com.veldevel.sanlink.util.FaceUtil;
import com.veldevel.sanlink.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天网络数据处理类
 */
public class ChatNetManager {
    private static final String TAG = "ChatNetManager";

    private NetApi mNetApi;
    private Context mContext;
    /**
     * Pending work keyed by the request sequence number from AndroidUtil.getSEQ: chats waiting for
     * a send result, an upload answer, or a group or user info reply. Entries are added by the
     * send, relay and group-note paths and removed only by sendMsgResponse and the two seq-keyed
     * recvMsgResult overloads. sendMsgToFile reads without removing, so the later send
     * acknowledgement on the same seq still finds the chat.
     */
    private Map<Long, BaseChat> mSeqMap;
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private UserInfoDBManager mUserDBManager;
    /**
     * Company member table, consulted instead of the group member table whenever a chat carries a
     * non-zero company id.
     */
    private MemberDBManager memberDBManager;
    /**
     * Chats stored by recvMsgResult but not yet broadcast. It is filled under its own lock and
     * drained as one batch when the 200 ms timer fires.
     */
    private ArrayList<BaseChat> mList;

    /**
     * The current 200 ms batch timer. Each newly stored chat disposes it and starts a new one, so
     * a burst of messages produces one broadcast after the last arrival.
     */
    private Disposable mDisposable;
    // 计时器,10秒后重置视频通话状态
    private Timer mTimer;

    /**
     * Keeps the context for strings, broadcasts and activity starts, and fetches each database
     * manager singleton once; the fields are not reassigned afterwards.
     */
    public ChatNetManager(Context context) {
        mNetApi = NetApi.getInstance();
        mSeqMap = new HashMap<>();
        mList = new ArrayList<>();
        mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(mContext);
        mChatDBManager = ChatDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(mContext);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(mContext);
        mUserDBManager = UserInfoDBManager.getInstance(mContext);
        memberDBManager = MemberDBManager.getInstance(mContext);
    }

    /**
     * 处理网络返回数据
     *
     * @param type   网络请求类型
     * @param result 结果
     * @param object object
     */
    public void handleRecv(int type, int result, Object object, long seq) {
        // The type selects the handler. The result is passed to the send acknowledgements, the
        // APNs response and the group note handlers, and each group note handler ignores notes
        // whose result is not 0. Unknown types fall to default and are dropped.
        Log.i(TAG, "handleRecv, cmd=" + type + ",result=" + result + ",seq=" + seq
                + ",obj=" + object);
        switch (type) {
            case 22:
            case 85:
            case 118:
                // 发送消息返回
                int state = 3;
                // Result 0 marks the chat state 2, and any other result gives state 3. The seq
                // identifies the chat stored in mSeqMap when the send was made.
                if (result == 0) {
                    state = 2;
                }
                sendMsgResponse(result, state, seq);
                break;
            case 23:
                // 接收消息
                if (object instanceof ChatMessage) {
                    // Room type 1 is the one-to-one room. The third argument is isCancelled, which
                    // is true only for commands 24 and 119. It lets a stale call invitation be
                    // recorded as cancelled instead of opening a call screen.
                    recvMsgResponse((ChatMessage) object, 1, false);
                }
                break;
            case 24:
                if (object instanceof ChatMessage) {
                    recvMsgResponse((ChatMessage) object, 1, true);
                }
                break;
            case 86:
            case 87:
                // 接收群消息
                if (object instanceof ChatMessage) {
                    // Both group commands arrive as room type 2, whose room id getRecvChat takes
                    // from the destination group or the company.
                    recvMsgResponse((ChatMessage) object, 2, false);
                }
                break;
            case 119:
                if (object instanceof ChatMessage) {
                    // Command 119 is delivered as room type 7 with the cancellation flag set.
                    recvMsgResponse((ChatMessage) object, 7, true);
                }
                break;
            case 78:
                // 群主修改群信息通知
                groupInfoUpdate(result, object, seq);
                break;
            case 80:
                //群主修改群成员备注
                groupMemberUpdate(result, object, seq);
                break;
            case 79:
                // 群主权限转移通知
                changeGroupAdmin(result, object, seq);
                break;
            case 82:
                // 群成员添加通知
                groupMemberAdd(result, object, seq);
                break;
            case 83:
                // 群成员删除通知
                groupMemberDel(result, object, seq);
                break;
            case 84:
                // 群成员退出通知
                groupMemberLeave(result, object, seq);
                break;
            case 81:
                //通过二维码加入群
                joinGroupByQRCode(result, object, seq);
                break;
            // The object should be a GroupNoteOfflineMessage. It is unpacked into the same note
            // classes the live commands deliver, and the result code is passed on as the first
            // argument.
            case 104:
                //服务器群推送集合
                groupMessageOfflineResponse(result, object, seq);
                break;
            case 46:
                // APNs推送设置结果
                BroadcastManager.setAPNSResponse(mContext, result);
                break;
            case 106:
            case 107:
                // 接收广播消息
                recvMpsBroadcastMessage(object, seq);
                break;
            default:
                break;
        }
    }

    /**
     * Converts each server broadcast message into a ChatMessage and hands it to recvMsgResponse.
     * Type 1001 is relabelled 5 but keeps room type 6 and fromId -1, because the else-if below is
     * not reached for it. A type 5 message is treated as coming from its source uid in room type
     * 1, and it is skipped unless that uid is in the friend table. Any other type keeps its type
     * and goes to room type 6. The list must hold MpsMessage elements for the loop's cast to
     * succeed.
     */
    @SuppressWarnings("unchecked")
    private void recvMpsBroadcastMessage(Object object, long seq) {
        List<MpsMessage> messageList = null;

        if (object instanceof List<?>) {
            messageList = (List<MpsMessage>) object;
        }

        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        for (MpsMessage message : messageList) {
            if (null == message) {
                continue;
            }
            int fromId = -1;
            int type = 6;
            if (message.getType() == 1001) {
                message.setType(5);
            } else if (message.getType() == 5) {
                type = 1;
                fromId = message.getSrcUid();
                UserInfo friendInfo = mFriendDBManager.queryByUid(fromId);
                if (null == friendInfo) {
                    continue;
                }
            }

            // The payload string is turned into bytes with the platform default charset, and
            // getRecvChat later turns it back with the same charset.
            ChatMessage chatMessage = new ChatMessage(fromId, message.getUsec(),
                    message.getDate(), message.getDstUid(), message.getType(),
                    message.getEncrypt(), message.getSrcGroupId(),
                    message.getDstGroupId(), 0, 0, null, message.getData()
                    .getBytes(), message.getSeq(), message.getVersion());
            Log.i(TAG, "text=" + message.getData());
            recvMsgResponse(chatMessage, type, false);
        }
    }

    /**
     * Only note type 3 with a non-zero destination uid is used. It becomes a system chat in the
     * one-to-one room of the dev_uid sender. Its text is the localized device_admin_is_you string,
     * not anything carried in the note. The note time fills both the usec and date arguments, so
     * getRecvChat dates it at note_time times 1000.
     */
    public void recvSystemMessage(Object object) {
        SystemMessage message = null;
        if (object instanceof SystemMessage) {
            message = (SystemMessage) object;
        }
        if (null == message
                || message.getNote_type() != 3 || message.getDst_uid() == 0) {
            return;
        }
        String deviceAdminText = mContext.getString(R.string.device_admin_is_you);
        ChatMessage chatMessage = new ChatMessage(message.getDev_uid(),
                message.getNote_time(), message.getNote_time(),
                message.getDst_uid(), message.getNote_type(), 0, 0, 0, 0, 0,
                null, deviceAdminText.getBytes(), message.getMsg_id(), 0);
        // Set after construction, so the chat is routed and stored as type 100. recvMsgResult
        // treats that type as a system text and rewrites any quoted uids in it.
        chatMessage.setType(100);
        recvMsgResponse(chatMessage, 1, false);
    }

    /**
     * 发送消息请求
     *
     * @param roomId   房间id
     * @param roomType 房间类型
     * @param data     数据
     * @param msgType  消息类型
     */
    public synchronized void sendMsgRequest(int roomId, int roomType, String data,
                                            int msgType, int companyId) {
        if (TextUtils.isEmpty(data)) {
            Log.i(TAG, "sendMsgRequest, data not null");
            return;
        }

        // getSendChat wraps media paths into the matching subclass. Type 28 chats skip the
        // database insert and the early UI broadcast. sendMsgResponse also returns early for them,
        // so they are never written to the chat table on this path.
        BaseChat sendChat = getSendChat(roomId, roomType, data, msgType);
        sendChat.setCompanyId(companyId);
        if (null == sendChat) {
            Log.i(TAG, "sendMsgRequest,消息转换失败");
            return;
        }

        if (sendChat.getType() == 28) {
            sendMsgByChat(sendChat);
        } else {
            // 更新数据库,并且发送
            long cResult = mChatDBManager.update(sendChat);
            // A non-positive insert result means nothing is broadcast or sent and no failure is
            // reported. On success the UI first sees the chat in its initial state 1, and the
            // acknowledgement later updates it.
            if (cResult > 0) {
                sendChat.setId(cResult);
                // 先返回给界面
                BroadcastManager.sendMsgResponse(mContext, 0, sendChat);
                // 发送网络
                sendMsgByChat(sendChat);
            }
        }

    }

    /**
     * 重发消息
     *
     * @param chat chat
     */
    public synchronized void resendMsgRequest(BaseChat chat) {
        // Resending keeps the chat object and its id. sendMsgByChat draws a fresh seq and repeats
        // any media upload from the stored local path.
        if (null == chat) {
            Log.i(TAG, "resendMsgRequest, chat not null");
            return;
        }

        sendMsgByChat(chat);
    }

    /**
     * 转发消息请求
     *
     * @param uid      转发给朋友uid
     * @param baseChat 消息chat
     */
    public synchronized void relayMsgRequest(int uid, BaseChat baseChat) {
        // Forwards an existing chat to a friend by rewriting the same object in place. It becomes
        // an outgoing one-to-one chat with id 0, state 1 and company id 0, dated now. Unlike
        // sendMsgRequest it is neither inserted nor broadcast first. Media types are sent with
        // their stored data as it is, without a new upload.
        Log.i(TAG, "relayMsgRequest,roomId=" + uid);

        if (null == baseChat) {
            Log.i(TAG, "relayMsgRequest, baseChat not null");
            return;
        }

        baseChat.setRoomId(uid);
        baseChat.setFromId(Constant.UID);
        baseChat.setRoomType(1);
        baseChat.setToId(uid);
        baseChat.setDate(new Date().getTime());
        baseChat.setState(1);
        baseChat.setId(0);
        baseChat.setRead(true);
        baseChat.setCompanyId(0);
        // Type 5 data is JSON, and the sender's own nickname from the friend table is written into
        // its company field. Invalid JSON leaves the data unchanged, and the relay still goes
        // ahead.
        if (baseChat.getType() == 5) {
            try {
                JSONObject jsonObject = new JSONObject(baseChat.getData());
                UserInfo userInfo = mFriendDBManager.queryByUid(Constant.UID);
                if (null != userInfo) {
                    jsonObject.put("company", userInfo.getNickname());
                    baseChat.setData(jsonObject.toString());
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // The chat is parked under the seq so that the acknowledgement for this send reaches
        // sendMsgResponse, which records the state and notifies the UI.
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, baseChat);
        int result = sendMsg(baseChat.getRoomId(), baseChat.getRoomType(), baseChat.getData().getBytes(), baseChat.getType(), 0 ,seq);
        // A non-zero return means the request never left, for example -1 from sendMsg for a room
        // type it does not support. The failure is then reported at once with state 3.
        if (result != 0) {
            // 提前发送失败
            sendMsgResponse(result, 3, seq);
        }
    }

    /**
     * Media types are uploaded first, and sendMsgToFile sends the message once the upload answers
     * with the same seq. Only the default branch sends directly and can set a non-zero result
     * here. An upload that fails later is not reported from this method. The chat must be the
     * subclass matching its type, or the casts throw ClassCastException; a type 2 chat that is
     * not an ImageChat fails with -1 instead.
     */
    private void sendMsgByChat(BaseChat chat) throws ClassCastException {
        if (null == chat) {
            return;
        }
        // Outgoing chats written by the current user count as read. A resent chat whose sender is
        // someone else is marked unread.
        chat.setRead(chat.getFromId() == Constant.UID);

        // The map entry made here lasts through both the upload round-trip and the later send,
        // until the acknowledgement removes it.
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, chat);
        int result = 0;
        int roomId = chat.getRoomId();
        int roomType = chat.getRoomType();

        switch (chat.getType()) {
            case 2:
                if (!(chat instanceof ImageChat)) {
                    result = -1;
                    break;
                }
                ImageChat imageChat = (ImageChat) chat;
                String filePath = imageChat.getPath();
                // In thumbnail mode, compressBitmap is called with 800 and 800 and the path it
                // returns is uploaded instead. GIF files, matched by either case of the extension,
                // are uploaded unchanged. The chat's own stored path is not altered.
                if (imageChat.isThumbnail()) {
                    // 缩略图
                    if (!filePath.endsWith(".GIF") && !filePath.endsWith(".gif")) {
                        filePath = BitmapUtil.compressBitmap(mContext, filePath,
                                800, 800);
                    }
                }
                // Images and video thumbnails are requested with upload kind 0, files with kind 2
                // and recordings with kind 3.
                BroadcastManager.fileUploadRequest(mContext, roomId, filePath,
                        0, seq);
                break;
            // Video uploads its thumbnail first. sendMsgToFile then sees result type 0 and uploads
            // the video file itself under the same seq before anything is sent.
            case 8:
                VideoChat videoChat = (VideoChat) chat;
                BroadcastManager.fileUploadRequest(mContext, roomId,
                        videoChat.getThumbPath(),
                        0, seq);
                break;
            case 3:
                FileChat fileChat = (FileChat) chat;
                BroadcastManager.fileUploadRequest(mContext, roomId,
                        fileChat.getPath(), 2,
                        seq);
                break;
            // Types 1, 4 and 28 are all carried as RecordChat and uploaded with kind 3.
            case 1:
            case 4:
            case 28:
                RecordChat recordChat = (RecordChat) chat;
                BroadcastManager.fileUploadRequest(mContext, roomId,
                        recordChat.getPath(), 3,
                        seq);
                break;
            // Every other type, including text 0 and face 24, goes straight to the network with
            // its data bytes and the chat's company id.
            default:
                result = sendMsg(roomId, roomType, chat.getData().getBytes(),
                        chat.getType(), chat.getCompanyId(), seq);
        }

        if (result != 0) {
            // 提前发送失败
            sendMsgResponse(result, 3, seq);
        }
    }

    /**
     * Entry point for callers without a cancellation flag; it delegates with isCancelled false.
     */
    public synchronized void recvMsgResponse(ChatMessage message, int roomType) {
        recvMsgResponse(message, roomType, false);
    }

    /**
     * Stops the pending reset of Constant.IS_VIDEO_LIVE and leaves the flag as it is. A cancelled
     * Timer cannot be scheduled again, so the field is cleared to make room for a new one.
     */
    public void cancelTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 接收消息
     *
     * @param message ChatMessage
     */
    public synchronized void recvMsgResponse(ChatMessage message, int roomType, Boolean isCancelled) {
        // Incoming messages: build the chat first, then route by message type. Calls, reception
        // requests and friend notices are handled and mostly returned early. Everything else goes
        // through the duplicate check at the end. getRecvChat can return null (parked, dropped or
        // unknown room type); the call branch and the final step check for that.
        android.util.Log.i(TAG, "recvMsgResponse: " + message.toString());
        // getRecvChat runs for every message type, so its side effects happen even for types that
        // return early below. These are writing an AMR record file, and parking a chat in mSeqMap
        // while group info is requested.
        BaseChat baseChat = getRecvChat(message, roomType);
        if (message != null) {
            int type = message.getType();
            //视频和语音
            if ((11 == type
                    || 10 == type)) {
                int fromId = message.getFromId();
                // Without a chat, the company id falls back to the message's int parameter when
                // evType is positive. This is the same rule getRecvChat applies.
                int companyId = null != baseChat ? baseChat.getCompanyId()
                        : (message.getEvType() > 0 ? message.getIntParam() : 0);
                // The difference is usec minus date. A cancelled invitation is recorded with the
                // qh_he_cancel text when the difference is 30 or more, or not positive. Example:
                // date 100 and usec 135 give 35, so a cancelled call inserts the cancel text and
                // opens no screen.
                int timeNum = message.getUsec() - message.getDate();
                if (isCancelled && (timeNum >= 30 || timeNum <= 0)) {
                    String text = mContext.getResources().getString(R.string.qh_he_cancel);
                    new VideoImp(mContext).insertChat(fromId, text, message.getType(), companyId, false);
                } else {
                    // 已经存在于房间
                    Log.i(TAG, "is_video_live=" + Constant.IS_VIDEO_LIVE);
                    // While a call is already flagged live, the new invitation is stored with a
                    // video or audio label as its text. The caller is then answered automatically
                    // with the qh_no_answer text as a type 15 message.
                    if (Constant.IS_VIDEO_LIVE) {
                        // 自动拒绝通话
                        if (null != baseChat) {
                            baseChat.setData((type == 10) ? mContext
                                    .getString(R.string.qh_video_chat) : mContext
                                    .getString(R.string.qh_audio_chat));
                            recvMsgResult(baseChat);
                        }
                        String text = mContext.getString(R.string.qh_no_answer);
                        BroadcastManager.sendMsgRequest(mContext,
                                fromId, 1,
                                text, 15, companyId);
                        return;
                    }
                    // The flag is set before the call screen starts and is cleared by the timer 10
                    // seconds later, whatever happens to the call. cancelTimer drops any earlier
                    // timer first, so only the newest invitation's reset runs.
                    Constant.IS_VIDEO_LIVE = true;
                    try {
                        cancelTimer();
                        if (null == mTimer) {
                            mTimer = new Timer();
                            mTimer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            Constant.IS_VIDEO_LIVE = false;
                                        }
                                    }, 10000);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The call payload is passed to the screen as a string. The invitation chat
                    // itself is not stored on this path.
                    VideoActivity.startActivity(mContext, fromId, new String(
                            message.getData()), message.getType(), companyId, message.getSeq());
                }
                return;
            } else if (12 == type
                    || 13 == type
                    || 14 == type
                    || 15 == type) {
                // Types 12 to 15 are dropped entirely and are not even stored.
                return;
            } else if (type == 23) {
                // A reception request is stored first. A ReceptionVideoActivity is then started
                // unless the invitation is cancelled and stale by the same 30 rule, or a reception
                // session is already flagged. This branch does not return, so the chat also
                // reaches the duplicate check at the end.
                recvMsgResult(baseChat);
                // ChatManager.parseChat must have produced a ReceptionChat for type 23, or this
                // cast throws.
                ReceptionChat chat = (ReceptionChat) baseChat;
                int timeNum = message.getUsec() - message.getDate();
                if (isCancelled && ((timeNum >= 30) || (timeNum <= 0))) {
                    //拒绝
                } else {
                    if (Constant.IS_RECEPTION_VIDEO_LIVE) {
                        //自动拒绝
                        return;
                    } else {
                        // The reception flag is set here and is not reset anywhere in this class.
                        Constant.IS_RECEPTION_VIDEO_LIVE = true;
                    }
                    Intent intent = new Intent(mContext, ReceptionVideoActivity.class);
                    intent.putExtra("chat", chat);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else if (type == 10002 ||
                    type == 10003) {
                // For friend notices, the string parameter holds the target uid as text, and a
                // value that does not parse gives to-id 0. The notice goes to the friend manager
                // instead of being stored as a chat.
                String remark = message.getStringParam();
                try {
                    int dstUid = Integer.parseInt(remark);
                    baseChat.setToId(dstUid);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    baseChat.setToId(0);
                }
                DataManager.getInstance(mContext).getFriendNetManager().addFriendNotice(baseChat);
                return;
            } else if (type == 27) {
                // Type 27 sends a local finish broadcast and then continues to be stored like an
                // ordinary message.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.qhcloud.chat.reception.finish"));
            } else if (type == 7
                    || type == 9
                    || (type >= 29
                    && type != 100
                    && type != 99
                    && type != 100
                    && type != 10004)) {
                // Types 7 and 9 are dropped here, along with every type from 29 upward except 99,
                // 100 and 10004. Types 10002 and 10003 were handled above. Example: type 30 is
                // dropped, and type 100 continues to the store.
                return;
            }
        }
        // A chat already in the table with the same seq and type is skipped, so a repeated
        // delivery is stored once. The check is bypassed for room type 7 and for seq 0.
        if (null != baseChat) {
            if (baseChat.getRoomType() != 7
                    && mChatDBManager.queryBySeqType(baseChat) != null && baseChat.getSeq() != 0) {
                Log.i(TAG, "check same message seq:" + baseChat.getSeq() + " type:" + baseChat.getType());
            } else {
                recvMsgResult(baseChat);
            }
        }
    }

    /**
     * Builds an outgoing chat from the UI's string. The common fields come first, then media types
     * are rebuilt by warpChatData into subclasses. Text 0 and face 24 keep the data as given, and
     * any other type stays a plain BaseChat. warpChatData returns null for empty data, and then
     * this method returns null without attaching user info.
     */
    public BaseChat getSendChat(int roomId, int roomType, String data, int msgType) {
        BaseChat chat = new BaseChat();

        long date = new Date().getTime();
        chat.setRoomId(roomId);
        chat.setRoomType(roomType);
        chat.setFromId(Constant.UID);
        chat.setToId(roomId);
        chat.setDate(date);
        chat.setDateText(DateUtil.getTimeText(mContext, date, true));
        chat.setType(msgType);
        chat.setState(1);
        chat.setData(data);
        switch (msgType) {
            case 0:
                TextChat textChat = new TextChat(chat);
                textChat.setText(data);
                chat = textChat;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Types 1, 3 and 4 treat the data as a file path. Type 2 expects a path and a
                // thumbnail flag separated by a pipe.
                chat = warpChatData(chat, data, msgType);
                break;
            case 8:
            case 28:
                // Type 8 expects thumbnail path, video path and duration separated by pipes. Type
                // 28 is a plain path like types 1 and 4.
                chat = warpChatData(chat, data, msgType);
                break;
            case 24:
                FaceChat faceChat = new FaceChat(chat);
                faceChat.setText(data);
                // The face text is also looked up to find its drawable resource id for display.
                faceChat.setResId(FaceUtil.getInstance(mContext).getResId(data));
                chat = faceChat;
                break;
            default:
                break;
        }
        if (null != chat) {
            // The sender's own profile from the friend table is attached, and may be null if the
            // user has no row there.
            UserInfo userInfo = mFriendDBManager.queryByUid(Constant.UID);
            chat.setUserInfo(userInfo);
        }

        return chat;
    }

    /**
     * Turns a media path string into the matching chat subclass. It reads size, MD5 and dimensions
     * from disk and stores them as JSON in data; sendMsgToFile later adds the uploaded file ids to
     * that JSON. The image format must have at least two fields and the video format at least
     * three, because the split parts are indexed directly.
     */
    private BaseChat warpChatData(BaseChat baseChat, String text, int type) {
        if (baseChat == null || TextUtils.isEmpty(text)) {
            return null;
        }

        switch (type) {
            case 2:
                ImageChat imageChat = new ImageChat(baseChat);
                String[] image = text.split("\\|");
                String imagePath = image[0];
                // A second field that parses to a positive number selects thumbnail mode. Example:
                // a path then "|1" gives thumbnail true, while "|0" gives false.
                boolean isImageThumbnail = AppUtil.parseInt(image[1]) > 0;
                File file = new File(imagePath);
                String imageName = file.getName();
                long fileSize = file.length();
                Size imageSize = com.veldevel.lib.util.BitmapUtil.getBitmapSize(imagePath);
                String imageMD5 = AndroidUtil.getByteMD5(imagePath);
                // If the dimensions cannot be read, the plain BaseChat comes back with data still
                // holding the raw path and flag text. sendMsgByChat then fails it with -1 because
                // it is not an ImageChat.
                if (null != imageSize) {
                    imageChat.setPath(imagePath);
                    imageChat.setName(imageName);
                    imageChat.setWidth(imageSize.getWidth());
                    imageChat.setHeight(imageSize.getHeight());
                    imageChat.setFileSize(fileSize);
                    imageChat.setMd5(imageMD5);
                    imageChat.setThumbnail(isImageThumbnail);
                    try {
                        JSONObject imageData = new JSONObject();
                        imageData.put("width", imageChat.getWidth());
                        imageData.put("height", imageChat.getHeight());
                        imageData.put("size", imageChat.getFileSize());
                        imageData.put("path", imageChat.getPath());
                        imageData.put("name", imageChat.getName());
                        imageData.put("md5", imageChat.getMd5());
                        imageChat.setData(imageData.toString());
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    baseChat = imageChat;
                }
                break;
            case 8:
                String[] video = text.split("\\|");
                String thumbPath = video[0];
                String videoPath = video[1];
                String videoDuration = video[2];
                String videoName = new File(videoPath).getName();
                String videoMD5 = AndroidUtil.getByteMD5(videoPath);
                VideoChat videoChat = new VideoChat(baseChat);
                Size thumSize = com.veldevel.lib.util.BitmapUtil.getBitmapSize(thumbPath);
                // Without thumbnail dimensions the VideoChat is discarded, and the plain BaseChat
                // is returned with the raw pipe-separated text as data.
                if (null != thumSize) {
                    File video_file = new File(videoPath);
                    videoChat.setWidth(thumSize.getWidth());
                    videoChat.setHeight(thumSize.getHeight());
                    videoChat.setFileSize(video_file.length());
                    videoChat.setThumbPath(thumbPath);
                    videoChat.setVideoPath(videoPath);
                    videoChat.setVideoName(videoName);
                    videoChat.setDuration(AppUtil.parseInt(videoDuration));
                    videoChat.setMd5(videoMD5);
                    try {
                        JSONObject imageData = new JSONObject();
                        imageData.put("width", videoChat.getWidth());
                        imageData.put("height", videoChat.getHeight());
                        imageData.put("size", videoChat.getFileSize());
                        imageData.put("thumb_path", videoChat.getThumbPath());
                        imageData.put("video_path", videoChat.getVideoPath());
                        imageData.put("duration", videoChat.getDuration());
                        imageData.put("video_name", videoChat.getVideoName());
                        imageData.put("md5", videoChat.getMd5());
                        videoChat.setData(imageData.toString());
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    baseChat = videoChat;
                } else {
                    baseChat.setData(text);
                }
                break;
            case 3:
                // File chats carry name, size, path and MD5. A missing file gives length 0 from
                // File.length.
                String md5 = AndroidUtil.getByteMD5(text);
                File isFile = new File(text);
                String fileName = isFile.getName();
                long lenght = isFile.length();
                FileChat fileChat = new FileChat(baseChat);
                fileChat.setFileName(fileName);
                fileChat.setPath(text);
                fileChat.setFileSize(lenght);
                fileChat.setMd5(md5);
                baseChat = fileChat;
                try {
                    JSONObject fileInfo = new JSONObject();
                    fileInfo.put("name", fileChat.getFileName());
                    fileInfo.put("size", fileChat.getFileSize());
                    fileInfo.put("path", fileChat.getPath());
                    fileInfo.put("md5", fileChat.getMd5());
                    fileChat.setData(fileInfo.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 1:
            case 4:
            case 28:
                // The duration is read by loading the file into the MediaPlayerManager singleton
                // and closing it straight afterwards.
                String md5Voice = AndroidUtil.getByteMD5(text);
                File fileVoice = new File(text);
                long voiceLength = fileVoice.length();
                RecordChat recordChat = new RecordChat(baseChat);
                recordChat.setFileSize(voiceLength);
                recordChat.setPath(text);
                recordChat.setMd5(md5Voice);
                MediaPlayerManager mediaPlayer = MediaPlayerManager.getInstance();
                mediaPlayer.setData(text);
                int duration = mediaPlayer.getDuration();
                recordChat.setDuration(duration);
                mediaPlayer.close();
                baseChat = recordChat;
                try {
                    JSONObject recordInfo = new JSONObject();
                    recordInfo.put("duration", recordChat.getDuration());
                    recordInfo.put("size", recordChat.getFileSize());
                    recordInfo.put("path", recordChat.getPath());
                    recordInfo.put("md5", recordChat.getMd5());
                    recordChat.setData(recordInfo.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;

            // Any other type simply keeps the text as its data.
            default:
                baseChat.setData(text);
                break;
        }
        return baseChat;
    }

    /**
     * Converts a network ChatMessage into a chat for storage. Common fields are set first,
     * ChatManager.parseChat picks the subclass, and the room id is derived from the room type. It
     * returns null for a null message, for a type 5 message whose JSON operation is 1, and for any
     * room type other than 1, 2, 5, 6 and 7. It also returns null for a group message from an
     * unknown group, after parking it. State is 4 and the seq is cast to int.
     */
    private BaseChat getRecvChat(ChatMessage message, int roomType) {
        if (message == null) {
            Log.i(TAG, "收到一条假消息");
            return null;
        }
        BaseChat baseChat = new BaseChat();
        // A positive evType marks a company message, whose company id is carried in intParam.
        int companyId = message.getEvType() > 0 ?
                message.getIntParam() : 0;
        baseChat.setCompanyId(companyId);
        baseChat.setRoomType(roomType);
        baseChat.setFromId(message.getFromId());
        baseChat.setToId(message.getToId());
        baseChat.setType(message.getType());
        baseChat.setState(4);
        baseChat.setSeq((int) message.getSeq());
        // Message dates are in seconds. Multiplying by 1000L happens in long arithmetic, so large
        // second values cannot overflow an int. Example: 5 becomes 5000.
        long date = message.getDate() * 1000L;
        baseChat.setDate(date);
        baseChat.setDateText(DateUtil.getTimeText(mContext, date, true));
        String data = new String(message.getData());
        baseChat.setData(data);
        // A voice payload containing the AMR header text is raw audio. It is written to a new
        // record file named from the current time, and data becomes that file path. On an
        // IOException the raw text stays as data.
        if (baseChat.getType() == 1) {
            if (!TextUtils.isEmpty(data) && data.contains("#!AMR")) {
                try {
                    String filePath = FileUtil.getRecordPath(mContext,
                            System.currentTimeMillis());
                    RandomAccessFile rf = new RandomAccessFile(filePath, "rw");
                    rf.write(message.getData());
                    rf.close();
                    baseChat.setData(filePath);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else if (baseChat.getType() == 5) {
            // Type 5 JSON with operation 1 is dropped. Unparseable JSON is only logged, and the
            // message is kept.
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (null != jsonObject) {
                    int operation = jsonObject.optInt("operation", 0);
                    if (operation == 1) {
                        return null;
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "data=" + baseChat.getData());
                ThrowableExtension.printStackTrace(e);
            }
        }

        BaseChat adjustChat = ChatManager.parseChat(baseChat);
        // For room types 1 and 7 the room is the other party: the sender, or the receiver when the
        // sender is the current user. Example: with UID 10, a message from 10 to 20 and one from
        // 20 to 10 both land in room 20.
        if (roomType == 1
                || roomType == 7) {
            int fromId = message.getFromId();
            int toId = message.getToId();
            int roomId = Constant.UID != fromId ? fromId : toId;
            adjustChat.setRoomId(roomId);
        } else if (roomType == 2) {
            if (adjustChat.getCompanyId() == 0) {
                int groupId = message.getDstGroupId();
                adjustChat.setRoomId(groupId);
                boolean isExists = mGroupChatInfoDBManager.queryByGroupId(groupId) != null;
                // For an unknown group, the chat is parked under a new seq and group info is
                // requested. recvMsgResult(int, long) stores the chat when called with that seq
                // and result 0 or 201029.
                if (!isExists) {
                    List<Integer> idList = new ArrayList<>();
                    idList.add(groupId);
                    long seq = AndroidUtil.getSEQ();
                    mSeqMap.put(seq, adjustChat);
                    BroadcastManager.getGroupInfoRequest(mContext, idList, seq);
                    return null;
                }
            } else {
                adjustChat.setRoomId(adjustChat.getCompanyId());
            }

        } else if (roomType == 6) {
            adjustChat.setRoomId(-3);
        } else if (roomType == 5) {
            adjustChat.setRoomId(-2);
        } else {
            Log.i(TAG, "处理不了此房间类型,roomType=" + roomType);
            return null;
        }
        return adjustChat;
    }

    /**
     * Company system texts hold member uids in double quotes. The current user's quoted uid is
     * replaced as a whole by the localized "you" text. For other members the quoted uid is
     * replaced by the quoted name. Example: "\"12\" joined" with member 12 named
     * Amy becomes "\"Amy\" joined". The room id is used as the company id. Only data is read and
     * written.
     */
    private void uidCompnayReplaceName(TextChat chat) {
        if (null == chat) {
            return;
        }
        int companyId = chat.getRoomId();
        String text = chat.getData();
        List<DBMember> memberList = memberDBManager.query(companyId);
        if (TextUtils.isEmpty(text) || null == memberList || memberList.isEmpty()) {
            return;
        }
        for (DBMember dbMember : memberList) {
            if (null == dbMember) {
                continue;
            }
            // The uid is wrapped in quotes, so member 12 does not match inside a quoted 120.
            String uid = dbMember.getUid() + "";
            uid = "\"" + uid + "\"";
            String nickName = dbMember.getName();
            if (text.contains(uid)) {
                if (Constant.UID == dbMember.getUid()) {
                    nickName = mContext.getString(R.string.qh_you);
                } else {
                    nickName = "\"" + nickName + "\"";
                }
                text = text.replace(uid, nickName);
            }
        }
        chat.setData(text);
    }

    /**
     * Group counterpart of uidCompnayReplaceName. Quoted uids in the text are replaced using the
     * room's group member table, with the remark preferred over the nickname. The current user
     * becomes the qh_you text without quotes. Unlike the company version, it reads getText and
     * writes both text and data.
     */
    private void uidReplaceName(TextChat chat) {
        if (null == chat) {
            return;
        }
        int groupId = chat.getRoomId();
        String text = chat.getText();
        List<UserInfo> userInfoList = mGroupChatMemberDBManager
                .queryAllByGroupId(groupId);
        if (TextUtils.isEmpty(text) || null == userInfoList
                || userInfoList.isEmpty()) {
            return;
        }
        for (UserInfo userInfo : userInfoList) {
            if (null == userInfo) {
                continue;
            }
            String uid = userInfo.getUid() + "";
            uid = "\"" + uid + "\"";
            String nickName = userInfo.getRemark();
            if (TextUtils.isEmpty(nickName)) {
                nickName = userInfo.getNickname();
            }
            if (text.contains(uid)) {
                if (Constant.UID == userInfo.getUid()) {
                    nickName = mContext.getString(R.string.qh_you);
                } else {
                    // Example: member 7 with remark Bob turns the quoted 7 into the quoted Bob. A
                    // member with neither remark nor nickname becomes an empty pair of quotes.
                    nickName = "\"" + (TextUtils.isEmpty(nickName) ? "" : nickName) + "\"";
                }
                if (TextUtils.isEmpty(nickName)) {
                    nickName = "";
                }
                text = text.replace(uid, nickName);
            }
        }
        chat.setText(text);
        chat.setData(text);
    }

    /**
     * 处理群信息修改方法
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void groupInfoUpdate(int result, Object object, long seq) {
        // Only note types 1 and 2 are handled, which update the group name and the announcement.
        // Other types return before anything is written. The group row is updated only if the
        // group is already stored. The notice is stored only when that update reports a positive
        // count.
        Log.i(TAG, "groupInfoUpdate,result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupUpdateNote note = null;

        if (object instanceof GroupUpdateNote) {
            note = (GroupUpdateNote) object;
        }

        if (note == null) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        String format = "";
        switch (note.getType()) {
            case 1:
                format = mContext.getString(R.string.qh_update_group_name);
                break;
            case 2:
                format = mContext.getString(R.string.qh_update_group_announcement);
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(format)) {
            return;
        }

        // The format fills its placeholders with the quoted operator uid and the quoted new value.
        // During storage, uidReplaceName later turns the quoted uid into a member name.
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getOperUid() + "\"", "\"" + note.getValue() + "\"");
        chat.setText(content);
        // 判断群是否存在
        Log.i(TAG, "groupInfoUpdate,content=" + content);
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null) {
            long gResult = -1;
            switch (note.getType()) {
                case 1:
                    gResult = mGroupChatInfoDBManager.updateName(groupId,
                            note.getValue());
                    break;
                case 2:
                    gResult = mGroupChatInfoDBManager.updateAnnouncement(
                            groupId, note.getValue());
                    break;
                default:
                    break;
            }
            if (gResult > 0) {
                recvMsgResult(chat);
                BroadcastManager.updateChatInfo(mContext, groupId,
                        2);
            }
        }
    }

    /**
     * 群主修改群成员备注
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void groupMemberUpdate(int result, Object object, long seq) {
        // Stores a new member remark; the note's type field is not read. No chat row is produced,
        // only a chat refresh broadcast when the update changes a row.
        Log.i(TAG, "groupMemberUpdate,result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupMemberInfoNote note = null;

        if (object instanceof GroupMemberInfoNote) {
            note = (GroupMemberInfoNote) object;
        }

        if (note == null) {
            return;
        }
        int groupId = note.getGroupId();
        int uid = note.getUid();
        long gResult = mGroupChatMemberDBManager.updateRemark(groupId, uid,
                note.getValue());

        if (gResult > 0) {
            Log.i(TAG, "groupMemberUpdate, gResult=" + gResult);
            BroadcastManager.updateChat(mContext, groupId,
                    2);
        }
    }

    /**
     * 处理群主转移结果
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void changeGroupAdmin(int result, Object object, long seq) {
        // For a company transfer (non-zero company id), the notice is stored at once under the
        // company's room id, with the old owner as sender. When the new owner's member row exists,
        // the data is replaced by team_new_admin_tip naming them. Plain group transfers continue
        // past that branch.
        if (result != 0) {
            return;
        }

        GroupOwnerTransferNote note = null;

        if (object instanceof GroupOwnerTransferNote) {
            note = (GroupOwnerTransferNote) object;
        }

        if (note == null) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getNewOwner());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        String format = mContext.getString(R.string.qh_change_group_admin);
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getNewOwner() + "\"");
        chat.setText(content);
        chat.setCompanyId(note.getCompanyId());
        if(note.getCompanyId() != 0){
            chat.setRoomId(note.getCompanyId());
            DBMember member = MemberDBManager.getInstance(
                    mContext).queryByMemberUId(note.getCompanyId(),note.getNewOwner());
            if(member != null){
                String uid = member.getName();
                String replaceAfter = mContext.getString(R.string.team_new_admin_tip);
                String replace = String.format(Locale.getDefault(), replaceAfter,
                        uid);
                // Only data is replaced. For company chats, uidCompnayReplaceName reads data
                // during storage, while group system texts are read from text.
                chat.setData(replace);

            }
            chat.setFromId(note.getOldOwner());
            recvMsgResult(chat);
            return;
        }
        // 判断群是否存在
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null && note.getCompanyId() != 0) {
            long gResult = mGroupChatInfoDBManager.updateAdmin(groupId,
                    note.getNewOwner());
            if (gResult > 0) {
                recvMsgResult(chat);
            }
        } else {
            // The notice waits in mSeqMap under a new seq while group info for this group is
            // requested.
            List<Integer> idList = new ArrayList<>();
            idList.add(groupId);
            long requestSeq = AndroidUtil.getSEQ();
            mSeqMap.put(requestSeq, chat);
            BroadcastManager.getGroupInfoRequest(mContext, idList, requestSeq);
        }
    }

    /**
     * 处理群成员离开通知
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void groupMemberLeave(int result, Object object, long seq) {
        // Marks the leaving member with state 9 in the member table of a stored group. The leave
        // notice is stored only when the current user is the group admin. The chat info refresh is
        // broadcast for every user whenever the state update changes a row.
        Log.i(TAG, "groupMemberLeave, result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupMemeberLeaveNote note = null;

        if (object instanceof GroupMemeberLeaveNote) {
            note = (GroupMemeberLeaveNote) object;
        }

        if (note == null) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getLeaveUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        String format = mContext.getString(R.string.qh_leave_group);
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getLeaveUid() + "\"");
        chat.setText(content);
        // 判断群是否存在
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null) {
            long gResult = mGroupChatMemberDBManager.updateState(groupId,
                    note.getLeaveUid(), 9);
            if (gResult > 0) {
                if (groupChatInfo.getAdminId() == Constant.UID) {
                    // 群主看到推送消息
                    recvMsgResult(chat);
                }
                BroadcastManager.updateChatInfo(mContext, groupId,
                        2);
            }
        }
    }

    /**
     * 处理群成员加入通知
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void groupMemberAdd(int result, Object object, long seq) {
        // Builds one notice listing every added member as a quoted uid. It is not stored directly.
        // For a stored group it waits in mSeqMap under a new seq while group info is requested,
        // and for an unknown group nothing happens.
        Log.i(TAG, "groupMemberAdd, result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupAddMemberNote note = null;

        if (object instanceof GroupAddMemberNote) {
            note = (GroupAddMemberNote) object;
        }

        if (note == null) {
            return;
        }
        List<GroupMember> uidList = note.getMembers();
        if (uidList == null || uidList.isEmpty()) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        StringBuilder builder = new StringBuilder();
        for (GroupMember member : uidList) {
            if (null == member) {
                continue;
            }
            // TextUtils.isEmpty accepts any CharSequence, so the ideographic comma is placed
            // before every member except the first. Example: members 5 and 6 give quoted 5, comma,
            // quoted 6.
            if (!TextUtils.isEmpty(builder)) {
                builder.append("、");
            }
            builder.append("\"").append(member.getMemberUid())
                    .append("\"");
        }
        String format = mContext.getString(R.string.qh_add_group_member);
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getOperUid() + "\"", builder.toString());
        chat.setText(content);
        // 判断群是否存在
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null) {
            List<Integer> idList = new ArrayList<>();
            idList.add(groupId);
            long requestSeq = AndroidUtil.getSEQ();
            mSeqMap.put(requestSeq, chat);
            BroadcastManager.getGroupInfoRequest(mContext, idList, requestSeq);
            Log.i(TAG, "groupMemberAdd, seq=" + seq);
        }
    }

    /**
     * 处理群成员移除通知
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void groupMemberDel(int result, Object object, long seq) {
        // Follows the same pattern as groupMemberAdd. When the current user is among the removed
        // uids, their own member state becomes 9 and the chat info refresh is sent straight away,
        // even for a group that is not stored.
        Log.i(TAG, "groupMemberDel, result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupDeleteMembersNote note = null;

        if (object instanceof GroupDeleteMembersNote) {
            note = (GroupDeleteMembersNote) object;
        }

        if (note == null) {
            return;
        }
        List<Integer> uidList = note.getMembers();
        if (uidList == null || uidList.isEmpty()) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getOperUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        StringBuilder builder = new StringBuilder();
        for (Integer uid : uidList) {
            if (null == uid) {
                continue;
            }
            if (!TextUtils.isEmpty(builder)) {
                builder.append("、");
            }
            builder.append("\"").append(uid).append("\"");
            if (uid == Constant.UID) {
                mGroupChatMemberDBManager.updateState(groupId, uid, 9);
                BroadcastManager.updateChatInfo(mContext, groupId, 2);
            }
        }
        String format = mContext.getString(R.string.qh_del_group_member);
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getOperUid() + "\"", builder.toString());
        chat.setText(content);
        // 判断群是否存在
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null) {
            List<Integer> idList = new ArrayList<>();
            idList.add(groupId);
            long requestSeq = AndroidUtil.getSEQ();
            mSeqMap.put(requestSeq, chat);
            BroadcastManager.getGroupInfoRequest(mContext, idList, requestSeq);
            Log.i(TAG, "groupMemberDel, seq=" + seq);
        }
    }

    /**
     * 通过二维码加入群
     *
     * @param result 结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    private void joinGroupByQRCode(int result, Object object, long seq) {
        // Produces a notice naming the quoted joining uid. For a stored group it waits in mSeqMap
        // while group info is requested, and otherwise nothing happens. The note's remarks field
        // is not read here.
        Log.i(TAG, "joinGroupByQRCode, result=" + result + ",seq=" + seq);

        if (result != 0) {
            return;
        }

        GroupJoinByQRCodeNote note = null;

        if (object instanceof GroupJoinByQRCodeNote) {
            note = (GroupJoinByQRCodeNote) object;
        }

        if (note == null) {
            return;
        }
        int groupId = note.getGroupId();
        Date date = new Date();
        // 插入系统推送消息数据库
        TextChat chat = new TextChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        chat.setFromId(note.getUid());
        chat.setToId(groupId);
        chat.setType(100);
        chat.setState(4);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        String format = mContext.getString(R.string.qh_join_group_by_qrcode);
        String content = String.format(Locale.getDefault(), format,
                "\"" + note.getUid() + "\"");
        chat.setText(content);
        // 判断群是否存在
        GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                .queryByGroupId(groupId);
        if (groupChatInfo != null) {
            List<Integer> idList = new ArrayList<>();
            idList.add(groupId);
            long requestSeq = AndroidUtil.getSEQ();
            mSeqMap.put(requestSeq, chat);
            BroadcastManager.getGroupInfoRequest(mContext, idList, requestSeq);
            Log.i(TAG, "groupMemberDel, seq=" + seq);
        }
    }

    /**
     * 服务器群推送集合
     *
     * @param type   结果
     * @param object 内容对象
     * @param seq    记录索引
     */
    public void groupMessageOfflineResponse(int type, Object object, long seq) {
        // The first argument carries the response result from handleRecv. Only 0 proceeds, and
        // that same 0 is passed to the note handlers as their result, so their own result checks
        // pass.
        if (type != 0) {
            return;
        }

        if (object instanceof GroupNoteOfflineMessage) {
            parseGroupNoteOfflineMessage(type,
                    (GroupNoteOfflineMessage) object, seq);
        }
    }

    /**
     * Rebuilds a live-style note from the combined offline record and dispatches it to the handler
     * the live command uses. The operator uid fills a different role per case: the member uid in
     * case 4, the joining uid in case 5, the leaving uid in case 8, and the old owner in case 3.
     * Message types other than 2 to 8 are ignored.
     */
    private void parseGroupNoteOfflineMessage(int type,
                                              GroupNoteOfflineMessage note, long seq) {
        if (null == note) {
            return;
        }
        switch (note.getMessageType()) {
            case 2:
                // 群信息
                GroupUpdateNote updateNote = new GroupUpdateNote();
                updateNote.setGroupId(note.getGroupId());
                updateNote.setOperUid(note.getOperUid());
                updateNote.setType(note.getOperType());
                updateNote.setValue(note.getOperValue());
                groupInfoUpdate(type, updateNote, seq);
                break;
            case 3:
                // 群主转移权限
                GroupOwnerTransferNote transferNote = new GroupOwnerTransferNote();
                transferNote.setGroupId(note.getGroupId());
                transferNote.setNewOwner(note.getNewAdmin());
                transferNote.setOldOwner(note.getOperUid());
                transferNote.setCompanyId(note.getCompanyId());
                changeGroupAdmin(type, transferNote, seq);
                break;
            case 4:
                // 群成员信息
                GroupMemberInfoNote memberInfoNote = new GroupMemberInfoNote();
                memberInfoNote.setGroupId(note.getGroupId());
                memberInfoNote.setUid(note.getOperUid());
                memberInfoNote.setType(note.getOperType());
                memberInfoNote.setValue(note.getOperValue());
                groupMemberUpdate(type, memberInfoNote, seq);
                break;
            case 5:
                // 通过二维码加群
                GroupJoinByQRCodeNote joinByQRCodeNote = new GroupJoinByQRCodeNote();
                joinByQRCodeNote.setGroupId(note.getGroupId());
                joinByQRCodeNote.setUid(note.getOperUid());
                joinByQRCodeNote.setRemarks(note.getOperValue());
                joinGroupByQRCode(type, joinByQRCodeNote, seq);
                break;
            case 6:
                // 添加群成员
                GroupAddMemberNote memberNote = new GroupAddMemberNote();
                memberNote.setGroupId(note.getGroupId());
                // getMembers must return an ArrayList here, or this cast throws
                // ClassCastException.
                memberNote.setMembers((ArrayList<GroupMember>) note.getMembers());
                memberNote.setOperUid(note.getOperUid());
                groupMemberAdd(type, memberNote, seq);
                break;
            case 7:
                // 删除群成员
                GroupDeleteMembersNote deleteMembersNote = new GroupDeleteMembersNote();
                deleteMembersNote.setGroupId(note.getGroupId());
                deleteMembersNote.setOperUid(note.getOperUid());
                List<GroupMember> memberList = note.getMembers();
                if (null != memberList) {
                    // Only uids are kept, and null members are skipped. A null member list leaves
                    // the note's members unset.
                    List<Integer> uids = new ArrayList<>();
                    for (GroupMember member : memberList) {
                        if (null == member) {
                            continue;
                        }
                        uids.add(member.getMemberUid());
                    }
                    deleteMembersNote.setMembers((ArrayList<Integer>) uids);
                }
                groupMemberDel(type, deleteMembersNote, seq);
                break;
            case 8:
                // 群成员退出
                GroupMemeberLeaveNote leaveNote = new GroupMemeberLeaveNote();
                leaveNote.setGroupId(note.getGroupId());
                leaveNote.setLeaveUid(note.getOperUid());
                groupMemberLeave(type, leaveNote, seq);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the conversation row for a chat and returns the session manager's result, or -1 for a
     * null chat. All room type 7 conversations share room id -4. For group text messages from
     * others, the session is flagged to remind when the text mentions the current user. A mention
     * is @ followed by nickname, remark, company member name, or one of the all-members tags, then
     * a space.
     */
    private long updateSession(BaseChat baseChat) {
        if (null == baseChat) {
            return -1;
        }
        int id = baseChat.getRoomId();
        int type = baseChat.getRoomType();
        Session session = new Session();
        session.setRoomType(type);
        session.setCompanyId(baseChat.getCompanyId());
        session.setUpdateDate(baseChat.getDate());
        if (baseChat.getRoomType() == 7) {
            session.setRoomId(-4);
        } else {
            session.setRoomId(id);
        }
        if (type == 2
                && baseChat.getType() == 0) {
            String text = baseChat.getData();
            UserInfo userInfo = null;
            String userName = "";
            if (baseChat.getCompanyId() == 0) {
                // In a plain group, the current user's row in that group's member table supplies
                // nickname and remark. In a company group, the user table supplies them only when
                // a company member row exists, and its name is checked too. Without a profile no
                // mention check is made.
                UserInfo memberInfo = mGroupChatMemberDBManager
                        .queryByUid(id, Constant.UID);
                userInfo = memberInfo;
            } else {
                DBMember dbMember = memberDBManager.queryByMemberUId(baseChat.getCompanyId(), Constant.UID);
                if (dbMember != null) {
                    userName = dbMember.getName();
                    UserInfo memberInfo = mUserDBManager.queryByUid(Constant.UID);
                    userInfo = memberInfo;
                }
            }
            if (!TextUtils.isEmpty(text) && userInfo != null) {
                // Example: nickname Ann gives the flag "@Ann " and "hi @Ann please" sets remind.
                // "@Annie" does not match, because the space after the name is required.
                String flagAll = "@" + userInfo.getNickname() + " ";
                String flagRemark = "@" + userInfo.getRemark() + " ";
                String memberName = "@" +userName + " ";
                if (text.contains(flagAll) || text.contains(flagRemark) || (!TextUtils.isEmpty(userName) && text.contains(memberName))
                        || text.contains("@所有人 ") || text.contains("@All ")) {
                    if (baseChat.getFromId() != Constant.UID) {
                        Log.i(TAG, "updateSession, text=" + text);
                        session.setRemind(true);
                    }
                }
            }

        }

        return mSessionDBManager.update(session);
    }

    /**
     * Called when an upload answers. The chat is looked up by seq without removing it, the file id
     * is written into its JSON data, and the message is sent under the same seq so the
     * acknowledgement finds it. A seq with no chat gives result -1 and a failure report, which
     * sendMsgResponse ignores because nothing is mapped.
     */
    public synchronized void sendMsgToFile(long fileId, int resultType, long seq) {
        BaseChat baseChat = mSeqMap.get(seq);
        long result = -1;
        if (null != baseChat) {
            switch (baseChat.getType()) {
                case 2:
                    try {
                        ImageChat imageChat = (ImageChat) baseChat;
                        imageChat.setFileId(fileId);
                        // The file id is added to the JSON built by warpChatData. If that JSON
                        // cannot be parsed, the data goes out without the id.
                        JSONObject imageInfo = new JSONObject(baseChat.getData());
                        imageInfo.put("file_id", imageChat.getFileId());
                        baseChat.setData(imageInfo.toString());
                        imageInfo.remove("path");
                        String toData = imageInfo.toString();
                        Log.i(TAG, "data=" + baseChat.getData() + ",toData="
                                + toData);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case 8:
                    VideoChat videoChat = (VideoChat) baseChat;
                    // Result type 0 is the thumbnail upload. Its id is kept, and the video file is
                    // uploaded next with kind 2 under the same seq, returning before any send. The
                    // second answer carries the video id, and the JSON is rebuilt with both ids.
                    if (resultType == 0) {
                        videoChat.setThumbId(fileId);
                        BroadcastManager.fileUploadRequest(mContext, baseChat.getRoomId(),
                                videoChat.getVideoPath(), 2, seq);
                        return;
                    } else {
                        videoChat.setVideoId(fileId);
                        try {
                            JSONObject videoInfo = new JSONObject();
                            videoInfo.put("width", videoChat.getWidth());
                            videoInfo.put("height", videoChat.getHeight());
                            videoInfo.put("size", videoChat.getFileSize());
                            videoInfo.put("thumb_path", videoChat.getThumbPath());
                            videoInfo.put("video_path", videoChat.getVideoPath());
                            videoInfo.put("duration", videoChat.getDuration());
                            videoInfo.put("video_name", videoChat.getVideoName());
                            videoInfo.put("file_id", videoChat.getThumbId());
                            videoInfo.put("video_file_id", videoChat.getVideoId());
                            videoInfo.put("md5", videoChat.getMd5());
                            videoChat.setData(videoInfo.toString());
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    break;
                case 3:
                    try {
                        FileChat fileChat = (FileChat) baseChat;
                        fileChat.setFileId(fileId);
                        JSONObject fileInfo = new JSONObject(baseChat.getData());
                        fileInfo.put("file_id", fileChat.getFileId());
                        baseChat.setData(fileInfo.toString());
                        fileInfo.remove("path");
                        String toData = fileInfo.toString();
                        Log.i(TAG, "data=" + baseChat.getData() + ",toData="
                                + toData);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                case 1:
                case 4:
                case 28:
                    try {
                        RecordChat recordChat = (RecordChat) baseChat;
                        recordChat.setFileId(fileId);
                        JSONObject recordInfo = new JSONObject(baseChat.getData());
                        recordInfo.put("file_id", recordChat.getFileId());
                        baseChat.setData(recordInfo.toString());
                        recordInfo.remove("path");
                        String toData = recordInfo.toString();
                        Log.i(TAG, "data=" + baseChat.getData() + ",toData="
                                + toData);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                default:
                    break;
            }
            result = sendMsg(baseChat.getRoomId(), baseChat.getRoomType(),
                    baseChat.getData().getBytes(), baseChat.getType(), baseChat.getCompanyId(), seq);
        }

        Log.i(TAG, "消息发送，result=" + result);

        if (result != 0) {
            // 提前发送失败
            sendMsgResponse((int) result, 3, seq);
        }
    }

    /**
     * 发送消息请求
     *
     * @param id       接收人群ID/uid
     * @param type     接收类型
     * @param data     内容
     * @param dataType 数据类型
     * @param companyId 联系人的公司id
     * @param seq      序列值
     */
    private synchronized int sendMsg(int id, int type, byte[] data,
                                     int dataType, int companyId, long seq) {
        // Maps room type and company to the network's receiver and sender kinds. The receiver kind
        // is 1 for room 1, 2 for room 2 and 3 for room 7; any other room is invalid. The sender
        // kind is 0 without a company; with a company it is 1 for room 1, 3 for room 2 and invalid
        // otherwise. Invalid pairs return -1 without contacting the network. Example: room 2 with
        // company 8 sends kinds 2 and 3, id 0 and company "8".
        Log.i(TAG, "sendMsg,roomId=" + id + ",roomType=" + type + ",type="
                + dataType + ",seq=" + seq);

        if (null == data) {
            Log.i(TAG, "data not null");
            return -1;
        }

        int msFromType = 3;
        int msRecvType;
        if (type == 1) {
            msRecvType = 1;
        } else if (type == 2) {
            msRecvType = 2;
        } else if (type == 7) {
            msRecvType = 3;
        } else {
            msRecvType = -1;
        }
        if (companyId > 0) {
            if (type == 1) {
                msFromType = 1;
            } else if (type != 2) {
                msFromType = -1;
            }
        } else {
            msFromType = 0;
        }
        if (msRecvType > 0 && msFromType >= 0) {
            // 公司群消息不带群id
            if (msRecvType == 2 && companyId > 0) {
                id = 0;
            }
            byte[] sendData = data == null ? new byte[0] : data;
            // The company id is sent as its decimal string, "0" when there is none. Callers treat
            // any non-zero return as an immediate failure.
            int result = NetApi.getInstance().onSendMessage(id, sendData, sendData.length, dataType, msRecvType, msFromType, companyId + "", seq);
            return result;
        }

        return -1;
    }

    /**
     * Stores a chat and allows an unknown group sender to trigger a user info request.
     */
    public void recvMsgResult(BaseChat baseChat) {
        recvMsgResult(baseChat, true);
    }

    /**
     * Final store for incoming and generated chats. It resolves the sender profile and
     * notification title by room type, and rewrites media paths and data JSON by message type. It
     * then writes the chat and its session and queues a debounced broadcast and notification.
     * isCheck false stops the group path from requesting an unknown sender again, which is how the
     * user info reply re-enters without repeating the request.
     */
    public void recvMsgResult(BaseChat baseChat, boolean isCheck) throws ClassCastException {
        if (null == baseChat) {
            return;
        }

        int roomId = baseChat.getRoomId();
        int roomType = baseChat.getRoomType();
        int companyId = baseChat.getCompanyId();
        String title = "";
        if (roomType == 1) {
            UserInfo userInfo = null;

            // In a one-to-one room, a personal chat looks up the friend table by room id, while a
            // company chat uses the sender's company member row with the member name as remark.
            // Either falls back to the user table, and with no profile at all the chat is not
            // stored. The title prefers the remark over the nickname.
            if (companyId == 0) {
                userInfo = mFriendDBManager.queryAllByUid(baseChat.getRoomId());
            } else {
                DBMember dbMember = memberDBManager.queryByMemberUId(baseChat.getCompanyId(), baseChat.getFromId());
                if (dbMember != null) {
                    userInfo = dbMember.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setRemark(dbMember.getName());
                        baseChat.setUserInfo(userInfo);
                    }
                }
            }

            if (null == userInfo) {
                userInfo = mUserDBManager.queryAllByUid(baseChat.getRoomId());
            }

            if (null == userInfo) {
                // 用户已经不存在朋友里面了，不存储
                return;
            }
            baseChat.setUserInfo(userInfo);
            title = userInfo.getRemark();
            if (TextUtils.isEmpty(title)) {
                title = userInfo.getNickname();
            }
        } else if (roomType == 2) {
            if (baseChat.getCompanyId() == 0) {
                UserInfo userInfo = mGroupChatMemberDBManager
                        .queryByUid(roomId, baseChat.getFromId());
                // An unknown sender in a plain group parks the chat and requests that user's info.
                // recvMsgResult(int, List, long) later saves the user as a state 9 member and
                // stores the chat with isCheck false.
                if (userInfo == null && isCheck) {
                    // 数据库里面没有查询到fromid
                    Log.i(TAG, "请求已离开的群成员信息，uid=" + baseChat.getFromId());
                    List<Integer> idList = new ArrayList<>();
                    idList.add(baseChat.getFromId());
                    long requestSeq = AndroidUtil.getSEQ();
                    mSeqMap.put(requestSeq, baseChat);
                    // 拉取用户信息
                    BroadcastManager.getUserInfoRequest(mContext, idList, requestSeq);
                    return;
                }
                GroupChatInfo groupChatInfo = mGroupChatInfoDBManager
                        .queryByGroupId(roomId);
                if (null == groupChatInfo) {
                    // 群已经不存在列表里面了，不存储
                    return;
                }
                baseChat.setUserInfo(userInfo);
                title = groupChatInfo.getName();
                // A blank or whitespace-only group name falls back to the group's temporary name.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                    title = groupChatInfo.getTempName();
                }
            } else {
                // Company groups are never deferred. The profile comes from the member row or the
                // user table when found. The title is the company's name, and stays empty for an
                // unknown company.
                UserInfo userInfo = null;
                DBMember dbMember = memberDBManager.queryByMemberUId(baseChat.getCompanyId(), baseChat.getFromId());
                if (dbMember != null) {
                    userInfo = dbMember.getUserInfo();
                    if (userInfo != null) {
                        userInfo.setRemark(dbMember.getName());
                    }
                }

                if (null == userInfo) {
                    userInfo = mUserDBManager.queryAllByUid(baseChat.getFromId());
                }

                if (null != userInfo) {
                    baseChat.setUserInfo(userInfo);
                }
                DBCompanyInfo companyInfo = CompanyDBManager.getInstance(mContext).queryByCompanyId(baseChat.getCompanyId());
                if (companyInfo != null) {
                    title = companyInfo.getName();
                }
            }
        } else if (roomType == 6) {
            // Room types 6 and 7 use fixed titles. Other room types, such as 5, keep an empty
            // title.
            title = mContext.getResources().getString(R.string.qh_zhiyin_session);
        } else if (roomType == 7) {
            title = mContext.getResources().getString(R.string.session_nearby);
        }
        switch (baseChat.getType()) {
            case 2:
                // fileNameOnly keeps only the last element of the name, so "a/../b.png"
                // contributes just "b.png" inside the app's file folder. The JSON data is then
                // rebuilt with that local path.
                ImageChat imageChat = (ImageChat) baseChat;
                imageChat.setPath(FileUtil.getFilePath(mContext, fileNameOnly(imageChat
                        .getName())));
                try {
                    JSONObject fileData = new JSONObject();
                    fileData.put("width", imageChat.getWidth());
                    fileData.put("height", imageChat.getHeight());
                    fileData.put("file_id", imageChat.getFileId());
                    fileData.put("size", imageChat.getFileSize());
                    fileData.put("path", imageChat.getPath());
                    fileData.put("md5", imageChat.getMd5());
                    imageChat.setData(fileData.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 8:
                VideoChat videoChat = (VideoChat) baseChat;
                // The video path is set only when a video name exists, and the thumbnail path only
                // when the thumbnail id is positive. Otherwise the values from parsing stay as
                // they are.
                if (!TextUtils.isEmpty(videoChat.getVideoName()))
                    videoChat.setVideoPath(FileUtil.getVideoFilePath(
                            mContext, fileNameOnly(videoChat.getVideoName())));
                if (videoChat.getThumbId() > 0)
                    videoChat.setThumbPath(FileUtil.getVideoImgFilePath(
                            mContext, videoChat.getThumbId()));
                try {
                    JSONObject videoData = new JSONObject();
                    videoData.put("width", videoChat.getWidth());
                    videoData.put("height", videoChat.getHeight());
                    videoData.put("size", videoChat.getFileSize());
                    videoData.put("thumb_path", videoChat.getThumbPath());
                    videoData.put("video_path", videoChat.getVideoPath());
                    videoData.put("duration", videoChat.getDuration());
                    videoData.put("video_name", videoChat.getVideoName());
                    videoData.put("file_id", videoChat.getThumbId());
                    videoData.put("video_file_id", videoChat.getVideoId());
                    videoData.put("md5", videoChat.getMd5());
                    videoChat.setData(videoData.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 100:
                // System texts have their quoted uids turned into names, from group members
                // without a company and from company members otherwise. The chat must already be a
                // TextChat for this cast.
                TextChat systerChat = (TextChat) baseChat;
                if (companyId == 0) {
                    uidReplaceName(systerChat);
                } else {
                    uidCompnayReplaceName(systerChat);
                }
                break;
            case 3:
                FileChat fileChat = (FileChat) baseChat;
                fileChat.setPath(FileUtil.getFilePath(mContext, fileNameOnly(fileChat
                        .getFileName())));
                try {
                    JSONObject fileData = new JSONObject();
                    fileData.put("name", fileChat.getFileName());
                    fileData.put("file_id", fileChat.getFileId());
                    fileData.put("size", fileChat.getFileSize());
                    fileData.put("path", fileChat.getPath());
                    fileData.put("md5", fileChat.getMd5());
                    fileChat.setData(fileData.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 1:
            case 4:
            case 28:
                RecordChat recordChat = (RecordChat) baseChat;
                String recordPath;
                // Voice with a file id is stored at the id's record path; otherwise only the file
                // name of its path is kept, in the record folder. A download is requested whenever
                // that file is missing, and the chat is stored without waiting for it.
                if (recordChat.getFileId() > 0) {
                    recordPath = FileUtil.getRecordPath(mContext, recordChat.getFileId());
                } else {
                    // Example: with no file id, a path ending in 123.amr becomes 123.amr inside
                    // the record folder. An empty path is kept, and no download is requested for
                    // it.
                    recordPath = TextUtils.isEmpty(recordChat.getPath()) ? recordChat.getPath()
                            : new File(FileUtil.getRecordPath(mContext),
                            fileNameOnly(recordChat.getPath())).getPath();
                }
                if (!TextUtils.isEmpty(recordPath) && !new File(recordPath).exists()) {
                    BroadcastManager.fileDownloadRequest(mContext, recordPath,
                            recordChat.getFileId(), 3,
                            AndroidUtil.getSEQ());
                }
                recordChat.setPath(recordPath);
                try {
                    JSONObject recordData = new JSONObject();
                    recordData.put("duration", recordChat.getDuration());
                    recordData.put("file_id", recordChat.getFileId());
                    recordData.put("size", recordChat.getFileSize());
                    recordData.put("path", recordChat.getPath());
                    recordData.put("md5", recordChat.getMd5());
                    recordChat.setData(recordData.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            default:
                break;
        }
        // Chats written by the current user are stored as read, and all others as unread.
        boolean isRead = false;
        if (baseChat.getFromId() == Constant.UID) {
            isRead = true;
        }
        baseChat.setRead(isRead);
        // 插入数据库
        long cResult = mChatDBManager.update(baseChat);
        // The session is written even when the chat insert fails, so the conversation's update
        // date still moves.
        long sResult = updateSession(baseChat);
        Log.i(TAG, "cResult=" + cResult + ",sResult=" + sResult);

        int type = baseChat.getType();
        // Calls (types 10 and 11) are stored and written to the session but never broadcast or
        // notified. Other stored chats join mList. The pending timer is then disposed and
        // restarted, so chats arriving less than 200 ms apart are broadcast together once the
        // burst ends.
        if (cResult > 0 && (type != 11 && type != 10)) {
            baseChat.setId(cResult);
            // 添加发送数据,延时发送网络返回结果
            synchronized (mList) {
                mList.add(baseChat);
            }
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
                mDisposable = null;
            }
            final String finalTitle = title;
            // When the timer fires, the batch is broadcast with a notice update action. Only the
            // chat that started this timer is considered for a notification. It is skipped when
            // its room is Constant.CHAT_ROOM_ID, when its session is muted, or when the chat is
            // the user's own.
            mDisposable = Flowable
                    .timer(200L, TimeUnit.MILLISECONDS)
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            @SuppressWarnings("unchecked")
                            ArrayList<BaseChat> clone;
                            synchronized (mList) {
                                // The copy and clear happen under the lock, so chats arriving
                                // during the broadcast go into the next batch instead of being
                                // lost.
                                clone = (ArrayList<BaseChat>) mList
                                        .clone();
                                mList.clear();
                            }
                            BroadcastManager.sendMsgResponse(mContext,
                                    0, clone);
                            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
                            Session session = mSessionDBManager
                                    .queryByRoomId(roomId, roomType, companyId);
                            boolean isSystem = session != null && session.isMuteNotification();

                            if (baseChat.getFromId() == Constant.UID) {
                                isSystem = true;
                            }

                            if (Constant.CHAT_ROOM_ID != roomId && !isSystem) {
                                String sessionDesc = SessionDBManager.getSessionDesc(mContext, baseChat);
                                NotificationManager.showChatNotification(mContext, roomId, roomType, companyId, finalTitle, sessionDesc);
                            }
                        }
                    }).subscribe();

        }
    }

    /**
     * Resumes a chat parked while group info was fetched. The entry is removed first, and the chat
     * is stored only on result 0 or 201029; any other result drops it. Parked group notices come
     * back through here as TextChats.
     */
    public void recvMsgResult(int result, long seq) {
        Log.i(TAG, "recvMsgResult,seq=" + seq);
        BaseChat baseChat = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        if (baseChat != null && (result == 0 || result == 201029)) {
            recvMsgResult(baseChat, true);
        }
    }

    /**
     * Reply to the user info request for an unknown group sender. The first user is saved into the
     * group's member table with state 9. The chat is then stored with isCheck false, so a member
     * still missing cannot trigger another request. A null first entry still lets the chat be
     * stored.
     */
    public void recvMsgResult(int result, List<UserInfo> list, long seq) {
        Log.i(TAG, "请求到已退出的好友信息");
        BaseChat baseChat = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        if (baseChat != null && result == 0 && null != list && !list.isEmpty()) {
            UserInfo friendInfo = list.get(0);
            if (null != friendInfo) {
                friendInfo.setGroupId(baseChat.getRoomId());
                mGroupChatMemberDBManager.update(friendInfo);
                mGroupChatMemberDBManager.updateState(baseChat.getRoomId(),
                        friendInfo.getUid(), 9);
            }
            recvMsgResult(baseChat, false);
        }
    }

    /**
     * Finishes a send. It removes the seq entry, writes the new state to the chat row and its
     * session, and broadcasts the result. Type 28 chats are only broadcast, without touching the
     * database, in line with sendMsgRequest never storing them. An unknown seq, such as one
     * already answered, is ignored.
     */
    public void sendMsgResponse(int result, int state, long seq) {
        BaseChat baseChat = mSeqMap.get(seq);
        mSeqMap.remove(seq);
        if (null != baseChat) {
            if (baseChat.getType() == 28) {
                BroadcastManager.sendMsgResponse(mContext, result, baseChat);
                return;
            }
            // 更新sesstion表
            long sResult = updateSession(baseChat);
            Log.i(TAG, "更新会话数据库，result=" + sResult + ",state=" + state);
            // 更新数据库
            baseChat.setState(state);
            mChatDBManager.update(baseChat);
            // 返回给界面
            BroadcastManager.sendMsgResponse(mContext, result, baseChat);
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }

    /**
     * Reports whether a seq is still waiting in this manager's map.
     */
    public boolean containsKey(long seq) {
        return mSeqMap.containsKey(seq);
    }

    /**
     * Keeps only the last path element and maps "." and ".." to an empty string, while null stays
     * null. Example: "/sdcard/v/clip.mp4" gives "clip.mp4".
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "";
        }
        return baseName;
    }

}
