/*
 * Fetches profiles for a list of uids. Long lists are split into chunks of at most
 * Constant.REQUEST_MAX_LIST_COUNT, each sent under its own child seq that maps back to the
 * caller's parent seq. When a chunk is sent, placeholder UserInfo objects keyed by uid are created
 * per parent seq, and command-16 responses fill them in. When no child of the parent is pending,
 * the list is saved through UserInfoDBManager and broadcast with the parent seq. A failing chunk
 * instead makes the parent broadcast its error code, held in mSeqMap until the last chunk ends.
 */
package com.veldevel.sanlink.manager.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.AppUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoNetManager {
    private static final String TAG = "UserInfoNetManager";

    private Context mContext;
    private NetApi mNetApi;

    @SuppressLint("UseSparseArrays")
    private Map<Long, Object> mSeqMap;
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> mSeqChildMap;//子seq-->父seq
    @SuppressLint("UseSparseArrays")
    private Map<Long, Map<Integer, UserInfo>> mUserInfoMap;

    private UserInfoDBManager mUserInfoDBManager;

    public UserInfoNetManager(Context context) {
        this.mContext = context;
        this.mNetApi = NetApi.getInstance();
        this.mSeqMap = new HashMap<>();
        this.mSeqChildMap = new HashMap<>();
        this.mUserInfoMap = new HashMap<>();
        this.mUserInfoDBManager = UserInfoDBManager.getInstance(context);
    }

    /**
     * Only command 16 is handled; other codes are ignored.
     */
    public void handleRecv(int head, int result, Object obj, long seq) {
        switch (head) {
            case 16:
                getUserInfoResponse(result, obj, seq);
                break;
        }
    }

    /**
     * uid列表
     *
     * @param uids
     */
    public void cutGetUserInfoRequest(List<Integer> uids, long seq) {
        // Registers the parent first so a later failure can be held for it, then peels off one
        // chunk per recursion. For example, with REQUEST_MAX_LIST_COUNT at 50, 120 uids go out as
        // chunks of 50, 50 and 20.
        if (uids == null || uids.isEmpty()) {
            return;
        }
        if (!mSeqMap.containsKey(seq)) {
            mSeqMap.put(seq, "");
        }
        if (uids.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            List<Integer> tempUids = uids.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
            List<Integer> otherUids = uids.subList(Constant.REQUEST_MAX_LIST_COUNT, uids.size());
            getUserInfoRequest(tempUids, seq);
            // The rest is sent only while some chunk of this parent is pending. If the first chunk
            // failed at once and nothing else is in flight, the remaining uids are not requested.
            if (mSeqChildMap.containsValue(seq)) {
                cutGetUserInfoRequest(otherUids, seq);
            }
        } else {
            getUserInfoRequest(uids, seq);
        }
    }

    /**
     * uid列表
     *
     * @param uids
     */
    @SuppressLint("UseSparseArrays")
    public void getUserInfoRequest(List<Integer> uids, long seq) {
        // An empty list reports -1 for the parent. Each call draws a fresh child seq from
        // AndroidUtil.getSEQ. Once the request is accepted, the child is linked to the parent and
        // a placeholder is created per uid; null uids are skipped and duplicates share one
        // placeholder. An immediate failure goes to getUserInfoResult, which broadcasts it or
        // holds it.
        Log.i(TAG, "userInfoRequest,size=" + (uids != null ? uids.size() : 0) + ",seq=" + seq);
        if (uids == null || uids.isEmpty()) {
            getUserInfoResult(-1, seq);
            return;
        }
        long childSeq = AndroidUtil.getSEQ();
        int result = mNetApi.onGetFriendBaseInfos(uids, childSeq);
        if (result == 0) {
            mSeqChildMap.put(childSeq, seq);

            Map<Integer, UserInfo> map = mUserInfoMap.get(seq);
            if (map == null) {
                map = new HashMap<>();
                mUserInfoMap.put(seq, map);
            }

            for (Integer uid : uids) {
                if (uid == null) {
                    continue;
                }
                UserInfo userInfo = map.get(uid);
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    userInfo.setUid(uid);
                    map.put(uid, userInfo);
                }
            }
        } else {
            getUserInfoResult(result, seq);
        }
    }

    /**
     * 获取好友信息
     *
     * @param result
     * @param obj
     * @param seq
     */
    public synchronized void getUserInfoResponse(int result, Object obj, long seq) {
        // Child seqs not in mSeqChildMap, such as those from before reset, are ignored. Only uids
        // requested under the parent are filled; other uids in the response are skipped.
        Log.i(TAG, "getUserInfoResponse, result=" + result + ",seq=" + seq);
        if (!mSeqChildMap.containsKey(seq)) {//不存在不需要处理
            Log.i(TAG, "getUserInfoResponse, not exist,seq=" + seq);
            return;
        }
        List<BaseInfo> infoList = null;
        if (obj instanceof List<?>) {
            infoList = (List<BaseInfo>) obj;
        }
        Log.i(TAG, "getUserInfoResponse, size=" + (infoList != null ? infoList.size() : 0));
        if (result == 0 && infoList != null) {
            Long parentSeq = mSeqChildMap.get(seq);
            mSeqChildMap.remove(seq);
            if (parentSeq == null) {
                return;
            }
            int size = infoList.size();
            BaseInfo baseInfo;
            Map<Integer, UserInfo> map;
            UserInfo userInfo;
            for (int i = 0; i < size; i++) {
                baseInfo = infoList.get(i);
                if (baseInfo == null) {
                    continue;
                }
                map = mUserInfoMap.get(parentSeq);
                if (map == null) {
                    continue;
                }
                userInfo = map.get(baseInfo.getUid());
                if (userInfo == null) {
                    continue;
                }

                userInfo.setAccount(baseInfo.getAccount());
                userInfo.setTel(baseInfo.getTel());
                userInfo.setNickname(baseInfo.getAlias());
                userInfo.setSex(baseInfo.getSex());
                userInfo.setBirthday(baseInfo.getBirthday());
                userInfo.setHeight(baseInfo.getHeight());
                userInfo.setWeight(baseInfo.getWeight());
                userInfo.setEmail(baseInfo.getMail());
                userInfo.setAvatarId(AppUtil.parseLong(baseInfo.getLogoUrl()));
                userInfo.setType(baseInfo.getType());
                userInfo.setAccountType(baseInfo.getAccountType());
                userInfo.setPermission(baseInfo.getPermission());
            }

            // Example with three chunks: after the second answer one child still maps to the
            // parent, so nothing is sent. The third answer calls getUserInfoResult(0, parent),
            // which can still turn into a held failure.
            boolean has = mSeqChildMap.containsValue(parentSeq);
            Log.i(TAG, "getUserInfoResponse,has=" + has + ",parentSeq=" + parentSeq);
            if (!has) {//所有子请求都已返回
                getUserInfoResult(0, parentSeq);
            }
        } else {
            // A zero result whose payload is not a list is reported as -1.
            Long parentSeq = mSeqChildMap.remove(seq);
            if (parentSeq != null) {
                getUserInfoResult(result != 0 ? result : -1, parentSeq);
            }
        }
    }

    public void getUserInfoResult(int result, long seq) {
        Log.i(TAG, "userInfoResult,seq=" + seq);
        // The result is held back while any chunk is still pending; a failure is kept for it.
        if (mSeqChildMap.containsValue(seq)) {//还存在不作处理
            if (result != 0 && mSeqMap.containsKey(seq)) {
                mSeqMap.put(seq, result);
            }
            Log.i(TAG, "userInfoResult,seq=" + seq + ",No end");
            return;
        }
        // Example: chunk A fails with 7 while chunk B is pending, so 7 is stored. When B succeeds,
        // the held 7 replaces 0, the marker is restored, and 7 is broadcast with no list. If the
        // final call is itself a failure, its own code wins.
        Object held = mSeqMap.get(seq);
        if (held instanceof Integer) {
            if (result == 0) {
                result = (Integer) held;
            }
            mSeqMap.put(seq, "");
        }
        if (result != 0) {
            // A failure writes nothing and sends no list: the placeholders hold only their uid.
            mUserInfoMap.remove(seq);
            BroadcastManager.getUserInfoResponse(mContext, result, null, seq);
            return;
        }
        // Every placeholder is included, even for uids the server did not return; those hold only
        // their uid and are saved as well.
        List<UserInfo> userInfoList = new ArrayList<>();
        Map<Integer, UserInfo> map = mUserInfoMap.get(seq);
        mUserInfoMap.remove(seq);
        if (map != null) {
            UserInfo userInfo;
            for (Map.Entry<Integer, UserInfo> entry : map.entrySet()) {
                userInfo = entry.getValue();
                if (userInfo != null) {
                    userInfoList.add(userInfo);
                }
            }
            map.clear();
        }
        mUserInfoDBManager.updateList(userInfoList);
        BroadcastManager.getUserInfoResponse(mContext, result, userInfoList, seq);

        Log.i(TAG, "getUserInfoResult, mSeqMap,size=" + mSeqMap.size() + ",mSeqChildMap,size=" + mSeqChildMap.size() + ",mUserInfoMap,size=" + mUserInfoMap.size());
    }

    /**
     * Drops all pending state; responses for old child seqs are then ignored because they are no
     * longer in mSeqChildMap.
     */
    public void reset() {
        mUserInfoMap.clear();
        mSeqChildMap.clear();
        mSeqMap.clear();
    }

    /**
     * Reports whether a parent seq has been registered since the last reset.
     */
    public boolean containsKey(long seq) {
        return mSeqMap.containsKey(seq);
    }

}
