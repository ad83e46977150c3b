/*
 * Keeps the local friend list and friend notices in step with the server by chaining asynchronous
 * requests that are linked by sequence numbers. A caller's parent seq is tagged in mSeqMap with
 * its purpose. Its uids are split into batches of at most 50, and each batch gets its own child
 * seq, linked back to the parent in mSeqChildMap. handleRecv routes each server reply by command
 * code: a base-info reply fills the UserInfo objects held in mUserMap and then asks for remarks
 * under the same child seq, and the remark reply drops that child link. When no child of a parent
 * is left, getUserInfoResult collects the assembled users and, depending on the parent's tag,
 * updates the friend table, stores a notice, records a new friendship or just broadcasts the
 * users.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AnswerMsg;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.FriendRemark;
import com.veldevel.net.FriendVersion;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.ResponseFriend;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.entity.Session;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.NotificationManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.NoticeDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.util.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此处对添加的网络 好友 请求UID,消息进行解析
 * 如果是多个 if多个循环集合拨解析服务器端发过来的数据
 */


public class FriendNetManager {
    private static final String TAG = "FriendNetManager";
    public static final String TEXT_GET_ALL_FRIEND = "get_all_friend";              // 获取所有好友
    public static final String TEXT_ADD_FRIEND_REQUEST = "add_friend_request";      // 主动加好友请求
    public static final String TEXT_ADD_FRIEND_RESPONSE = "add_friend_response";    // 被加好友响应回应
    /**
     * When true, getFriendsResponse refetches every uid the server lists, whatever the stored
     * versions; it is reset to false only after that method's comparison loop has run.
     */
    public static boolean isChange = false;     // 是否有修改好友（更新好友：头像）
    private NetApi mNetApi;
    private Context mContext;
    private NoticeDBManager mNoticeDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;                                               // 此处是得到所有的存储数据库的好友列表
    private List<FriendVersion> friendVersionList;                                          // 此处是解析服务器端发过来的好友列表
    /**
     * Keyed by parent seq. The value says what the request was for: one of the TEXT_ action
     * strings, the Integer uid of a pending addBeFriendRequest, or a Notice waiting for its
     * sender's details. getUserInfoResult removes the entry and branches on this value.
     */
    private Map<Long, Object> mSeqMap;
    private Map<Long, Long> mSeqChildMap;                                                   // 整个过程如果存在多个seq，seq-父seq对应表
    /**
     * Users being assembled per parent seq, keyed by uid. Entries start with only a uid, plus
     * versions when they come from getFriendsResponse. The base-info and remark replies fill them
     * in before getUserInfoResult takes out the whole inner map.
     */
    private Map<Long, Map<Integer, UserInfo>> mUserMap;

    /**
     * The database managers come from getInstance with this context; the three maps start empty
     * and belong to this instance only.
     */
    public FriendNetManager(Context context) {
        mNetApi = NetApi.getInstance();
        mSeqMap = new HashMap<>();
        mSeqChildMap = new HashMap<>();
        mUserMap = new HashMap<>();//存储数据对象
        mContext = context;
        // 把数组库 运行的结果给全局变量！
        mNoticeDBManager = NoticeDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    /**
     * Entry point for server replies: cmd selects the handler, and seq is passed on so it can be
     * matched against mSeqMap or mSeqChildMap. Command codes not listed here are ignored.
     */
    public void handleRecv(int cmd, int result, Object obj, long seq) {
        switch (cmd) {
            case 15:
                //获取好友列表
                getFriendsResponse(result, obj, seq);
                break;
            case 16:
                // 此处进行解析，收到后台服务器返回的好友数据详情
                // UserInfo 的对象生成后，此处不进行用户的详情的添加，详情的添加，在DB层添加
                getUserBaseInfoResponse(result, obj, seq);
                break;
            case 17:
                // 解析返回好友数据备注
                getUserRemarkResponse(result, obj, seq);
                break;
            case 5:
                addBeFriendResponse(result, obj, seq);
                break;
            case 11:
                addFriendNoticeOffline(result, obj, seq);
                break;
            case 6:
                // 发送好友添加通知发送服务器，得到服务器通知返回的回调
                RequestFriend notice = null;
                if (obj instanceof RequestFriend) {
                    notice = (RequestFriend) obj;
                }
                // If obj is not a RequestFriend, null is passed and addFriendNotice returns
                // without doing anything.
                addFriendNotice(notice);
                break;
            case 13:
                addFriendResponseOffline(result, obj, seq);
                break;
            case 8:
                AnswerMsg answerMsg = null;
                if (obj instanceof AnswerMsg) {
                    answerMsg = (AnswerMsg) obj;
                }
                if (answerMsg != null) {
                    // These answers are handled with readState 0 and add false, so a type 1 answer
                    // fetches the user and later records a passive add through addFriendResult.
                    addFriendResponse(answerMsg.getAnswer_uid(), answerMsg.getAnswer_type(), 0, false);
                }
                break;
        }
    }

    /**
     * 获取好友列表的请求
     *
     * @param seq
     */
    public void getFriendsRequest(long seq) {
        // 此处是向服务器发送请求！
        int result = mNetApi.onGetFriendUIDs(seq);
        // The seq is tagged as a get-all-friends request, so that getFriendsResponse accepts the
        // reply and getUserInfoResult later routes the users to getFriendResult. A non-zero send
        // result is reported at once through getFriendResult with no users.
        mSeqMap.put(seq, TEXT_GET_ALL_FRIEND);
        Log.i(TAG, "onGetFriendsRequest, result=" + result + ",seq=" + seq);
        // 如果返回不成功，进行对FriendResult的处理
        if (result != 0) getFriendResult(result, null, seq);
    }


    /**
     * Looks up details for a given uid list, with seq as the parent. Placeholder UserInfo objects
     * are stored first. A non-empty text becomes the mSeqMap tag that decides how
     * getUserInfoResult delivers the users; with no tag they are only broadcast through
     * BroadcastManager.getUserInfoResponse. A null or empty list is reported to getFriendResult as
     * result -1.
     */
    public void getFriendsRequest(List<Integer> userList, long seq, String text) {
        Log.i(TAG, "getFriendsRequest,size=" + (userList != null ? userList.size() : 0) + ",seq=" + seq);
        // userList为空视为获取好友列表失败
        if (userList == null || userList.isEmpty()) {
            getFriendResult(-1, null, seq);
            return;
        }
        Map<Integer, UserInfo> map = new HashMap<>();
        for (Integer userId : userList) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(userId);
            map.put(userId, userInfo);
        }
        // 父seq和map对应
        mUserMap.put(seq, map);

        if (!TextUtils.isEmpty(text)) {
            // 如果加好友的text不为空， 备注一下text
            mSeqMap.put(seq, text);
        }
        cutUserInfoRequest(userList, seq);
    }

    public void getFriendsResponse(int result, Object obj, long seq) {
        Log.i(TAG, "onGetFriendsResponse, result=" + result + ",seq=" + seq);

        // Replies whose seq is not tagged in mSeqMap are dropped here, so only replies to
        // getFriendsRequest(long) go on.
        if (!mSeqMap.containsKey(seq)) {
            Log.i(TAG, "onGetFriendsResponse, seq exist");
            return;
        }

        // 判断这个obj是否是List.... 同时判断是否成功获取好友
        if (obj instanceof List) {
            // 此处是解析服务器返回了数据后，解析服务器返回的数据的list
            friendVersionList = (List<FriendVersion>) obj;
        }
        if (result != 0 || friendVersionList == null) {
            mSeqMap.remove((Long) seq);
            getFriendResult(result, null, seq);
            return;
        }

        // 从好友数据库取出来 返回一个就版本 remark 从好友表取出来（已经存在好友表）
        List<UserInfo> dbUserList = mFriendDBManager.query();
        List<Integer> requestUserList = new ArrayList<>();
        for (FriendVersion friendVersion : friendVersionList) {
            if (friendVersion == null) continue;
            int uid = friendVersion.getUid();                           // 当前本次解析的 发送服务器返回的解析的UID
            int baseVersion = friendVersion.getBase_version();           // 发送服务器返回的解析的 baseVersion
            int remarkVersion = friendVersion.getRemarks_version();      // 备注Version

            // 好友表中不存在或版本不一致时需要重新获取
            boolean query = true;
            if (dbUserList != null && !dbUserList.isEmpty()) {
                for (UserInfo dbUser : dbUserList) {
                    if (dbUser == null) continue;

                    int version = dbUser.getBaseVersion();
                    int mark = dbUser.getRemarkVersion();
                    if (uid == dbUser.getUid()) {
                        if (baseVersion == version && remarkVersion == mark) {
                            query = false;
                        }
                        break;
                    }
                }
            }

            if (query || isChange) {
                requestUserList.add(uid);

                UserInfo userInfo = new UserInfo();
                userInfo.setUid(uid);
                userInfo.setBaseVersion(baseVersion);
                userInfo.setRemarkVersion(remarkVersion);

                // 根据seq获取对应的集合User（如果有，没有就新建）
                // 此处是对各简单属性的赋值，备注未赋值（只有UID,Baseversion，Remarksversion）
                // mUserMap 类型就是： Map<Long, Map<Integer, UserInfo>> 键是long 值是map集合
                Map<Integer, UserInfo> map = mUserMap.get(seq);
                if (map == null) {
                    map = new HashMap<>();
                    mUserMap.put(seq, map);
                }

                map.put(uid, userInfo);
            }
        }

        // 此处进行判断，对比服务的器与从数据库获取的好友列表!
        Log.i(TAG, "onGetFriendsResponse, size=" + requestUserList.size());
        // 如果需要更新的离表不为空 走cutUserInfoRequest（更新UserInfo的列表）
        // 否则 再走getFriendResult
        if (!requestUserList.isEmpty()) {
            cutUserInfoRequest(requestUserList, seq);
        } else {
            // Nothing changed, so the tag is dropped and the caller is told the result with no
            // users; getFriendResult then only broadcasts it.
            mSeqMap.remove((Long) seq);
            getFriendResult(result, null, seq);
        }
        isChange = false;
    }

    /**
     * Sends one base-info request per chunk of at most 50 uids, recursing on the rest. For 120
     * uids the calls carry 50, 50 and 20 uids, each under its own child seq mapped to the same
     * parent. A null list returns silently, while an empty list reaches getFriendInfoRequest,
     * which reports -1.
     */
    public void cutUserInfoRequest(List<Integer> userList, long seq) {
        if (userList == null) return;
        // 此处分成两个步骤，列表size大于50，就发送50个，否则，就对全部进行发送！

        if (userList.size() > 50) {
            // 本次传递过来的List取出前50个，剩下的单开一个函数去处理
            List<Integer> list = userList.subList(0, 50);
            List<Integer> nextList = userList.subList(50, userList.size());

            getFriendInfoRequest(list, seq);
            cutUserInfoRequest(nextList, seq);
        } else {
            getFriendInfoRequest(userList, seq);
        }
    }

    /**
     * 所有的这些好友的请求，备注请求，本质都是调用netApi的功能，然后返回数据库，相对应当前的seq
     * 1.获取第 N-50 前好友的列表 （返回User表）
     * 2.再此基础上，进行备注请求，获取备注列表 ，返回获取更新的User表，添加备注到UserInfo
     * 3.更新数据库，基本属性。
     *
     * @param userList
     * @param seq
     */
    private void getFriendInfoRequest(List<Integer> userList, long seq) {
        // Sends one batch and records its child seq; both the base-info reply (cmd 16) and the
        // remark reply (cmd 17) arrive under that child seq and use the link to find the parent's
        // user map.
        Log.i(TAG, "getFriendInfoRequest,size=" + (userList != null ? userList.size() : 0) + ",seq=" + seq);
        // 此处的当前请求，就是服务器会回调baseResponse
        if (userList != null && !userList.isEmpty()) {
            long newSeq = AndroidUtil.getSEQ();
            int result = mNetApi.onGetFriendBaseInfos(userList, newSeq);          // 此处发送了50个用户，每次用于备注的解析
            // The link from child to parent is recorded, and dropped again if the send failed.
            mSeqChildMap.put(newSeq, seq);
            if (result == 0) {
                Map<Integer, UserInfo> map = mUserMap.get(seq);
                if (map == null) {
                    // 新建一个UserMap和新建的userInfo
                    map = new HashMap<>();
                    mUserMap.put(seq, map);
                }
                // 备注信息还没有获取，所以只是new出来了
                for (Integer uid : userList) {
                    if (uid == null) continue;
                    UserInfo userInfo = map.get(uid);
                    if (userInfo != null) continue;

                    userInfo = new UserInfo();
                    userInfo.setUid(uid);
                    // 此处就是只有uid,没有基础属性的好友列表！
                    map.put(uid, userInfo);
                }
            } else {
                mSeqChildMap.remove((Long) newSeq);
                // The failure is reported for the parent only when no other batch of it is still
                // outstanding; otherwise the remaining batches finish the parent.
                if (!mSeqChildMap.containsValue((Long) seq)) getUserInfoResult(result, seq);
            }
        } else {
            // A null or empty batch is reported as failure -1 on the parent seq.
            getUserInfoResult(-1, seq);
        }
    }


    /**
     * 获取备注
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void getUserRemarkResponse(int result, Object obj, long seq) {
        //判断seq是否存在
        if (!mSeqChildMap.containsKey(seq)) {
            Log.i(TAG, "getUserRemarkResponse, seq exist");
            return;
        }

        Long newSeq = mSeqChildMap.get(seq);  // 返回父类的seq
        if (newSeq == null) return;
        // The child link is removed before the containsValue check at the end, so only the last
        // outstanding batch of the parent triggers getUserInfoResult.
        mSeqChildMap.remove((Long) seq);

        Log.i(TAG, "getFriendRemarkResponse, result=" + result + ",seq=" + seq);
        List<FriendRemark> list = null;
        if (obj instanceof List) {
            list = (List) obj;
        }
        // 备注获取失败时不阻碍用户信息的更新
        if (result == 0 && list != null && !list.isEmpty()) {
            // Each remark is written to the matching uid in the parent's map; remarks for uids
            // that are not in the map are skipped.
            int length = list.size();
            for (int i = 0; i < length; i++) {
                // 对list内部的元素，进行分析
                FriendRemark remark = list.get(i);
                if (remark == null) continue;

                // 根据seq取出user表（返回的是UserInfo）
                Map<Integer, UserInfo> map = mUserMap.get(newSeq);
                if (map == null) continue;

                UserInfo userInfo = map.get(remark.getUid());
                if (userInfo == null) continue;

                // 对userInfo的备注，进行赋值
                userInfo.setRemark(remark.getRemark());
            }
        }

        // 用Map的containsValue，返回父类seq，识别是否是最后一次
        if (!mSeqChildMap.containsValue(newSeq)) {
            //获取用户在线和后台资料
            getUserInfoResult(0, newSeq);
        }
    }

    // 此处进行解析，收到后台服务器返回的UserInfo数据
    private void getUserBaseInfoResponse(int result, Object obj, long seq) {
        Log.i(TAG, "getUserBaseInfoResponse, result=" + result + ",seq=" + seq);

        // Unknown child seqs are ignored. The link is not removed on success, because the remark
        // request that follows reuses this child seq.
        if (!mSeqChildMap.containsKey(seq)) {
            Log.i(TAG, "getUserBaseInfoResponse, seq exist");
            return;
        }

        List<BaseInfo> list = null;
        if (obj instanceof List) {
            list = (List<BaseInfo>) obj;
        }
        Log.i(TAG, "getUserBaseInfoResponse, size=" + (list != null ? list.size() : 0));
        Long newSeq = mSeqChildMap.get(seq);         // 根据子类的seq，得到父类的seq
        if (newSeq == null) return;
        // On failure or an empty reply the child link is dropped, and the failure reaches the
        // parent only if this was its last outstanding batch.
        if (result != 0 || list == null || list.isEmpty()) {
            mSeqChildMap.remove((Long) seq);
            if (!mSeqChildMap.containsValue(newSeq)) getUserInfoResult(result, newSeq);
            return;
        }


        List<Integer> uidList = new ArrayList<>();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            BaseInfo baseInfo = list.get(i);
            if (baseInfo == null) continue;
            // A reply entry with this uid is written to the log; nothing else depends on it.
            if (baseInfo.getUid() == 8396) {
                Log.i(TAG, baseInfo.toString());
            }
            // 此处根据seq，获取map集合，作为new集合，对UserInfo的基本属性进行赋值
            Map<Integer, UserInfo> map = mUserMap.get(newSeq);
            if (map == null) continue;

            UserInfo userInfo = map.get(baseInfo.getUid());
            if (userInfo == null) continue;
            // Only uids present in the parent's map are collected and updated; other entries in
            // the reply are ignored.
            uidList.add(userInfo.getUid());
            userInfo.setAccount(baseInfo.getAccount());
            userInfo.setTel(baseInfo.getTel());
            userInfo.setNickname(baseInfo.getAlias());
            userInfo.setSex(baseInfo.getSex());
            userInfo.setBirthday(baseInfo.getBirthday());
            userInfo.setHeight(baseInfo.getHeight());
            userInfo.setWeight(baseInfo.getWeight());
            userInfo.setEmail(baseInfo.getMail());
            // AppUtil.parseLong turns the logo string into the numeric avatar id.
            userInfo.setAvatarId(AppUtil.parseLong(baseInfo.getLogoUrl()));
            userInfo.setType(baseInfo.getType());
            userInfo.setAccountType(baseInfo.getAccountType());
            userInfo.setPermission(baseInfo.getPermission());
        }
        // None of the returned users belonged to the parent, so this batch ends like a failed one,
        // with no remark request.
        if (uidList.isEmpty()) {
            mSeqChildMap.remove((Long) seq);
            if (!mSeqChildMap.containsValue(newSeq)) getUserInfoResult(result, newSeq);
            return;
        }
        // 备注请求沿用子seq，失败时按父seq返回结果
        int requestResult = mNetApi.onGetFriendRemarks(uidList, seq);
        if (requestResult != 0) getUserInfoResult(requestResult, newSeq);
    }

    /**
     * @param result
     * @param seq
     */
    public void getUserInfoResult(int result, long seq) {
        // Finishes a parent seq: it takes the assembled users out of mUserMap, clears the inner
        // map and routes the users by the mSeqMap tag. String tags go to getFriendResult, or to
        // addFriendResult with true for the active request and false for the response. Any other
        // tag goes to getUserInfoByOther, and an untagged seq is broadcast as a plain user-info
        // response. User order follows HashMap iteration, not request order.
        List<UserInfo> userList = new ArrayList<>();
        // 此处进行一次user表的清空（UserInfo属性赋值，完毕）
        Map<Integer, UserInfo> userMap = mUserMap.get(seq);
        mUserMap.remove((Long) seq);
        if (userMap != null) {
            for (Map.Entry<Integer, UserInfo> entry : userMap.entrySet()) {
                UserInfo userInfo = entry.getValue();
                if (userInfo != null) userList.add(userInfo);  //好友列表集合
            }
            userMap.clear();  // 此处是对user表的清空
        }

        if (mSeqMap.containsKey(seq)) {
            // 此处是mSeqMap，判断是哪个服务器请求返回的
            // 此处根据seq，对于获取的userMap，进行分流
            Object object = mSeqMap.get(seq);
            mSeqMap.remove((Long) seq);
            if (object instanceof String) {
                String action = (String) object;
                if (TEXT_GET_ALL_FRIEND.equals(action)) {
                    getFriendResult(result, userList, seq);
                } else if (TEXT_ADD_FRIEND_REQUEST.equals(action)) {
                    addFriendResult(userList, true);
                } else if (TEXT_ADD_FRIEND_RESPONSE.equals(action)) {
                    addFriendResult(userList, false);
                }
            } else {
                getUserInfoByOther(result, userList, object, seq);
            }
        } else {
            BroadcastManager.getUserInfoResponse(mContext, result, userList, seq);
        }
    }


    /**
     * 获取好友结果，更新好友表
     *
     * @param result
     * @param userList
     * @param seq
     */
    public void getFriendResult(int result, List<UserInfo> userList, long seq) {
        // Writes each fetched friend to the friend table, skipping users with uid 0 or less or an
        // empty account. Before each update, the cached avatar file for that uid is deleted and
        // Constant.BITMAP_MODIFY_TIME is set to the current time. The broadcast is sent in every
        // case, including failures and an empty list.
        if (userList != null && !userList.isEmpty()) {
            // 此处是存储数据库 更新操作
            // 同时删除头像bitmap
            for (UserInfo userInfo : userList) {
                if (userInfo == null) continue;
                if (userInfo.getUid() <= 0 || TextUtils.isEmpty(userInfo.getAccount()))
                    continue;
                String filePath = FileUtil.getAvatarPath(mContext, userInfo.getUid());
                com.veldevel.lib.util.FileUtil.delete(filePath);                    //删除头像的位图！
                Constant.BITMAP_MODIFY_TIME = new Date().getTime();       //BITMAP_MODIFY_TIME 用来比较头像的id
                long updateResult = mFriendDBManager.update(userInfo);    //更新的好友DB
                Log.i(TAG, "getFriendResult, result=" + updateResult);
            }
        }
        BroadcastManager.getFriendsResponse(mContext, result, seq);
    }

    /**
     * 获取其他用户信息
     *
     * @param result
     * @param userList
     * @param object
     * @param seq
     */
    public void getUserInfoByOther(int result, List<UserInfo> userList, Object object, long seq) {
        // Acts only on a Notice tag; other objects, such as an Integer, produce nothing. On
        // failure or with no users, the be-friend result is broadcast and the notice is not
        // stored. Otherwise the first user's nickname, avatar and type go into the notice.
        Log.i(TAG, "getUserInfoByOther, result=" + result + ",seq=" + seq);

        if (object instanceof Notice) {
            Notice notice = (Notice) object;
            if (userList == null || userList.isEmpty() || result != 0) {
                addBeFriendResult(result, seq);
                return;
            }

            UserInfo userInfo = userList.get(0);
            Date date = new Date();
            notice.setTitle(userInfo.getNickname());
            // Accounts of exactly 32 characters get avatar id -1 instead of the user's avatar id;
            // getAccount is expected to be non-null here.
            if (userInfo.getAccount().length() == 32) {
                notice.setAvatarId(-1L);
            } else {
                notice.setAvatarId(userInfo.getAvatarId());
            }
            notice.setCreateDate(date.getTime());
            notice.setUpdateDate(date.getTime());
            notice.setUserType(userInfo.getType());

            // A session with room id -1 and room type 4 is written alongside the notice. The
            // result broadcast, the alarm and the update broadcast happen only if either write
            // returns a positive id, so when both writes fail nothing is sent.
            Session session = new Session();
            session.setRoomId(-1);
            session.setRoomType(4);
            session.setUpdateDate(date.getTime());
            long nID = mNoticeDBManager.update(notice);
            long sID = mSessionDBManager.update(session);
            if (nID > 0 || sID > 0) {
                Log.i(TAG, "getUserInfoByOther,n=" + nID + ",s=" + sID);
                addBeFriendResult(result, seq);

                // 添加闹钟提醒
                NotificationManager.startAlarm(mContext);
                // 跟新消息变化广播发送
                BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
            }
        }
    }

    // 此处进行，友小宝的自定义添加好友的request接口！
    public void addBeFriendRequest(int uid, long seq) {
        // Sends a be-friend request with an empty description and tags seq with the target uid as
        // an Integer, which addBeFriendResponse reads back. If the send fails, the tag is dropped
        // and the failure is broadcast right away.
        RequestBeFriend requestFriend = new RequestBeFriend();
        requestFriend.setUid(uid);
        requestFriend.setDesc("");
        mSeqMap.put(seq, uid);
        int result = mNetApi.onRequestBeFriend(requestFriend, seq);
        if (result != 0) {
            mSeqMap.remove((Long) seq);
            addBeFriendResult(result, seq);
        }
    }

    public void addBeFriendResponse(int result, Object obj, long seq) {

        // The tag is removed whatever the outcome; without an Integer tag, uid becomes -1 and the
        // reply is passed to addBeFriendResult with the server's result.
        Object object = mSeqMap.get(seq);
        mSeqMap.remove((Long) seq);
        int uid = object instanceof Integer ? (Integer) object : -1;

        if (result != 0 || uid < 0) {
            addBeFriendResult(result, seq);
        } else {
            Notice notice = new Notice();
            notice.setFromId(Constant.UID);
            notice.setToId(uid);
            notice.setType(1);
            notice.setState(-1);
            notice.setRead(true);               // 设为已读
            // 获取详情
            List<Integer> uidList = new ArrayList<>();
            uidList.add(uid);
            // On success the same seq is tagged again, now with an outgoing notice from the
            // current user (type 1, state -1, already read). It is reused as the parent for the
            // detail request, so getUserInfoByOther completes the notice and broadcasts the result
            // for this seq.
            mSeqMap.put(seq, notice);

            getFriendInfoRequest(uidList, seq);
        }
    }

    // 此处进行删除好友，并且数据库中清除会话框
    public void deleteFriend(int uid) {
        Log.i(TAG, "deleteFriend,uid=" + uid);
        // Removes the session, the friend row and the chat messages for the uid; the friend-update
        // broadcast goes out only if at least one delete returns a positive count.
        long sID = mSessionDBManager.deleteByRoomId(uid, 1, 0);  //删除对应会话信息
        long fID = mFriendDBManager.deleteByUid(uid);    //删除该好友表的信息
        long cID = mChatDBManager.deleteByRoomId(uid, 1, 0);     //删除该好友的聊天消息
        if (sID > 0 || fID > 0 || cID > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
        }
    }

    public void addBeFriendResult(int result, long seq) {
        BroadcastManager.addBeFriendResponse(mContext, result, seq);
    }

    public void addFriendNotice(RequestFriend requestFriend) {
        // Builds an unread incoming notice (type 1, state -1) from a server friend request and
        // fetches the sender's details under a fresh seq tagged with the notice. The notice is
        // stored only later, by getUserInfoByOther, once the details arrive.
        if (requestFriend == null) return;
        Notice notice = new Notice();
        notice.setFromId(requestFriend.getAsk_uid());
        notice.setToId(Constant.UID);
        notice.setDevId(requestFriend.getDev_uid());
        notice.setMsgId(requestFriend.getMsg_id());
        notice.setDesc(requestFriend.getDsc());
        notice.setType(1);
        notice.setState(-1);
        notice.setRead(false);

        List<Integer> uidList = new ArrayList<>();
        uidList.add(notice.getFromId());
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, notice);
        getFriendInfoRequest(uidList, seq);

    }

    public void addFriendNoticeOffline(int result, Object obj, long seq) {
        List<RequestFriend> list = null;
        if (obj instanceof List) {
            list = (List<RequestFriend>) obj;
        }
        // A reply that is not a list, or is empty, does nothing; each offline request then takes
        // the same path as a live one.
        if (list == null || list.isEmpty()) return;

        // 此处和增加一个好友是一样的。
        for (RequestFriend requestFriend : list) {
            addFriendNotice(requestFriend);
        }
    }

    /**
     * 接受方，发起的请求会走进这里
     *
     * @param uid
     * @param type
     * @param readState
     * @param add
     */
    public void addFriendResponse(int uid, int type, int readState, boolean add) {
        // Negative uids are ignored. Only type 1 with readState 0 fetches the user; through the
        // TEXT_ tag chosen by add, this later records the friendship in addFriendResult. The
        // notice state is updated for every combination, not just that one.
        if (uid < 0) return;

        if (type == 1 && readState == 0) {
            long seq = AndroidUtil.getSEQ();
            List<Integer> uidList = new ArrayList<>();
            uidList.add(uid);
            mSeqMap.put(seq, add ? TEXT_ADD_FRIEND_REQUEST : TEXT_ADD_FRIEND_RESPONSE);  // true为主动请求加好友，false为被动请求加好友
            getFriendInfoRequest(uidList, seq);
        }

        // Updates the stored notice from uid to the current user with readState and type, and
        // broadcasts a notice update only if a row changed.
        long nID = mNoticeDBManager.updateToState(uid, Constant.UID, readState, type);
        if (nID > 0) {
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
        }
    }

    public void addFriendResponseOffline(int result, Object obj, long seq) {
        List<ResponseFriend> list = null;
        if (obj instanceof List) {
            list = (List<ResponseFriend>) obj;
        }
        if (list == null || list.isEmpty()) return;

        // Null entries are skipped; each offline answer is handled like a live one, as an unread
        // passive response.
        for (ResponseFriend responseFriend : list) {
            if (responseFriend == null) continue;
            addFriendResponse(responseFriend.getAnswer_user_id(), responseFriend.getAnswer_type(), 0, false);
        }
    }

    private void addFriendResult(List<UserInfo> userList, boolean add) {

        // Records a new friendship for the first user only: a session for the friend's room, a
        // system chat entry of type 100 and the friend row. With add true, the chat entry is
        // outgoing and read, with state 2; otherwise it is incoming and unread, with state 4.
        if (userList == null || userList.isEmpty()) return;
        UserInfo userInfo = userList.get(0);
        if (userInfo == null) return;
        // 给自己的友小宝推送一个会话信息，告诉他他的好友添加成功了
        Date date = new Date();
        Session session = new Session();
        session.setRoomId(userInfo.getUid());
        session.setRoomType(1);
        session.setUpdateDate(date.getTime());

        BaseChat chat = new BaseChat();
        chat.setRoomId(userInfo.getUid());
        chat.setRoomType(1);
        if (add) {
            // 主动添加好友
            chat.setFromId(Constant.UID);
            chat.setToId(userInfo.getUid());
            chat.setState(2);
            chat.setData(mContext.getResources().getString(R.string.qh_add_friend_request));
            chat.setRead(true);
        } else {
            // 被动添加好友
            chat.setFromId(userInfo.getUid());
            chat.setToId(Constant.UID);
            chat.setState(4);
            chat.setData(mContext.getResources().getString(R.string.qh_add_friend_response));
            chat.setRead(false);
        }
        chat.setDate(date.getTime());
        chat.setType(100);

        // 添加好友成功，未读消息清零步骤
        mNoticeDBManager.updateToRead(userInfo.getUid(), Constant.UID, 0, false);

        // 会话列表增加一条信息，user表，增加好友
        mChatDBManager.update(chat);
        long fID = mFriendDBManager.update(userInfo);
        long sID = mSessionDBManager.update(session);

        // 创建了好友，刷新好友列表（会话列表界面，通过表里面的内容，作出对应的展示）
        if (fID > 0 || sID > 0) {
            Log.i(TAG, "好友表，" + " 会话表已更新");
            BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
            NotificationManager.startAlarm(mContext);
        }
    }

    public boolean containsKey(long seq) {
        // True only while seq is still tagged in mSeqMap; tags are removed as each request flow
        // finishes.
        return mSeqMap.containsKey(seq);
    }

    /**
     * 收到邀请好友消息，生成通知
     *
     * @param chat
     */
    public void addFriendNotice(BaseChat chat) {
        // Builds an unread type 3 notice from an invitation chat: the chat's target id becomes the
        // device id and its company id the message id. The state is 2 when the chat type is 10003
        // and -1 otherwise. As on the other notice path, the notice is stored only after the
        // sender's details arrive under the fresh seq.
        Notice notice = new Notice();
        notice.setFromId(chat.getFromId());
        notice.setToId(Constant.UID);
        notice.setDevId(chat.getToId());
        notice.setMsgId(chat.getCompanyId());

        notice.setDesc(chat.getData());
        notice.setType(3);
        notice.setState(chat.getType() == 10003 ? 2 : -1);
        notice.setRead(false);

        List<Integer> uidList = new ArrayList<>();
        uidList.add(notice.getFromId());
        long seq = AndroidUtil.getSEQ();
        mSeqMap.put(seq, notice);
        getFriendInfoRequest(uidList, seq);
    }
}
