/*
 * Imports chat history from another installed package into this app's chat and session databases.
 * oldToNewForChat drives the work. openOldApp makes sure that package is running and queries its
 * logout URI. getOldUser then reads its user ids, and getOldChat reads each user's message rows
 * and turns them into BaseChat objects via ChatManager.parseChat and recvMsgResult. Constant.UID
 * is shared state: it is set to each imported user in turn, because uidReplaceName compares member
 * uids against it, and it is reset to 0 when the import ends.
 */
package com.veldevel.sanlink.manager.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.message.chat.ChatManager;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.entity.chat.FileChat;
import com.veldevel.sanlink.entity.chat.ImageChat;
import com.veldevel.sanlink.entity.chat.RecordChat;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.VideoChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.GroupChatInfoDBManager;
import com.veldevel.sanlink.manager.db.GroupChatMemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.model.biz.ISplash;
import com.veldevel.sanlink.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash界面的实现类
 */

public class SplashImp extends Base implements ISplash {
    private static final String TAG = "SplashImp";
    /**
     * Message type codes read from the provider's type column; getOldChat skips rows of the ASK,
     * DUMI, BROCAST and ZHIYIN types, while GROUP_MESSAGE is not among the skipped ones.
     */
    public static final  int    ASK_MESSAGE = 0x1011;
    public static final  int    GROUP_MESSAGE = 0x1012;
    public static final  int    DUMI_MESSAGE = 0x1013;
    public static final  int    BROCAST_MESSAGE = 0x1014;
    public static final  int    ZHIYIN_MESSAGE  = 0x1015;

    /**
     * Provider URIs of the other package: message rows, user rows, and a login URI that
     * logoutOldApp queries and then only closes.
     */
    private static final Uri    OLD_CHAT_URI  = Uri.parse("content://com.qhcloud.Provider/message");
    private static final Uri    OLD_USER_URI  = Uri.parse("content://com.qhcloud.Provider/user");
    private static final Uri    LOGOUT_URI    = Uri.parse("content://com.qhcloud.Provider/login");

    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    /**
     * Caches the singleton database managers for the given context; every later read and write in
     * this class goes through them.
     */
    public SplashImp(Context context) {
        this.mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    /**
     * Returns true only when a running service's class name equals serviceName exactly; at most 40
     * running services are examined, and an empty list gives false.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Returns true when the other package is already running its main service or could be
     * launched, and false only when no launch intent exists; in every case the logout query runs
     * first.
     */
    public boolean openOldApp() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningTasks(100);
        // A running service means no launch is needed, so the method returns without starting an
        // activity.
        if (isServiceWork(mContext, "com.qhcloud.home.activity.MainService")) {
            logoutOldApp();
            return true;
        }
        logoutOldApp();
        // getLaunchIntentForPackage yields null when the package is not installed or has no
        // launcher activity, which makes the import skip entirely.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.qhcloud.home");
        if (intent == null) {
            return false;
        }
        mContext.startActivity(intent);
        return true;
    }

    /**
     * 注销旧款APP
     */
    private void logoutOldApp() {
        // The cursor is never read; a null cursor just ends the method, otherwise it is closed at
        // once.
        Cursor cursor = mContext.getContentResolver().query(LOGOUT_URI, null, null, null, null);
        if (cursor == null) {
            return ;
        }
        cursor.close();
    }

    @Override
    public boolean oldToNewForChat() {
        // When the other package cannot be opened there is nothing to import, so this counts as
        // success with Constant.UID cleared.
        if (!openOldApp()) {
            Constant.UID = 0;
            return true;
        }

        // Blocks the calling thread for four seconds before the provider is read.
        SystemClock.sleep(4000);

        List<Integer> uids = getOldUser();
        // A missing provider or zero users with positive ids returns false, the only failure
        // result.
        if (uids == null || uids.isEmpty()) return false;

        for (Integer uid : uids) {
            // Must be set before getOldChat, since recvMsgResult replaces this uid with the
            // localized "you" text in text chats.
            Constant.UID = uid;
            List<BaseChat> chats = getOldChat(uid);
            if (chats == null || chats.isEmpty()) continue;
            for (BaseChat chat : chats) {
                if (chat == null) continue;
                // Each migrated chat is inserted and followed by one session update carrying that
                // chat's room and date.
                mChatDBManager.insert(chat);
                Session session = new Session();
                session.setRoomId(chat.getRoomId());
                session.setRoomType(chat.getRoomType());
                session.setUpdateDate(chat.getDate());
                mSessionDBManager.update(session);
            }
        }
        // Cleared after the loop so no imported uid stays as the current user.
        Constant.UID = 0;
        return true;
    }

    /**
     * Returns null when the provider gives no cursor, otherwise the positive user ids in cursor
     * order, possibly empty; rows with uid 0 or less are skipped.
     */
    private List<Integer> getOldUser() {
        Log.i(TAG, "getOldUser");
        Cursor cursor = mContext.getContentResolver().query(OLD_USER_URI, null, null, null, null);
        if (cursor == null) return null;

        int uidColumn = cursor.getColumnIndex("user_id");

        List<Integer> uids = new ArrayList<>();
        int uid;
        while (cursor.moveToNext()) {
            uid = cursor.getInt(uidColumn);
            if (uid <= 0) continue;

            uids.add(uid);
        }
        cursor.close();
        return uids;
    }

    /**
     * Reads all message rows for uid and returns them converted; null for a non-positive uid or a
     * missing cursor.
     */
    private List<BaseChat> getOldChat(int uid) {
        Log.i(TAG, "getOldChat");
        if (uid <= 0) return null;

        Cursor cursor = mContext.getContentResolver().query(OLD_CHAT_URI, new String[]{String.valueOf(uid)}, null, null, null);
        if (cursor == null) return null;

        // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks any of these
        // columns, before any row is read.
        int fromIdColumn = cursor.getColumnIndexOrThrow("fromid");
        int toIdColumn = cursor.getColumnIndexOrThrow("toid");
        int typeColumn = cursor.getColumnIndexOrThrow("type");
        int groupIdColumn = cursor.getColumnIndexOrThrow("groupId");
        int messageColumn = cursor.getColumnIndexOrThrow("message");
        int secColumn = cursor.getColumnIndexOrThrow("sec");
        int statusColumn = cursor.getColumnIndexOrThrow("status");

        List<BaseChat> chats = new ArrayList<>();
        BaseChat chat;
        int fromId;
        int toId;
        int type;
        int groupId;
        String message;
        long sec;
        int status;
        while (cursor.moveToNext()) {
            fromId = cursor.getInt(fromIdColumn);
            toId = cursor.getInt(toIdColumn);
            type = cursor.getInt(typeColumn);
            groupId = cursor.getInt(groupIdColumn);
            message = cursor.getString(messageColumn);
            sec = cursor.getLong(secColumn);
            status = cursor.getInt(statusColumn);

            // Private rows need positive sender and receiver ids; rows with a non-zero groupId
            // pass this check regardless.
            if(groupId == 0 && (fromId <= 0 || toId <= 0)) continue;
            if(type == DUMI_MESSAGE || type == BROCAST_MESSAGE || type == ZHIYIN_MESSAGE || type == ASK_MESSAGE) {
                continue;
            }

            chat = new BaseChat();
            // A positive groupId makes a group room (type 2); anything else, including a negative
            // groupId, is treated as a private room (type 1).
            if (groupId > 0) {
                chat.setRoomId(groupId);
                chat.setRoomType(2);
            } else {
                // The private room id is the peer: for uid 5, a row from 5 to 9 and a row from 9
                // to 5 both get room 9.
                chat.setRoomId(fromId == uid ? toId : fromId);
                chat.setRoomType(1);
            }
            chat.setFromId(fromId);
            chat.setToId(toId);
            chat.setType(type);
            chat.setData(message);
            // Provider status 0 or 1 becomes state 4, 2 becomes 1, 3 becomes 2, 4 becomes 3; any
            // other status calls no setter.
            switch (status) {

                case 0:
                case 1:
                    chat.setState(4);
                    break;
                case 2:
                    chat.setState(1);
                    break;
                case 3:
                    chat.setState(2);
                    break;
                case 4:
                    chat.setState(3);
                    break;
            }
            // Provider times are in seconds, local dates in milliseconds: sec 1700 becomes
            // 1700000.
            chat.setDate(sec * 1000);
            // Imported history is marked read.
            chat.setRead(true);


            // 转换
            try {
                // If recvMsgResult throws on a cast, chat keeps the object parseChat returned and
                // is still added below.
                chat = ChatManager.parseChat(chat);
                // 处理数据
                chat = recvMsgResult(chat);
            }catch (ClassCastException e){
                ThrowableExtension.printStackTrace(e);
            }
            chats.add(chat);
        }

        cursor.close();
        return chats;
    }

    /**
     * Fills in sender info and rewrites data for the chat's subtype, returning the same object;
     * null comes back unchanged. Casts follow getType, so a chat whose class does not match its
     * type throws ClassCastException to the caller.
     */
    public BaseChat recvMsgResult(BaseChat baseChat) throws ClassCastException{
        if(baseChat == null){
            return baseChat;
        }

        int roomId = baseChat.getRoomId();
        int roomType = baseChat.getRoomType();
        // Private rooms take the sender's info from the friend table; group rooms take it from the
        // group member table, but only when both the group and the member are found.
        if (roomType == 1) {
            // 更新为房间人的
            baseChat.setUserInfo(mFriendDBManager.queryAllByUid(baseChat.getFromId()));
            UserInfo friend = mFriendDBManager.queryAllByUid(baseChat.getRoomId());
            if (friend != null) {
                String name = friend.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = friend.getNickname();
                }
            }
        } else if (roomType == 2) {
            GroupChatInfo info = mGroupChatInfoDBManager.queryByGroupId(roomId);
            // 更新为房间人的
            UserInfo usrInfo = mGroupChatMemberDBManager.queryByUid(roomId, baseChat.getFromId());
            if (info != null && usrInfo != null) {
                baseChat.setUserInfo(usrInfo);
                String name = info.getName();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    name = info.getTempName();
                }
            }
        } else if(roomType == 6) {
            mContext.getResources().getString(R.string.qh_zhiyin_session);
        }

        // Types 1 and 4 are voice records, 2 images, 8 video, 3 files and 100 text; other types
        // are returned without change.
        switch (baseChat.getType()){
            case 1:
            case 4:
                RecordChat recordChat = (RecordChat) baseChat;
                // A positive file id derives the local record path from the id; otherwise the
                // chat's own path is kept.
                String path = recordChat.getFileId() > 0 ? FileUtil.getRecordPath(mContext, recordChat.getFileId()) : recordChat.getPath();
                // 本地文件不存在时请求下载
                if (recordChat.getFileId() > 0 && !TextUtils.isEmpty(path) && !new File(path).exists()) {
                    BroadcastManager.fileDownloadRequest(mContext, "", recordChat.getFileId(), 3, AndroidUtil.getSEQ());
                }
                recordChat.setPath(path);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration", recordChat.getDuration());
                    jsonObject.put("file_id", recordChat.getFileId());
                    jsonObject.put("size", recordChat.getFileSize());
                    jsonObject.put("path", recordChat.getPath());
                    jsonObject.put("md5", recordChat.getMd5());

                    // data is replaced by a JSON object of the media fields; on a JSONException
                    // the previous data stays.
                    recordChat.setData(jsonObject.toString());
                }catch (JSONException e){
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 2:
                ImageChat imageChat = (ImageChat) baseChat;
                // The image path is derived from the name only when a name is present; otherwise
                // the existing path is written into the JSON.
                if (!TextUtils.isEmpty(imageChat.getName()))
                    imageChat.setPath(FileUtil.getFilePath(mContext, imageChat.getName()));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", imageChat.getWidth());
                    jsonObject.put("height", imageChat.getHeight());
                    jsonObject.put("file_id", imageChat.getFileId());
                    jsonObject.put("size", imageChat.getFileSize());
                    jsonObject.put("path", imageChat.getPath());
                    jsonObject.put("md5", imageChat.getMd5());

                    imageChat.setData(jsonObject.toString());
                }catch (JSONException e){
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 8:
                VideoChat videoChat = (VideoChat) baseChat;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("width", videoChat.getWidth());
                    jsonObject.put("height", videoChat.getHeight());
                    jsonObject.put("size", videoChat.getFileSize());
                    jsonObject.put("thumb_path", videoChat.getThumbPath());
                    jsonObject.put("video_path", videoChat.getVideoPath());
                    jsonObject.put("duration", videoChat.getDuration());
                    jsonObject.put("video_name", videoChat.getVideoName());
                    // For video, file_id holds the thumbnail id and video_file_id the video id.
                    jsonObject.put("file_id", videoChat.getThumbId());
                    jsonObject.put("video_file_id", videoChat.getVideoId());
                    jsonObject.put("md5", videoChat.getMd5());

                    videoChat.setData(jsonObject.toString());
                }catch (JSONException e){
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 3:
                FileChat fileChat = (FileChat) baseChat;
                // File chats always get their path derived from the file name.
                fileChat.setPath(FileUtil.getFilePath(mContext, fileChat.getFileName()));
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", fileChat.getFileName());
                    jsonObject.put("file_id", fileChat.getFileId());
                    jsonObject.put("size", fileChat.getFileSize());
                    jsonObject.put("path", fileChat.getPath());
                    jsonObject.put("md5", fileChat.getMd5());

                    fileChat.setData(jsonObject.toString());
                }catch (JSONException e){
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 100:
                TextChat textChat = (TextChat) baseChat;
                uidReplaceName(textChat);
                break;
        }

        return baseChat;
    }

    /**
     * 将文本中的用户ID替换为名字
     * @param textChat 聊天对象
     */
    private void uidReplaceName(TextChat textChat) {
        if (textChat == null) {
            return ;
        }
        int roomId = textChat.getRoomId();
        String text = textChat.getText();

        // Members are looked up by the chat's roomId as a group id; with no text or no members,
        // the chat is left untouched.
        List<UserInfo> userInfoList = mGroupChatMemberDBManager.queryAllByGroupId(roomId);
        if (!TextUtils.isEmpty(text) && null != userInfoList && !userInfoList.isEmpty()) {
            String remark;
            for (UserInfo userInfo : userInfoList) {
                if (null == userInfo) continue;

                // Quotes around the uid keep member 12 from matching inside "123"; for example,
                // text "12" joined with member 12 named Ann becomes "Ann" joined.
                String uidStr = "\"" + userInfo.getUid() + "\"";
                if (text.contains(uidStr)) {
                    remark = userInfo.getRemark();
                    if(TextUtils.isEmpty(remark)) {
                        remark = userInfo.getNickname();
                    }

                    // The current user is replaced by the localized "you" string without quotes;
                    // other members keep quotes around the remark, or the nickname when the remark
                    // is empty.
                    if (Constant.UID == userInfo.getUid()) {
                        remark = mContext.getString(R.string.qh_you);
                    } else {
                        remark = "\"" + remark + "\"";
                    }

                    text = text.replace(uidStr, remark);
                }
            }

            // Both text and data are overwritten whenever members exist, even if no uid was
            // replaced.
            textChat.setText(text);
            textChat.setData(text);
        }
    }
}
