/*
 * Keeps the local company, department, robot and member tables in step with the server through a
 * chain of sequence-numbered requests. A company-list request goes out under a parent seq, and its
 * answer arrives through handleRecv. That answer deletes local companies and members the server no
 * longer lists. For each new or changed company it then sends chunked base-info requests and
 * member queries under fresh child seqs, which mSeqChildMap maps back to the parent. Base-info
 * answers rewrite company, department and robot rows, while member answers rewrite member rows and
 * then ask for missing user info by broadcast. Single-company callers share one in-flight request
 * per company through a CompanyPool, which getCompanyResult answers only when no child seq of the
 * parent is still mapped.
 */
package com.veldevel.sanlink.manager.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyInfo;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.Department;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryCompanyMember;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.HttpResponse;
import com.veldevel.sanlink.entity.ResponseListener;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.TextChat;
import com.veldevel.sanlink.entity.chat.ZhiyinChat;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.DepartDBManager;
import com.veldevel.sanlink.manager.db.FriendDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.manager.model.ZhiyinImp;
import com.veldevel.sanlink.manager.model.biz.IZhiyin;
import com.veldevel.sanlink.util.CompanyUtil;
import com.veldevel.sanlink.util.JsonUtil;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.reactivestreams.Subscription;

/**
 * Only the two public request entry points and sendVectorBroadcast are synchronized. handleRecv
 * and the response handlers read and change the same maps and singleId without locking, so calls
 * from different threads are not ordered against each other.
 */
public class CompanyNetManager {
    private static final String TAG = "-->CompanyNetManager";
    private NetApi mNetApi = NetApi.getInstance();
    private Context mContext;
    private JsonUtil jsonUtil;

    @SuppressLint("UseSparseArrays")
    private Map<Long, Map<Integer, DBCompanyInfo>> mCompanyMap = new HashMap<>();  //key ----查询的企业的seq    value --- 企业id + DBCompanyInfo
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> mSeqMap = new HashMap<>();   //key ---- 查询的企业的seq   value ---  单独查询的企业id
    @SuppressLint("UseSparseArrays")
    private Map<Long, Long> mSeqChildMap = new HashMap<>(); //key ---- 分散查询的企业的seq,   value --- 查询的企业的seq
    /**
     * Maps the child seq of each company-member query to the QueryCompanyMember chunk it sent, so
     * the answer knows which local member rows to replace.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, Object> mCompanyMemberMap = new HashMap<>();
    /**
     * Keyed by company id, not by seq. Each company has one CompanyPool that holds every caller
     * seq waiting on that company's single request.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Long, CompanyPool> mSeqSingleMap = new HashMap<>();
    /**
     * Company id of the latest single-company request, or -1 when none is pending.
     * sendVectorBroadcast sets it back to -1, and both getCompanyInfoResponse and getCompanyResult
     * branch on it.
     */
    private long singleId = -1;

    private CompanyDBManager companyDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    private MemberDBManager memberDBManager;
    private FriendDBManager friendDBManager;
    private UserInfoDBManager userInfoDBManager;
    private DepartDBManager departDBManager;
    private IZhiyin mIZhiyin;


    /**
     * All DB managers are shared instances fetched once here; only the Zhiyin model is created
     * anew for each manager.
     */
    public CompanyNetManager(Context context) {
        this.mContext = context;
        jsonUtil = JsonUtil.getInstance();
        companyDBManager = CompanyDBManager.getInstance(context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        memberDBManager = MemberDBManager.getInstance(mContext);
        friendDBManager = FriendDBManager.getInstance(mContext);
        userInfoDBManager = UserInfoDBManager.getInstance(mContext);
        departDBManager = DepartDBManager.getInstance(mContext);
        mIZhiyin = new ZhiyinImp(mContext);
    }

    /**
     * Routes server answers by business code, and codes other than 126, 125 and 130 are ignored.
     * Each handler checks the seq against its own map first, so answers to requests not made here
     * are dropped.
     */
    public void handleRecv(int bizCode, int result, final Object obj, final long seq) {
        //分类处理消息
        switch (bizCode) {
            case 126:
                //获取企业基本信息
                getCompanyBaseInfoResponse(result, obj, seq);
                break;
            case 125:
                //获取企业信息（所有群成员）
                getCompanyInfoResponse(result, obj, seq);
                break;
            case 130:
                getQueryCompanyMembeResponse(result, obj, seq);
                break;
        }
    }


    /**
     * 获取单个公司信息
     */
    public synchronized void getCompanyInfoByIdRequest(long companyId, long nowSeq) {
        Log.i(TAG, "getCompanyInfoByIdRequest...companyId: " + companyId + " seq: " + nowSeq);
        // A negative id fails at once under the caller's seq with -1, without sending a request or
        // creating a pool.
        if (companyId < 0) {
            getCompanyResult(-1, nowSeq);
            return;
        }

        // Set before the request so that getCompanyInfoRequest records this company id in mSeqMap
        // under the caller's seq.
        singleId = companyId;
        CompanyPool pool = mSeqSingleMap.get(companyId);
        // The first caller for a company sends the real request. Later callers with the same
        // company id are added to the pool and wait on that answer instead of sending their own.
        if (pool == null) {
            Log.i(TAG, "正在请求的公司信息： companyId: " + companyId + " seq: " + nowSeq);
            pool = new CompanyPool(companyId, nowSeq);
            mSeqSingleMap.put(companyId, pool);
            //请求企业信息 结构体信息是一样的
            getCompanyInfoRequest(nowSeq);
        } else {
            Log.i(TAG, "已经在请求的公司信息：\" + \" companyId: \" + companyId + \" seq: " + nowSeq);
            //将其他请求加上
            pool.add(companyId, nowSeq);
            //如果当前公司信息超时
            if (pool.isTimeout()) {
                Log.i(TAG, "请求的公司信息超时： companyId: " + companyId + " seq: " + nowSeq);
                pool.refreshTime();
                getCompanyInfoRequest(nowSeq);
            }
        }
    }

    /**
     * 获取单个公司的基本信息
     */
    public synchronized void getCompanyBaseInfo(long companyId, long nowSeq) {
        // Goes straight to the base-info step and skips the company list entirely.
        List<Integer> companyIds = new ArrayList<>();
        // The id is narrowed to int, and nowSeq is the parent seq a failure is reported under.
        companyIds.add((int) companyId);
        getCompanyBaseInfoRequest(companyIds, nowSeq);
    }


    /**
     * 获取单次公司信息
     */
    public void getCompanyInfoRequest(long nowSeq) {
        // Clearing first means only the company map of the latest list request is kept.
        mCompanyMap.clear();

        // Recorded before the request, so that an answer arriving at once is not dropped, and even
        // when queryCompany fails. getCompanyResult then removes the entry again.
        mSeqMap.put(nowSeq, singleId);
        // A non-zero send code is reported as the result for this seq, which also removes the
        // mSeqMap entry made just above.
        int retCode = mNetApi.queryCompany(nowSeq);
        if (retCode != 0) {
            getCompanyResult(retCode, nowSeq);
        }
    }

    /**
     * 处理回调 获取公司信息
     */
    private void getCompanyInfoResponse(int result, final Object obj, final long seq) {
        //其他请求的响应
        if (!mSeqMap.containsKey(seq)) {
            return;
        }
        List<CompanyInfo> companyInfos = null;
        // A non-list payload is handled like a failure and reported with the server result exactly
        // as given, which may be 0.
        if (obj instanceof List) {
            companyInfos = (List) obj;
        }
        if (result != 0 || companyInfos == null) {
            getCompanyResult(result, seq);
            return;
        }
        //检查企业是否需要删除
        checkCompanyChange(companyInfos);
        List<Integer> companyIds = new ArrayList<>();
        List<QueryCompanyMember> queryMembers = new ArrayList<>();
        List<DBCompanyInfo> companys = new ArrayList<>();
        for (CompanyInfo companyInfo : companyInfos) {
            if (companyInfo == null) {
                continue;
            }
            DBCompanyInfo dbCompanyInfo = companyDBManager.queryByCompanyId(companyInfo.getCompanyId());
            //检查公司成员是否变更
            checkMemberChange(companyInfo);
            if (dbCompanyInfo != null) {
                Log.i(TAG, "company id: " + companyInfo.getCompanyId() + " company version : " + companyInfo.getCompanyVersion()
                        + " old version: " + dbCompanyInfo.getVersion() + " member size: " + companyInfo.getMembers().size());
                // A stored company is refetched when its version differs from the server's or its
                // name is empty. For example, stored version 3 against server version 4 queues it,
                // while equal versions with a name set skip it.
                if (dbCompanyInfo.getVersion() != companyInfo.getCompanyVersion() || TextUtils.isEmpty(dbCompanyInfo.getName())) {
                    companyIds.add(companyInfo.getCompanyId());
                    cutQueryCompanyMember(companyInfo.getCompanyId(), companyInfo.getMembers(), queryMembers, companyInfo.getCompanyId());
                    dbCompanyInfo.setVersion(companyInfo.getCompanyVersion());
                    companys.add(dbCompanyInfo);
                }
            } else {
                // A company with no stored row is always queued. Its new DBCompanyInfo holds only
                // id, status, owner and version, and goes into the in-memory map rather than the
                // database.
                companyIds.add(companyInfo.getCompanyId());
                cutQueryCompanyMember(companyInfo.getCompanyId(), companyInfo.getMembers(), queryMembers, companyInfo.getCompanyId());
                dbCompanyInfo = new DBCompanyInfo();
                dbCompanyInfo.setCompanyId(companyInfo.getCompanyId());
                dbCompanyInfo.setYuyiStatus(companyInfo.getStatus());
                dbCompanyInfo.setOwnerId(Constant.UID);
                dbCompanyInfo.setVersion(companyInfo.getCompanyVersion());
                companys.add(dbCompanyInfo);
            }
        }
        Log.i(TAG, "compay list size : " + (companyIds != null ? companyIds.size() : 0) + "member list size: " + (queryMembers != null ? queryMembers.size() : 0));
        // With nothing to refetch, a single-company request is closed through getCompanyResult
        // with -1. A full list request is instead answered directly with the server result.
        if (companyIds.isEmpty()) {
            if (singleId != -1) {
                getCompanyResult(-1, seq);
            } else {
                BroadcastManager.getCompanyInfoResponse(mContext, result, seq);
            }
            return;
        }
        Map<Integer, DBCompanyInfo> companyMap = new HashMap<>();
        for (DBCompanyInfo company : companys) {
            companyMap.put(company.getCompanyId(), company);
        }
        mCompanyMap.put(seq, companyMap);
        //获取多次公司信息
        cutCompanyInfoRequest(companyIds, seq);
        if (!companyIds.isEmpty()) {
            for (QueryCompanyMember queryCompanyMember : queryMembers) {
                queryCompanyMemberRequest(queryCompanyMember, seq);
            }
        }
    }


    /**
     * 组建请求公司id
     */
    private void cutCompanyInfoRequest(List<Integer> companyIds, Long seq) {
        // Splits the list recursively into chunks of at most REQUEST_MAX_LIST_COUNT ids, so
        // 2×limit+1 ids become three requests of limit, limit and 1. The chunks are subList views
        // of the caller's list, which getCompanyBaseInfoRequest copies before sending.
        if (companyIds == null || companyIds.isEmpty()) {
            return;
        }
        if (companyIds.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            List<Integer> children = companyIds.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
            List<Integer> rest = companyIds.subList(Constant.REQUEST_MAX_LIST_COUNT, companyIds.size());
            getCompanyBaseInfoRequest(children, seq);
            cutCompanyInfoRequest(rest, seq);
        } else {
            getCompanyBaseInfoRequest(companyIds, seq);
        }
    }

    /**
     * 去请求单个公司的成员
     */
    public void cutQueryCompanyMember(int companyId, ArrayList<Integer> memberIds, List<QueryCompanyMember> queryMembers, long companId) {
        // Uses the same chunking as cutCompanyInfoRequest, but copies each split-off chunk into a
        // new list. Only the final chunk is broadcast as a user-info request, under the id passed
        // as companId; when no split happens, that chunk is the caller's own list.
        if (memberIds.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            ArrayList<Integer> arrayList = new ArrayList<>();
            arrayList.addAll(memberIds.subList(0, Constant.REQUEST_MAX_LIST_COUNT));
            QueryCompanyMember queryCompanyMember = new QueryCompanyMember();
            queryCompanyMember.setCompanyId(companyId);
            queryCompanyMember.setMembers(arrayList);
            queryMembers.add(queryCompanyMember);
            arrayList = new ArrayList<>();
            arrayList.addAll(memberIds.subList(Constant.REQUEST_MAX_LIST_COUNT, memberIds.size()));
            cutQueryCompanyMember(companyId, arrayList, queryMembers, companId);
        } else {
            QueryCompanyMember queryCompanyMember = new QueryCompanyMember();
            queryCompanyMember.setCompanyId(companyId);
            queryCompanyMember.setMembers(memberIds);
            BroadcastManager.getUserInfoRequest(mContext, memberIds, companId);
            queryMembers.add(queryCompanyMember);
        }
    }

    /**
     * 数据库中不在返回list中的公司，则进行数据库删除
     */
    private void checkCompanyChange(List<CompanyInfo> list) {
        // Skips null entries. An empty list from the server deletes every stored company, while a
        // null result from the local query deletes nothing.
        List<Integer> companyIds = new ArrayList<>();
        List<DBCompanyInfo> companyInfos = companyDBManager.query();
        for (CompanyInfo com : list) {
            if (com == null) {
                continue;
            }
            companyIds.add(com.getCompanyId());
        }
        if (companyInfos == null) {
            return;
        }
        for (DBCompanyInfo dbCompanyInfo : companyInfos) {
            if (!companyIds.contains(dbCompanyInfo.getCompanyId())) {
                //删除
                companyDBManager.deleteByCompanyId(dbCompanyInfo.getCompanyId());
            }
        }
    }

    /**
     * Deletes each stored member of this company whose uid is missing from the server's member
     * list. Members the server lists but the database lacks are left for the member query to add.
     */
    private void checkMemberChange(CompanyInfo companyInfo) {
        List<Integer> members = companyInfo.getMembers();
        List<DBMember> dbMembers = memberDBManager.query(companyInfo.getCompanyId());
        if (dbMembers == null) {
            return;
        }
        for (DBMember dbMember : dbMembers) {
            if (!members.contains(dbMember.getUid())) {
                deleteMember(dbMember);
            }
        }
    }

    private void deleteMember(DBMember member) {
        if (member == null) {
            return;
        }
        // Session and chat rows are deleted by passing the member's uid as the room id, together
        // with 1 and the company id, before the member row itself goes. One notice-update
        // broadcast is sent for each deleted member.
        int uid = member.getUid();
        SessionDBManager.getInstance(mContext).deleteByRoomId(uid, 1, member.getCompanyId());
        ChatDBManager.getInstance(mContext).deleteByRoomId(uid, 1, member.getCompanyId());
        memberDBManager.deleteByMemberId(member.getUid(), member.getDepartmentId(), member.getCompanyId());
        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
    }


    /**
     * 多次请求公司信息
     */
    private void getCompanyBaseInfoRequest(List<Integer> companyIds, Long nowSeq) {
        // Each chunk gets a fresh child seq, mapped to the parent only when the send succeeds. A
        // failed send instead reports its code under the parent seq, which is skipped while other
        // children of that parent are still mapped.
        long seq = AndroidUtil.getSEQ();
        int ret = mNetApi.queryCompanyInfo(new ArrayList<Integer>(companyIds), seq);
        if (ret == 0) {
            mSeqChildMap.put(seq, nowSeq);
        } else {
            getCompanyResult(ret, nowSeq);
        }
    }

    private void getCompanyResult(int result, long seq) {
        Log.i(TAG, "getCompanyResult,result=" + result + ",seq=" + seq);
        //当前的公司是否在请求中...
        if (mSeqChildMap.containsValue(seq)) {
            return;
        }
        // True when sendVectorBroadcast below answers the pooled callers.
        boolean pooled = singleId > 0 && mSeqSingleMap.get(mSeqMap.get(seq)) != null;
        //是否单独请求
        if (singleId > 0) {
            sendVectorBroadcast(result, seq);
        }

        // The pool and mSeqMap entries are removed only after sendVectorBroadcast, because it
        // needs mSeqMap to find the pool.
        if (mSeqSingleMap.containsKey(mSeqMap.get(seq))) {
            mSeqSingleMap.remove(mSeqMap.get(seq));
        }
        if (mSeqMap.containsKey(seq)) {
            mSeqMap.remove(seq);
        }
        // Callers already answered by sendVectorBroadcast are not answered here again.
        if (result != 0 && singleId < 0 && !pooled) {
            // Only failures reach this broadcast; a zero result is reported only to pooled
            // callers. A singleId of 0 passes neither singleId test, so nothing is broadcast for
            // it.
            BroadcastManager.getCompanyInfoResponse(mContext, result, seq);
        }
    }

    /**
     * mSeqMap turns the parent seq into the company id, which keys both the pool and the pool's
     * own seq list. The seqs are copied into a set, so a caller added twice is answered once, and
     * then the company is removed from the pool. singleId is reset even when no pool is found.
     */
    private synchronized void sendVectorBroadcast(int result, long seq) {
        Set<Long> mSet = new HashSet<>();
        CompanyPool pool = mSeqSingleMap.get(mSeqMap.get(seq));
        if (pool != null) {
            Map<Long, Vector<Long>> map = pool.getMap();
            if (map == null) {
                return;
            }
            Vector<Long> companySeq = map.get(mSeqMap.get(seq));
            Enumeration<Long> keys = companySeq.elements();
            while (keys.hasMoreElements()) {
                mSet.add(keys.nextElement());
            }
            for (long myseq : mSet) {
                BroadcastManager.getCompanyInfoResponse(mContext, result, myseq);
                Log.i(TAG, "发送一起请求的公司信息响应，seq: " + myseq + " result: " + result);
            }
            pool.remove(mSeqMap.get(seq).longValue());
        }
        singleId = -1;
    }

    private void getCompanyBaseInfoResponse(int result, final Object obj, final long seq) {
        // Only child seqs of base-info requests are handled. The parent's pool and mSeqMap entry
        // are dropped together with this child, so the next caller for that company starts a new
        // request.
        if (!mSeqChildMap.containsKey(seq)) {
            return;
        }
        mSeqSingleMap.remove(mSeqMap.get(mSeqChildMap.get(seq)));
        mSeqMap.remove(mSeqChildMap.get(seq));
        mSeqChildMap.remove(seq);
        Log.i(TAG, "删除在请求的公司信息： companyId: " + mSeqChildMap.get(seq) + " seq: " + seq);
        List<CompanyBaseInfo> companyBaseInfos = null;
        // The result code is not consulted: any list payload is written. A non-list payload ends
        // the handler after the bookkeeping above, with no DB change or broadcast.
        if (obj instanceof List) {
            companyBaseInfos = (List) obj;
        }
        //数据为空
        if (companyBaseInfos == null) {
            return;
        }
        DBCompanyInfo dbCompanyInfo;
        DBCompanyRobot dbCompanyRobot;
        List<Integer> uids = new ArrayList<>();
        for (int i = 0; i < companyBaseInfos.size(); i++) {
            CompanyBaseInfo companyBaseInfo = companyBaseInfos.get(i);
            long companyId = companyBaseInfo.getCompanyId();
            // Also drops any pool keyed by each answered company's own id.
            mSeqSingleMap.remove(companyId);
            // Each company row is rebuilt from base info alone and handed to update.
            dbCompanyInfo = new DBCompanyInfo();
            dbCompanyInfo.setYuyiStatus(companyBaseInfo.getYuyiStatus());
            dbCompanyInfo.setYuyiType(companyBaseInfo.getYuyiType());
            dbCompanyInfo.setType(companyBaseInfo.getCompanyType());
            dbCompanyInfo.setSize(companyBaseInfo.getSize());
            dbCompanyInfo.setPermission(companyBaseInfo.getPermission());
            dbCompanyInfo.setName(companyBaseInfo.getName());
            dbCompanyInfo.setLogoUrl(companyBaseInfo.getLogoUrl());
            dbCompanyInfo.setCompanyId(companyBaseInfo.getCompanyId());
            companyDBManager.update(dbCompanyInfo);
            //更新本地部门
            updateDepart(companyBaseInfo.getDepartments(), companyBaseInfo.getCompanyId());
            List<CompanyRobot> robots = companyBaseInfo.getRobots();
            if (robots != null) {
                for (CompanyRobot robot : robots) {
                    //更新到数据库
                    dbCompanyRobot = new DBCompanyRobot();
                    dbCompanyRobot.setRobotUid(robot.getDevUid());
                    dbCompanyRobot.setName(robot.getName());
                    dbCompanyRobot.setType(robot.getType());
                    dbCompanyRobot.setCompanyId(companyBaseInfo.getCompanyId());
                    dbCompanyRobot.setVersion(robot.getVersion());
                    dbCompanyRobot.setDepartId(robot.getDepartId());
                    companyRobotDBManager.update(dbCompanyRobot);
                    //知音请求
                    if (MatchUtil.isChildEducation(dbCompanyRobot.getType())) {
                        if (mIZhiyin.queryChatByContent(-3, 6, "幼教版本") == null) {
                            TextChat textChat = mIZhiyin.getTextChat(-3, 6, "幼教版本", true);
                            if (textChat != null) {
                                zhiyinRequest(textChat, "");
                            }
                        }
                    } else if (MatchUtil.isService(dbCompanyRobot.getType())) {
                        if (mIZhiyin.queryChatByContent(-3, 6, "服务版本") == null) {
                            TextChat textChat = mIZhiyin.getTextChat(-3, 6, "服务版本", true);
                            if (textChat != null) {
                                zhiyinRequest(textChat, "");
                            }
                        }
                    } else if (MatchUtil.isMedical(dbCompanyRobot.getType())) {
                        if (mIZhiyin.queryChatByContent(-3, 6, "健康版本") == null) {
                            TextChat textChat = mIZhiyin.getTextChat(-3, 6, "健康版本", true);
                            if (textChat != null) {
                                zhiyinRequest(textChat, "");
                            }
                        }
                    } else if (MatchUtil.isReception(dbCompanyRobot.getType())) {
                        if (mIZhiyin.queryChatByContent(-3, 6, "前台版本") == null) {
                            TextChat textChat = mIZhiyin.getTextChat(-3, 6, "前台版本", true);
                            if (textChat != null) {
                                zhiyinRequest(textChat, "");
                            }
                        }
                    }
                    // Robot uids from every company in this answer are gathered for a single
                    // user-info pass after the loop.
                    uids.add(dbCompanyRobot.getRobotUid());
                }

                //删除多余的机器人
                List<DBCompanyRobot> dbCompanyRobotList = companyRobotDBManager.queryByCompanyId(companyBaseInfo.getCompanyId());
                if (dbCompanyRobotList != null) {
                    for (DBCompanyRobot dbRobot : dbCompanyRobotList) {
                        boolean isContains = false;
                        for (CompanyRobot robot : robots) {
                            if (robot.getDevUid() == dbRobot.getRobotUid()) {
                                isContains = true;
                            }
                        }
                        if (!isContains) {
                            companyRobotDBManager.deleteByRobotId(dbRobot.getCompanyId(), dbRobot.getRobotUid());
                        }
                    }
                }
            }


            // A null or empty robot list clears all stored robots of the company.
            if (robots == null || robots.isEmpty()) {
                companyRobotDBManager.deleteRobotByCompanyId(dbCompanyInfo.getCompanyId());
            }
            //请求公司成员
            mNetApi.queryGroupMembers(dbCompanyInfo.getCompanyId(), seq);

        }
        // Sent once per answer, after all companies are written. When no robot uids were gathered,
        // cutMemberInfoRequest broadcasts a friends response with 0 instead.
        BroadcastManager.sendAction(mContext, "com.veldevel.life.company.info");
        cutMemberInfoRequest(uids);
        mCompanyMap.clear();
    }

    /**
     * 更新本地部门
     */
    private void updateDepart(ArrayList<Department> departments, int companyId) {
        // Departments are replaced, not merged: the company's rows are deleted first, so a null or
        // empty list leaves it with no departments.
        departDBManager.deleteByCompanyId(companyId);
        if (departments == null || departments.size() == 0) {
            return;
        }
        DBDepart dbDepart;
        for (Department department : departments) {
            dbDepart = new DBDepart();
            dbDepart.setDepartId(department.getId());
            dbDepart.setName(department.getName());
            dbDepart.setDesc(department.getDesc());
            dbDepart.setAdminUid(department.getAdminUid());
            dbDepart.setCompanyId(companyId);
            dbDepart.setSize(department.getSize());
            // The parent department id is derived from the department's own id by CompanyUtil.
            dbDepart.setSourceDepartId(CompanyUtil.getUpDepartment(department.getId()));
            departDBManager.update(dbDepart);
        }
    }

    /**
     * 知音请求
     */
    public void zhiyinRequest(final TextChat textChat, final String title) {
        // The listener stores the chat only when the answer passes the classification check and no
        // chat with the same text yet exists in room -3, type 6. The second check stops a
        // duplicate when the same label is asked again before the first answer arrives.
        ResponseListener<HttpResponse<List<ZhiyinResult>>> mListener;
        mListener = new ResponseListener<HttpResponse<List<ZhiyinResult>>>() {

            @Override
            public void onSuccess(HttpResponse<List<ZhiyinResult>> response) {
                List<ZhiyinResult> list = response.getData();
                // 只看最后一条结果的分类
                boolean flag = false;
                // A failed result or an empty list leaves flag false, so nothing is stored.
                // Otherwise only the last entry's classification decides: entries classified 2
                // then 1 pass, while 1 then 2 do not.
                if (list != null && !list.isEmpty() && response.getResult() == 0) {
                    for (ZhiyinResult result : list) {
                        flag = result.getClassification() != 2;
                    }
                }
                if (!flag) {
                    return;
                }
                if (mIZhiyin.queryChatByContent(-3, 6, textChat.getText()) != null) {
                    return;
                }
                // The id returned by update is kept only when positive. State 2 is then written on
                // a background thread, and the results are shown.
                long id = mIZhiyin.update(textChat);
                if (id > 0L) {
                    textChat.setId(id);
                }
                Log.i(TAG, "onSuccess");
                if (textChat != null) {
                    updateState(textChat, 2);
                }
                sendSuccess(response, title, textChat);
            }

            @Override
            public void onFailed(Throwable e) {
                // Failures are only logged, and the text chat is not stored.
                Log.i(TAG, "onFailed");
            }

        };
        mIZhiyin.zhiyinRequest(textChat, mListener);
    }

    /**
     * 请求成功，更新知音
     */
    public void sendSuccess(HttpResponse<List<ZhiyinResult>> response, String title, TextChat textChat) {
        // Null responses and non-zero results are dropped without storing anything.
        if (response == null) {
            return;
        }
        if (response.getResult() != 0) {
            return;
        }
        showZhiyin(response.getData(), title, textChat);
    }

    /**
     * 知音结果插入聊天，发送广播
     */
    private void showZhiyin(final List<ZhiyinResult> list, final String title, final TextChat textChat) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Room id and type are taken from the text chat, so the result chat lands in the same
        // room.
        final int roomId = textChat.getRoomId();
        final int roomType = textChat.getRoomType();
        // The result chat is built and stored on a new thread, and the chat-update broadcast
        // follows on the main thread. If getZhiyinChat returns null, RxJava rejects the null from
        // map: the error handler prints the stack trace and no broadcast is sent.
        Flowable.just(1)
                .map(new Function<Integer, ZhiyinChat>() {
                    @Override
                    public ZhiyinChat apply(Integer integer) throws Exception {
                        ZhiyinChat zhiyinChat = mIZhiyin.getZhiyinChat(roomId, roomType, list, title, false);
                        if (zhiyinChat != null) {
                            long id = mIZhiyin.update(zhiyinChat);
                            zhiyinChat.setId(id);
                        }
                        return zhiyinChat;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZhiyinChat>() {
                    @Override
                    public void accept(ZhiyinChat zhiyinChat) throws Exception {
                        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.chat.update");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ThrowableExtension.printStackTrace(throwable);
                    }
                });
    }

    /**
     * 知音聊天状体更新
     */
    public void updateState(final TextChat textChat, final int state) {
        if (textChat == null) {
            return;
        }
        // subscribeOn moves the subscription, and so the doOnSubscribe callback, onto a new
        // thread, so the state is set and saved after this method returns. The completion action
        // does nothing.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription aVoid) throws Exception {
                textChat.setState(state);
                mIZhiyin.update(textChat);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                }).subscribe();
    }


    /**
     * A failed send records nothing and reports nothing, so this chunk never holds back the
     * parent's report.
     */
    private void queryCompanyMemberRequest(QueryCompanyMember queryCompanyMember, Long companySeq) {
        if (queryCompanyMember == null) {
            return;
        }
        long seq = AndroidUtil.getSEQ();
        int ret = mNetApi.queryCompanyMembers(queryCompanyMember, seq);
        if (ret == 0) {
            mSeqChildMap.put(seq, companySeq);
            mCompanyMemberMap.put(seq, queryCompanyMember);
        }
    }


    /**
     * mCompanyMemberMap and singleId are left as they are. Any other answer arriving afterwards is
     * ignored, because its seq is no longer mapped.
     */
    public void reset() {
        mCompanyMap.clear();
        mSeqChildMap.clear();
        mSeqSingleMap.clear();
        mSeqMap.clear();
    }

    /**
     * 获取企业成员
     */
    private void getQueryCompanyMembeResponse(int result, final Object obj, final long seq) {
        // The chunk is looked up before the child-seq check, so its entry is released even for
        // answers that no longer map to a parent.
        Object object = mCompanyMemberMap.get(seq);
        // The members of this chunk are deleted locally only for a successful, non-empty
        // response, whose rows are written back below.
        if (object instanceof QueryCompanyMember) {
            QueryCompanyMember queryCompanyMember = (QueryCompanyMember) object;
            if (result == 0 && obj instanceof List && !((List) obj).isEmpty()) {
                for (int uid : queryCompanyMember.getMembers()) {
                    memberDBManager.deleteByMemberId(uid, queryCompanyMember.getCompanyId());
                }
            }
            mCompanyMemberMap.remove(seq);
        }

        if (!mSeqChildMap.containsKey(seq)) {
            return;
        }
        List<CompanyMember> companyMembers = null;

        if (obj instanceof List) {
            companyMembers = (List) obj;
        }
        if (result != 0 || companyMembers == null || companyMembers.isEmpty()) {
            // mSeqChildMap.remove returns the parent seq and drops the child before
            // getCompanyResult looks for pending children, so this chunk no longer holds the
            // report back.
            getCompanyResult(result, mSeqChildMap.remove(seq));
            return;
        }
        // A successful chunk is removed without calling getCompanyResult.
        mSeqChildMap.remove(seq);

        DBMember dbMember;
        List<Integer> uids = new ArrayList<>();
        for (CompanyMember companyMember : companyMembers) {
            dbMember = new DBMember();
            dbMember.setUid(companyMember.getUid());
            dbMember.setCompanyId(companyMember.getCompanyId());
            dbMember.setDepartmentId(companyMember.getDepartmentId());
            dbMember.setName(companyMember.getName());
            dbMember.setTitle(companyMember.getTitle());
            dbMember.setPermission(companyMember.getPermission());
            dbMember.setVersion(companyMember.getVersion());
            dbMember.setStudentNo(companyMember.getStudentNo());
            memberDBManager.update(dbMember);
            // Only members without a stored user-info row are queued for a user-info request.
            if (userInfoDBManager.queryByUid(companyMember.getUid()) == null) {
                uids.add(companyMember.getUid());
            }
        }
        cutMemberInfoRequest(uids);

    }

    private void cutMemberInfoRequest(List<Integer> uids) {
        // An empty list broadcasts a friends response with result 0 and seq 0 instead of a
        // request. Recursion never reaches this case, because the rest of a split list is never
        // empty.
        if (uids == null || uids.isEmpty()) {
            BroadcastManager.getFriendsResponse(mContext, 0, 0L);
            return;
        }
        if (uids.size() > Constant.REQUEST_MAX_LIST_COUNT) {
            List<Integer> children = uids.subList(0, Constant.REQUEST_MAX_LIST_COUNT);
            List<Integer> rest = uids.subList(Constant.REQUEST_MAX_LIST_COUNT, uids.size());
            getMemberInfoRequest(children);
            cutMemberInfoRequest(rest);
        } else {
            getMemberInfoRequest(uids);
        }
    }

    private void getMemberInfoRequest(List<Integer> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        // Each chunk is broadcast under its own fresh seq.
        BroadcastManager.getUserInfoRequest(mContext, uids, AndroidUtil.getSEQ());
    }
}
