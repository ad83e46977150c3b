/*
 * Keeps locally stored shared robots in step with the server. A command-110 response that carries
 * a uid list is forwarded with its seq through BroadcastManager.getUserInfoRequest; a successful
 * response without a list deletes every stored shared robot. getUserInfoByUid reconciles fetched
 * profiles with the database by uid and by base and remark versions. It writes new or changed
 * rows, deletes rows with no match and sends the friend update action when anything changed. It
 * acts only on seqs found in mSeqMap, which containsKey lets callers test.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;

import com.veldevel.lib.util.Log;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareRobotNetManager {
    private static final String TAG = "ShareRobotNetManager";

    private Context mContext;
    /**
     * Seqs whose profile results this manager accepts; each entry is removed when its result is
     * processed, so a seq is handled at most once.
     */
    private Map<Long, Object> mSeqMap;

    private NetApi mNetApi;

    private FriendDBManager mFriendDBManager;

    public ShareRobotNetManager(Context context) {
        this.mNetApi = NetApi.getInstance();
        this.mSeqMap = new HashMap<>();
        this.mContext = context;
        this.mFriendDBManager = FriendDBManager.getInstance(context);
    }

    /**
     * Only command 110 is handled; other codes are ignored.
     */
    public void handleRecv(int head, int res, Object obj, long seq) {
        switch (head) {
            case 110:
                getShareRobotUidResponse(res, obj, seq);
                break;
        }
    }

    /**
     * 获取共享的机器人uid列表
     */
    public void getShareRobotUidRequest() {

    }

    /**
     * 获取共享的机器人uid列表
     *
     * @param result
     * @param obj
     * @param seq
     */
    public void getShareRobotUidResponse(int result, Object obj, long seq) {
        Log.i(TAG, "getShareRobotUidResponse, result=" + result + ",seq=" + seq);
        List<Integer> uids = null;
        if (obj instanceof List<?>) {
            uids = (List<Integer>) obj;
        }
        if (uids != null) {
            Log.i(TAG, "getShareRobotUidResponse,size=" + uids.size());
            // An empty list also takes this branch, so it is forwarded instead of clearing the
            // stored robots.
            BroadcastManager.getUserInfoRequest(mContext, uids, seq);
        } else if (result == 0) {
            // A success with any other payload, including null, removes every locally stored
            // shared robot; a failure keeps them. The update action is sent only if a row was
            // deleted.
            boolean changed = false;
            //删除好友
            List<UserInfo> userInfos = mFriendDBManager.queryShareRobot();
            if (userInfos != null) {
                for (UserInfo userInfo : userInfos) {
                    mFriendDBManager.deleteByUid(userInfo.getUid(), true);
                    changed = true;
                }
            }
            if (changed) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
            }
        }
    }

    /**
     * For each fetched profile, takes the first stored row with compare state 0 and the same uid.
     * Equal base and remark versions mark both 2 (unchanged); otherwise both are marked 1.
     * Profiles not marked 2 are written. Stored rows still at 0 afterwards had no match and are
     * deleted. Example, with all states 0 on entry: stored uids 5 (base 3, remark 1) and 7;
     * fetched 5 (base 4, remark 1) and 9. Row 5 is marked 1 and updated, 9 is written, 7 is
     * deleted, and one update action is sent.
     */
    public void getUserInfoByUid(int result, List<UserInfo> userInfos, long seq) {
        Log.i(TAG, "getUserInfoByUid,result=" + result + ",seq=" + seq + ",size=" + (userInfos != null ? userInfos.size() : 0));
        if (userInfos != null && mSeqMap.containsKey(seq)) {
            mSeqMap.remove(seq);
            List<UserInfo> dbList = mFriendDBManager.queryShareRobot();
            Log.i(TAG, "getUserInfoByUid, local,size=" + (dbList != null ? dbList.size() : 0));
            int uid;
            boolean changed = false;
            int dbBaseVersion, netBaseVersion, dbRemarkVersion, netRemarkVersion;
            for (UserInfo netUserInfo : userInfos) {
                if (netUserInfo == null) {
                    continue;
                }
                uid = netUserInfo.getUid();
                netBaseVersion = netUserInfo.getBaseVersion();
                netRemarkVersion = netUserInfo.getRemarkVersion();
                if (dbList != null && !dbList.isEmpty()) {
                    for (UserInfo dbUserInfo : dbList) {
                        if (dbUserInfo == null) {
                            continue;
                        }
                        // Requiring state 0 pairs each stored row with at most one profile, so a
                        // duplicate uid in the response finds no free row and is written again.
                        if (dbUserInfo.getCompareState() == 0 && uid == dbUserInfo.getUid()) {
                            dbBaseVersion = dbUserInfo.getBaseVersion();
                            dbRemarkVersion = dbUserInfo.getRemarkVersion();
                            if (dbBaseVersion == netBaseVersion && dbRemarkVersion == netRemarkVersion) {
                                netUserInfo.setCompareState(2);
                                dbUserInfo.setCompareState(2);
                            } else {
                                netUserInfo.setCompareState(1);
                                dbUserInfo.setCompareState(1);
                            }
                            break;
                        }
                    }
                }
                if (netUserInfo.getCompareState() != 2) {//本地没有或版本不同
                    mFriendDBManager.update(netUserInfo, true);
                    changed = true;
                }
            }
            if (dbList != null && !dbList.isEmpty()) {
                //删除好友
                for (UserInfo dbUserInfo : dbList) {
                    if (dbUserInfo.getCompareState() == 0) {//没找到
                        mFriendDBManager.deleteByUid(dbUserInfo.getUid(), true);
                        changed = true;
                    }
                }
            }
            if (changed) {
                BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.friend.update");
            }
        }
    }

    /**
     * Reports whether this manager will accept the profile result for a seq.
     */
    public boolean containsKey(long seq) {
        return mSeqMap.containsKey(seq);
    }
}
