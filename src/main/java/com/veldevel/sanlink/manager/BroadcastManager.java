/*
 * Posts in-app broadcasts for login, file transfer, messaging, contacts, groups, app updates and
 * status changes. Each static method builds an Intent with a fixed or caller-given action, adds
 * extras under string keys, and hands it to LocalBroadcastManager. Only receivers registered with
 * that manager in the same process get it, and delivery runs later on the main thread, not inside
 * the call. The class keeps no state, so the action strings and extra keys are the whole contract
 * with receivers. A few request methods return on bad input and send nothing, and many pairs pass
 * a caller-supplied seq through unchanged.
 */
package com.veldevel.sanlink.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播发送管理类
 */
public class BroadcastManager {
    private static final String TAG = "BroadcastManager";

    /**
     * 统一登录请求
     *
     * @param context
     * @param user
     * @param password
     */
    public static void loginRequest(Context context, String user, String password, int countryCode) {
        // Uses the same action as loginByAuthRequest; the two differ only in their extras, so a
        // receiver of this action has to check whether password or code is present.
        Intent intent = new Intent("com.qhcloud.qlink.login.request");
        intent.putExtra("user", user);
        intent.putExtra("password", password);
        intent.putExtra("country_code",countryCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过验证码登录
     * @param context
     * @param user
     * @param code
     * @param countryCode
     * @param areaCode
     */
    public static void loginByAuthRequest(Context context, String user, String code, int countryCode, int areaCode){
        // No password extra is put here, so a receiver calling getStringExtra("password") gets
        // null; area_code appears only on this path.
        Intent intent = new Intent("com.qhcloud.qlink.login.request");
        intent.putExtra("user", user);
        intent.putExtra("code", code);
        intent.putExtra("country_code",countryCode);
        intent.putExtra("area_code",areaCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 统一登录结果
     *
     * @param context
     * @param result
     */
    public static void loginResponse(Context context, int result) {
        Intent intent = new Intent("com.qhcloud.qlink.login.response");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送下载文件请求
     * @param context
     * @param path
     * @param fileId
     * @param type
     * @param seq
     */
    public static void fileDownloadRequest(Context context, String path, long fileId, int type, long seq) {
        // Delegates with groupId -1, so a plain download goes out with dev_id = -1.
        fileDownloadRequest(context,-1,path,fileId,type,seq);
    }

    /**
     * 发送下载文件请求
     *
     * @param context
     * @param groupId
     * @param path
     * @param fileId
     * @param type
     * @param seq
     */
    public static void fileDownloadRequest(Context context,int groupId ,String path, long fileId, int type, long seq){
        Intent intent = new Intent("com.qhcloud.qlink.file.download.request");
        // The group id is stored under the key dev_id, while joinGroupByQRCodeResponse uses
        // group_id; receivers must read dev_id here.
        intent.putExtra("dev_id",groupId);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.i(TAG, "sendFileDownloadRequest， fileId=" + fileId);
    }

    /**
     * 发送下载文件结果
     * @param context
     * @param result
     * @param path
     * @param fileId
     * @param fileType
     * @param seq
     */
    public static void fileDownLoadResponse(Context context, int result, String path, long fileId, int fileType, long seq) {
        // The type travels as file_type here but as type in the request. file_id and seq are
        // longs, so receivers must use getLongExtra or they get the default value.
        Intent intent = new Intent("com.qhcloud.qlink.file.download.response");
        intent.putExtra("result", result);
        intent.putExtra("path", path);
        intent.putExtra("file_id", fileId);
        intent.putExtra("file_type", fileType);
        intent.putExtra("seq",seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送文件上传请求
     * @param context
     * @param id
     * @param path
     * @param type
     * @param seq
     */
    public static void fileUploadRequest(Context context, int id, String path, int type,long seq){
        // Guard: a negative id, or a path that is null or empty (TextUtils.isEmpty covers both),
        // only logs and returns. For example, id = -1 or path = "" sends nothing, so no upload
        // response will follow.
        if ( id < 0 || TextUtils.isEmpty(path)){
            Log.i(TAG,"send error,id="+id+",path="+path);
            return;
        }
        Intent intent = new Intent("com.qhcloud.qlink.file.upload.request");
        intent.putExtra("id", id);
        intent.putExtra("path", path);
        intent.putExtra("type",type);
        intent.putExtra("seq",seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.i(TAG, "sendFileUploadRequest， path=" + path);
    }

    /**
     * 发送文件上传返回
     * @param context
     * @param result
     * @param fileId
     * @param fileType
     * @param seq
     */
    public static void fileUploadResponse(Context context, int result, long fileId, int fileType,long seq){
        // Carries no path, only result, file_id, file_type and seq, so seq is the value linking it
        // back to the request.
        Intent intent = new Intent("com.qhcloud.qlink.file.upload.response");
        intent.putExtra("result",result);
        intent.putExtra("file_id",fileId);
        intent.putExtra("file_type",fileType);
        intent.putExtra("seq",seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.i(TAG, "fileUploadResponse");
    }

    /**
     * 发送消息请求
     *
     * @param context
     * @param roomId
     * @param roomType
     * @param data
     * @param type
     * @param companyId
     */
    public static void sendMsgRequest(Context context, int roomId, int roomType, String data, int type, int companyId) {
        // The company id goes under the camel-case key companyId, next to snake-case room_id and
        // room_type; receivers must use exactly this spelling.
        Intent intent = new Intent("com.qhcloud.qlink.send.message.request");
        intent.putExtra("room_id", roomId);
        intent.putExtra("room_type", roomType);
        intent.putExtra("data",data);
        intent.putExtra("type",type);
        intent.putExtra("companyId",companyId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.i(TAG, "发送消息,roomId=" + roomId + ",data=" + data);
    }

    /**
     * 发送上传文件返回
     * @param context
     * @param path
     * @param progress
     */
    public static void sendUploadFileResponse(Context context,String path, int progress){
        // Reports a path and an int progress under an action of its own, separate from the file
        // upload response action.
        Intent intent = new Intent("com.qhcloud.qlink.send.file_response");
        intent.putExtra("path", path);
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Log.i(TAG, "发送消息,path=" + path + ",progress=" + progress);
    }

    /**
     * 转发消息请求
     * @param context
     * @param roomId
     * @param baseChat
     */
    public static void relaySendMsgRequest(Context context, int roomId, BaseChat baseChat){
        Intent intent = new Intent("com.qhcloud.qlink.relay.send.message.request");
        intent.putExtra("room_id", roomId);
        // LocalBroadcastManager hands the Intent to receivers in-process without parcelling it, so
        // the receiver gets this same BaseChat object, and later changes to it are seen on both
        // sides.
        intent.putExtra("base_chat",baseChat);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 消息补发请求
     * @param context
     * @param baseChat
     */
    public static void resendMsgRequest(Context context, BaseChat baseChat){
        // Unlike relaySendMsgRequest, no room_id is attached; base_chat is the only extra.
        Intent intent = new Intent("com.qhcloud.qlink.resend.message.request");
        intent.putExtra("base_chat",baseChat);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 更新群组广播
     *
     * @param context
     */
    public static void updateGroupBaseInfo(Context context) {
        // A bare signal with no extras.
        Intent intent = new Intent("com.qhcloud.qlink.update.group_baseinfo");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送支付结果
     * @param context
     * @param result
     */
    public static void sendPayResult(Context context, int result){
        // The result int is passed through unchanged under result.
        Intent intent = new Intent("com.qhcloud.qlink.pay");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送已读结果
     * @param context
     * @param count
     */
    public static void sendReadResult(Context context,int count){
        // Only the count extra is sent.
        Intent intent = new Intent("com.qhcloud.qlink.read");
        intent.putExtra("count",count);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 消息发送返回
     * @param context
     * @param result
     * @param baseChat
     */
    public static void sendMsgResponse(Context context, int result, BaseChat baseChat){
        // Wraps one chat in a one-element list, so single and batch results share one base_chat
        // ArrayList extra; a null baseChat becomes a list holding null, not a missing extra.
        ArrayList<BaseChat> baseChats = new ArrayList<>();
        baseChats.add(baseChat);
        sendMsgResponse(context,result,baseChats);
    }

    /**
     * 消息发送返回
     * @param context
     * @param result
     * @param baseChats
     */
    public static void sendMsgResponse(Context context, int result, ArrayList<BaseChat> baseChats) {
        Log.i(TAG, "sendMsgResponse,result=" + result);
        Intent intent = new Intent("com.qhcloud.qlink.send.message.response");
        intent.putExtra("result", result);
        // With a null list the base_chat extra is left out, so getParcelableArrayListExtra on the
        // receiving side returns null rather than an empty list.
        if (baseChats != null) {
            intent.putParcelableArrayListExtra("base_chat", baseChats);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 用户信息请求
     * @param context
     * @param uids
     * @param seq
     */
    public static void getUserInfoRequest(Context context,List<Integer> uids, long seq) {
        // The size is computed behind a null check, so logging itself cannot throw for null uids.
        Log.i(TAG, "getUserInfoRequest,size=" + (uids != null?uids.size():0)+",seq="+seq);
        // A null or empty list stops here after the log line, and no request is broadcast.
        if (uids == null || uids.isEmpty()){
            return;
        }

        // Any exception while building or sending is printed and swallowed, so the caller never
        // learns the broadcast failed.
        try {
            Intent intent = new Intent("com.qhcloud.qlink.get.user.info.request");
            // Copied through switchList because putIntegerArrayListExtra needs an ArrayList and
            // uids may be any List.
            intent.putIntegerArrayListExtra("list", switchList(uids));
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 列表类型转换
     * @param list
     * @return
     */
    public static ArrayList<Integer> switchList(List<Integer> list){
        // Copies every element, duplicates included, into a new ArrayList in the same order; the
        // list must not be null, because addAll(null) throws NullPointerException.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.addAll(list);
        return arrayList;
    }

    /**
     * 用户信息返回
     * @param context
     * @param result
     * @param userInfos
     * @param seq
     */
    public static void getUserInfoResponse(Context context, int result, List<UserInfo> userInfos, long seq) {
        Log.i(TAG, "getUserInfoRequest,result=" + result + ",size=" + (userInfos != null ? userInfos.size() : 0) + ",seq=" + seq);
        Intent intent = new Intent("com.qhcloud.qlink.get.user.info.response");
        intent.putExtra("result", result);
        if (userInfos != null) {
            // userInfos must really be an ArrayList, or this cast throws ClassCastException; a
            // null list skips the extra, so receivers can get null for list.
            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) userInfos);
        }
        // seq is added whether or not the list was attached.
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过uid添加好友
     * @param context
     * @param uid
     * @param state
     * @param devId
     */
    public static void addFriendByUidRequest(Context context, int uid, int state, int devId) {
        // A uid of zero or below returns without broadcasting; state and devId are not checked.
        if (uid <= 0) {
            return;
        }

        Intent intent = new Intent("com.qhcloud.qlink.add.friend.request");
        intent.putExtra("uid", uid);
        intent.putExtra("state",state);
        intent.putExtra("dev_id",devId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 获取群信息
     * @param context
     * @param groupIds
     * @param seq
     */
    public static void getGroupInfoRequest(Context context, List<Integer> groupIds, long seq) {
        // Null or empty input only logs and returns, so no response broadcast follows for it.
        if (groupIds == null || groupIds.isEmpty()) {
            Log.i(TAG, "getGroupInfoRequest，list is null");
            return;
        }
        Intent intent = new Intent("com.qhcloud.qlink.get.group.info.request");
        // Unlike getUserInfoRequest, there is no copy through switchList: groupIds must already be
        // an ArrayList, or the cast throws ClassCastException.
        intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) groupIds);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 群信息返回
     * @param context
     * @param result
     * @param seq
     */
    public static void getGroupInfoResponse(Context context, int result, long seq) {
        // Carries only result and seq, with no group data.
        Intent intent = new Intent("com.qhcloud.qlink.get.group.info.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * 拉取好友列表
     *
     * @param context
     * @param seq
     */
    public static void getFriendsRequest(Context context, long seq) {
        // Delegates with null uids, so the broadcast carries no list extra at all.
        getFriendsRequest(context, null, seq);
    }

    /**
     * 获取好友
     * @param context
     * @param uids
     * @param seq
     */
    public static void getFriendsRequest(Context context, List<Integer> uids, long seq) {
        Intent intent = new Intent("com.qhcloud.qlink.get.friend.request");
        // Only null skips the list; an empty list is still attached. A non-null uids must be an
        // ArrayList for the cast to succeed.
        if (uids != null) {
            intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) uids);
        }
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 好友获取返回
     * @param context
     * @param result
     * @param seq
     */
    public static void getFriendsResponse(Context context, int result, long seq) {
        Intent intent = new Intent("com.qhcloud.qlink.get.friend.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 被添加为好友请求
     * @param context
     * @param uid
     * @param seq
     */
    public static void addBeFriendRequest(Context context, int uid, long seq) {
        // The uid goes out unchecked, unlike addFriendByUidRequest, which drops values of zero or
        // below.
        Intent intent = new Intent("com.qhcloud.qlink.add.be.friend.request");
        intent.putExtra("uid", uid);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 被添加为好友返回
     * @param context
     * @param result
     * @param seq
     */
    public static void addBeFriendResponse(Context context, int result, long seq) {
        Intent intent = new Intent("com.qhcloud.qlink.add.be.friend.response");
        intent.putExtra("result", result);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过二维码扫码加群请求
     * @param context
     * @param url
     * @param seq
     */
    public static void joinGroupByQRCodeRequest(Context context, final String url, long seq) {
        // The scanned url is stored under the key text, not url.
        Intent intent = new Intent("com.qhcloud.qlink.join.group.by.qrcode.request");
        intent.putExtra("text", url);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 二维码扫码加群返回
     * @param context
     * @param result
     * @param groupId
     * @param seq
     */
    public static void joinGroupByQRCodeResponse(Context context, int result, int groupId, long seq) {
        // The group id goes under group_id here, while the download request puts its group id
        // under dev_id.
        Intent intent = new Intent("com.qhcloud.qlink.join.group.by.qrcode.response");
        intent.putExtra("result", result);
        intent.putExtra("group_id", groupId);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 更新聊天
     * @param context
     * @param roomId
     * @param roomType
     */
    public static void updateChat(Context context,int roomId,int roomType){
        // Same extras as updateChatInfo but a different action, so a receiver registered for one
        // never sees the other.
        Intent intent = new Intent("com.qhcloud.qlink.chat.update");
        intent.putExtra("room_id",roomId);
        intent.putExtra("room_type", roomType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * 更新聊天信息
     * @param context
     * @param roomId
     * @param roomType
     */
    public static void updateChatInfo(Context context,int roomId,int roomType){
        Intent intent = new Intent("com.qhcloud.qlink.chat.info.update");
        intent.putExtra("room_id",roomId);
        intent.putExtra("room_type", roomType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 机器人切换数量变化
     * @param context
     * @param action
     * @param num
     */
    public static void robotChange(Context context, String action, int num) {
        // The action comes from the caller, so receivers must register that exact string; the
        // count travels under number.
        Intent intent = new Intent(action);
        intent.putExtra("number", num);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送动作广播
     * @param context
     * @param action
     */
    public static void sendAction(Context context, String action) {
        // Posts the caller's action with no extras, so any data must reach the receiver some other
        // way.
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 安装应用通知广播
     *
     * @param context
     * @param path
     */
    public static void installApp(Context context, String path) {
        // This action starts with com.qhcloud.lib, not com.qhcloud.qlink, so a receiver for it
        // must register this exact string.
        Intent intent = new Intent("com.qhcloud.lib.app.install");
        intent.putExtra("path", path);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送卡片界面广播
     * @param context
     * @param isCover
     */
    public static void sendCardViewState(Context context, boolean isCover) {
        // The flag goes under the camel-case key isCover as a boolean, read with getBooleanExtra.
        Intent intent = new Intent("com.qhcloud.qlink.cover");
        intent.putExtra("isCover", isCover);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Posts a version check result: updata goes under version, Description under description and
     * link under link.
     */
    public static void checkNewVersionBack(Context context,String updata, String Description, String link) {
        Intent intent = new Intent("com.qhcloud.qlink.update.version");
        intent.putExtra("version", updata);
        intent.putExtra("description", Description);
        intent.putExtra("link", link);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends only the link under its own action, separate from the version check result.
     */
    public static void downloadNewVersion(Context context, String link) {
        Intent intent = new Intent("com.qhcloud.qlink.download.version");
        intent.putExtra("link", link);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Passes the result int unchanged under result.
     */
    public static void setAPNSResponse(Context context,int result){
        Intent intent = new Intent("com.qhcloud.qlink.update_apns");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送网络状态改变广播
     * @param context
     */
    public static void sendNetWorkStatus(Context context){
        // Reuses the system connectivity action string, but since it goes through
        // LocalBroadcastManager only in-process receivers see it; result holds the value of
        // Constant.IS_CONNECT at the time of the call.
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra("result",Constant.IS_CONNECT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 广播发送淘宝连接
     * @param context
     * @param url
     */
    public static void sendTaobaoResponse(Context context,String url){
        // The link travels under url.
        Intent intent = new Intent("com.qhcloud.qlink.send.taobao");
        intent.putExtra("url",url);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 公司获取结果
     * @param context
     * @param result
     * @param seq
     */
    public static void getCompanyInfoResponse(Context context, int result,long seq){
        Log.i(TAG,"getCompanyInfoResponse,result="+result+",seq="+seq);
        // This action starts with com.veldevel, not com.qhcloud.qlink like the others, so receivers
        // must register this exact string.
        Intent intent = new Intent("com.veldevel.get.company.response");
        // result and seq are the only extras; seq is a long and must be read with getLongExtra.
        intent.putExtra("result",result);
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
