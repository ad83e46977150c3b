/*
 * Routes company push notes from the server, keyed by command number, to handlers that check the
 * result code and payload type and then mirror the change into the local company, member and robot
 * tables. Most handlers finish by sending a broadcast, or by starting a follow-up query through
 * DataManager or a user-info request for uids that have no local profile yet. A failed result or a
 * null payload goes to getCompanyResult, which passes only non-zero results on as a company-info
 * response carrying the note's seq. The database managers are singletons taken once in the
 * constructor, though some handlers call getInstance again directly.
 */
package com.veldevel.sanlink.manager.net;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.CompanyAddInfo;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyDeleteInfo;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;
import com.veldevel.net.CompanyServerNote;
import com.veldevel.net.CompanySwitchAdminNote;
import com.veldevel.net.CompanyUpdateInfo;
import com.veldevel.net.Member;
import com.veldevel.net.UpdateDeviceNote;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.db.ChatDBManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.manager.db.SessionDBManager;
import com.veldevel.sanlink.manager.db.UserInfoDBManager;
import com.veldevel.sanlink.util.CompanyUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyNoteManager {

    /**
     * Log tag used by every log line in this class.
     */
    private static final String TAG = "-->CompanyNoteManager";

    private Context mContext;
    private CompanyDBManager dbManager;
    private UserInfoDBManager mUserInfoDBManager;
    private MemberDBManager memberDBManager;
    private CompanyRobotDBManager companyRobotDBManager;

    /**
     * Caches the singleton database managers for this context; the handlers use these fields
     * instead of looking them up on each note.
     */
    public CompanyNoteManager(Context context) {
        mContext = context;
        dbManager = CompanyDBManager.getInstance(context);
        mUserInfoDBManager = UserInfoDBManager.getInstance(context);
        memberDBManager = MemberDBManager.getInstance(context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
    }

    /**
     * 141 and 142 share the department handler, and 145 and 146 share the robot/server handler
     * because one payload carries both lists. 158 and unknown commands are dropped with only the
     * log line above.
     */
    public void handleNoteRecv(int cmd, int result, Object object, long seq){
        Log.i(TAG, "company note:  cmd= " + cmd + " result= " + result + " object= " + object + " seq= " + seq);
        switch (cmd) {
            case 139://创建新公司
                getNewCompanyNote(result, object, seq);
                break;
            case 140://更新公司信息
                getModifyCompanyNote(result, object, seq);
                break;
            case 141:
            case 142://部门改变
                getDepartmentNote(result, object, seq);
                break;
            case 143://新增成员
                getAddMember(result, object, seq);
                break;
            case 144://更新成员
                getModifyMember(result, object, seq);
                break;
            case 145://新增机器人
            case 146://新增人脸服务器
                getAddRobotOrServer(result, object, seq);
                break;
            case 147://删除公司通知
                getCompanyDeleteNote(result, object, seq);
                break;
            case 156://修改小不点信息
                getCompanyRobotUpdate(result, object, seq);
                break;
            case 158://切换人脸服务器, 不处理
                break;
            case 180://切换所有员
                getCompanyAdminUpdate(result, object, seq);
                break;
            default:
                break;
        }
    }

    //切换所有员
    private void getCompanyAdminUpdate(int result, Object object, long seq) {
        // On success, the note's fields are not applied locally; the whole company list is
        // re-queried instead, and the incoming seq is reused for that query.
        if(result == 0 && object != null){
            if(object instanceof CompanySwitchAdminNote){
                CompanySwitchAdminNote note = (CompanySwitchAdminNote) object;
                DataManager.getInstance(mContext).queryCompany(seq);
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //切换人脸服务器
    private void getCompanyServerUpdate(int result, Object object, long seq) {
        // Replaces the member rows stored for this company with a single row for the new server,
        // storing the account in the title field. Negative ids or an empty name or account leave
        // the tables unchanged and send no broadcast.
        if(result == 0 && object != null){
            if(object instanceof CompanyServerNote){
                CompanyServerNote note = (CompanyServerNote) object;
                Log.i(TAG, "change server: " + note.getCompanyId() + " uid: " + note.getUid()
                + " name: " + note.getName() + " account: " + note.getAccount());
                if(note.getUid() < 0 || note.getCompanyId() < 0){
                    return;
                }
                if(TextUtils.isEmpty(note.getName()) || TextUtils.isEmpty(note.getAccount())){
                    return;
                }
                // Deletes every row returned for the company before the insert, so afterwards only
                // the new server row remains for that company id.
                List<DBMember> faceServers = memberDBManager.query(note.getCompanyId());
                if(faceServers != null){
                    for(DBMember dbm : faceServers){
                        memberDBManager.deleteByMemberId(dbm.getUid(), dbm.getCompanyId());
                    }
                }
                DBMember dbMember = new DBMember();
                dbMember.setCompanyId(note.getCompanyId());
                dbMember.setName(note.getName());
                dbMember.setTitle(note.getAccount());
                dbMember.setUid(note.getUid());
                memberDBManager.insert(dbMember);
                BroadcastManager.sendAction(mContext,
                        "com.qhcloud.dabao.company.delete_face_server");
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //更新小不点信息
    private void getCompanyRobotUpdate(int result, Object object, long seq) {
        if(result == 0 && object != null){
            if(object instanceof UpdateDeviceNote){
                UpdateDeviceNote note = (UpdateDeviceNote) object;
                Log.e(TAG, "companyid: " + note.getCompanyId() + " uid: " + note.getUid()
                + " name: " + note.getName() +
                        " type: " + note.getType() + " optid: " + note.getOpt_uid());
                // Only type 1 notes with positive company and robot ids and a non-empty name are
                // applied; anything else is ignored, with no broadcast and no failure response.
                if(note.getType() == 1 && note.getCompanyId() > 0 && note.getUid() > 0
                        && !TextUtils.isEmpty(note.getName())){
                    DBCompanyRobot companyRobot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(note.getCompanyId(), note.getUid());
                    // An unknown robot is not inserted here. Only a robot that is already stored
                    // gets its subtype, name and department updated and triggers the member-update
                    // broadcast.
                    if(companyRobot != null) {
                        companyRobot.setType(note.getSubType());
                        companyRobot.setName(note.getName());
                        companyRobot.setDepartId(note.getDept_id());
                        CompanyRobotDBManager.getInstance(mContext).update(companyRobot);

                        BroadcastManager.sendAction(mContext, "com.qhcloud.dabao.company.member.update");
                    }
                }

            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //新建公司通知
    private void getNewCompanyNote(int result, Object object, long seq) {
        if(result == 0 && object != null){
            if(object instanceof CompanyBaseInfo){
                CompanyBaseInfo info = (CompanyBaseInfo) object;
                // The payload is used only for its company id. The full base info is requested
                // with a fresh seq, so the reply is not tied to this note's seq.
                DataManager.getInstance(mContext).getCompanyBaseInfo(info.getCompanyId(), AndroidUtil.getSEQ());
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //更新公司信息
    private void getModifyCompanyNote(int result, Object object, long seq) {
        if (result == 0 && object != null) {// 更新公司基本信息
            if (object instanceof CompanyUpdateInfo) {
                CompanyUpdateInfo info = (CompanyUpdateInfo) object;
                DBCompanyInfo dbCompanyInfo = dbManager.queryByCompanyId(info.getCompanyId());
                // A company that is not stored locally is ignored, and no response is broadcast
                // for it. Otherwise name, size and logo are overwritten, and a success response
                // (result 0) is sent with the note's seq.
                if(dbCompanyInfo != null){
                    dbCompanyInfo.setName(info.getName());
                    dbCompanyInfo.setSize(info.getSize());
                    dbCompanyInfo.setLogoUrl(info.getLogoUrl());

                    long updateResult = dbManager.update(dbCompanyInfo);
                    Log.i(TAG, "update company result = " + updateResult);

                    BroadcastManager.getCompanyInfoResponse(mContext, result, seq);
                }

            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //新部门或修改部门
    private void getDepartmentNote(int result, Object object, long seq) {
        // A successful department note changes nothing locally; only failures reach
        // getCompanyResult.
        if(result == 0 && object != null){
            // successful department notes need no local handling
        } else {
            getCompanyResult(result, seq);
        }
    }

    //添加人
    private void getAddMember(int result, Object object, long seq) {
        if (result == 0 && object != null) {// 添加成员通知
            if (object instanceof List<?>) {
                // The generic cast is unchecked. If the list holds anything other than
                // CompanyMember, the loop fails with ClassCastException when it reads that
                // element.
                List<CompanyMember> companyMembers = (List<CompanyMember>) object;
                List<DBMember> members = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                for (CompanyMember companyMember : companyMembers) {
                    DBMember dbMember = new DBMember();
                    dbMember.setCompanyId(companyMember.getCompanyId());
                    dbMember.setDepartmentId(companyMember.getDepartmentId());
                    dbMember.setTitle(companyMember.getTitle());
                    dbMember.setPermission(companyMember.getPermission());
                    dbMember.setName(companyMember.getName());
                    dbMember.setUid(companyMember.getUid());
                    dbMember.setVersion(companyMember.getVersion());
                    dbMember.setStudentNo(companyMember.getStudentNo());
                    if (!members.contains(dbMember)) {
                        members.add(dbMember);
                    }

                    // 判断该用户是否已经存在
                    if (mUserInfoDBManager.queryByUid(companyMember.getUid()) == null) {
                        ids.add(companyMember.getUid());
                    }

                    memberDBManager.update(dbMember);
                }

                //查询用户信息
                getMemberInfoRequest(ids);

                // After the members are written, the company list is refreshed with a new seq
                // rather than the note's seq.
                DataManager.getInstance(mContext).queryCompany(AndroidUtil.getSEQ());

                Log.i(TAG, "add member...... ");
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //更改成员信息
    private void getModifyMember(int result, Object object, long seq) {
        if (result == 0 && object != null) {// 更新成员信息
            if (object instanceof CompanyMember) {
                CompanyMember companyMember = (CompanyMember) object;
                List<Integer> ids = new ArrayList<>(); //需要更新信息的用户Uid

                boolean isNeedRefreshCompany = false;

                // The stored row is read before it is overwritten, because the permission
                // comparison needs the old value.
                DBMember dbMember = memberDBManager.queryByMemberUId(companyMember.getCompanyId(), companyMember.getUid());
                // The company row is refreshed only when the current user's own permission
                // changes. Example: stored permission 1, note permission 2, uid equal to
                // Constant.UID, so the company's permission becomes 2 as well. With no stored row,
                // the flag stays false.
                if(dbMember != null && dbMember.getPermission() != companyMember.getPermission()){
                    if(companyMember.getUid() == Constant.UID) {
                        isNeedRefreshCompany = true;
                    }
                }

                // A member with no stored row still gets a fresh DBMember, and every field below
                // is filled from the note.
                if(dbMember == null){
                    dbMember = new DBMember();
                }

                dbMember.setCompanyId(companyMember.getCompanyId());
                dbMember.setDepartmentId(companyMember.getDepartmentId());
                dbMember.setTitle(companyMember.getTitle());
                dbMember.setPermission(companyMember.getPermission());
                dbMember.setName(companyMember.getName());
                dbMember.setUid(companyMember.getUid());
                dbMember.setVersion(companyMember.getVersion());
                dbMember.setStudentNo(companyMember.getStudentNo());

                // Same rule as for added members: a user-info request is sent only for a uid with
                // no local profile.
                if (mUserInfoDBManager.queryByUid(companyMember.getUid()) == null) {
                    ids.add(companyMember.getUid());
                }

                // updateResult is only logged.
                long updateResult = memberDBManager.update(dbMember);

                getMemberInfoRequest(ids);

                if (isNeedRefreshCompany) {
                    DBCompanyInfo companyInfo = dbManager.queryByCompanyId(companyMember.getCompanyId());
                    if (companyInfo != null) {
                        companyInfo.setPermission(companyMember.getPermission());
                        dbManager.update(companyInfo);
                    }
                }

                Log.i(TAG, "modify member result= " + updateResult);
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //添加机器人或人脸服务器
    private void getAddRobotOrServer(int result, Object object, long seq) {
        if (result == 0 && object != null) {
            if (object instanceof CompanyAddInfo) {
                CompanyAddInfo note = (CompanyAddInfo) object;
                // The payload carries both robots and face servers, and either list may be null or
                // empty. Null entries inside the lists are skipped.
                List<CompanyRobot> robots = note.getRobots();

                List<CompanyServer> servers = note.getServers();

                List<DBMember> faceServers = new ArrayList<>();

                List<Integer> ids = new ArrayList<>();

                if (robots != null && !robots.isEmpty()) {
                    for (CompanyRobot robot : robots) {
                        if(robot == null){
                            continue;
                        }
                        DBCompanyRobot companyRobot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(note.getCompanyId(), robot.getDevUid());
                        // A robot not yet stored is built from the note. A stored robot keeps its
                        // stored name, and only its type and department are overwritten below.
                        if(companyRobot == null) {
                            companyRobot = new DBCompanyRobot();
                            companyRobot.setType(robot.getType());
                            companyRobot.setName(robot.getName());
                            companyRobot.setCompanyId(note.getCompanyId());
                            companyRobot.setRobotUid(robot.getDevUid());
                            companyRobot.setDepartId(robot.getDepartId());
                        }
                        if(companyRobot != null) {
                            companyRobot.setType(robot.getType());
                            companyRobot.setDepartId(robot.getDepartId());
                            CompanyRobotDBManager.getInstance(mContext).update(companyRobot);
                        }

                        // Only robot uids are collected for the user-info request; face servers
                        // never add uids.
                        if (mUserInfoDBManager.queryByUid(robot.getDevUid()) == null) {
                            ids.add(robot.getDevUid());
                        }
                    }
                }

                if(servers != null && !servers.isEmpty()){
                    for(CompanyServer server : servers){
                        if(server == null){
                            continue;
                        }
                        // Each server is converted to a member row. contains uses DBMember
                        // equality to keep duplicates in one note from being written twice.
                        DBMember dbMember = CompanyUtil.serverCastMember(server, note.getCompanyId());
                        if(!faceServers.contains(dbMember)){
                            faceServers.add(dbMember);
                        }
                    }
                    for(DBMember faceServer : faceServers){
                        memberDBManager.update(faceServer);
                    }
                }

                Log.i(TAG, "update robot or server ......");

                getMemberInfoRequest(ids);
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    //通知删除公司
    private void getCompanyDeleteNote(int result, Object object, long seq) {
        if(result == 0 && object != null){
            if(object instanceof CompanyDeleteInfo){
                CompanyDeleteInfo note = (CompanyDeleteInfo) object;
                int companyId = note.getCompanyId();
                List<Member> members = note.getMembers();
                // Type 1 removes all robots of the company. Types 2 and 3 remove the listed
                // members, and any other type changes nothing. For types 2 and 3, the members list
                // must be non-null, because the loop reads it directly.
                switch (note.getType()) {
                    case 1://删设备
                        companyRobotDBManager.deleteRobotByCompanyId(companyId);
                        break;
                    case 2://主动退群成员
                    case 3://删群成员
                        for (Member companyMember : members) {
                            // The row is looked up by company, uid and department, so a listed
                            // member with no matching stored row is skipped.
                            DBMember dbMember = memberDBManager.queryByMemberUId(companyId, companyMember.getUid(), companyMember.getDepartId());
                            if (dbMember == null) {
                                continue;
                            }
                            // If the listed member is the current user and the matching row has
                            // department id 0, the whole company is dropped through sendNoteDelete
                            // instead of deleting one member row.
                            if (companyMember.getUid() == Constant.UID) {
                                if (dbMember.getDepartmentId() == 0)// 部门号为0
                                {
                                    sendNoteDelete(dbMember.getCompanyId());
                                    continue;
                                }
                            }
                            deleteMember(dbMember);
                        }
                        break;
                }
            }
        } else {
            getCompanyResult(result, seq);
        }
    }

    /**
     * Handles the case where the current user's company membership ends. A negative id or a
     * company that is not stored is ignored. Otherwise the company's robots are deleted,
     * DataManager.queryCompany is called with the company id, and a local broadcast carrying
     * company_id tells the UI.
     */
    private void sendNoteDelete(int companyId) {
        if (companyId < 0) {
            return;
        }
        DBCompanyInfo companyInfo = dbManager.queryByCompanyId(companyId);
        if (companyInfo == null) {
            return;
        }
        companyRobotDBManager.deleteRobotByCompanyId(companyId);

        DataManager.getInstance(mContext).queryCompany(companyId);
        Intent deleteIntent = new Intent("com.qhcloud.dabao.company.delete.note");
        deleteIntent.putExtra("company_id", companyId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(deleteIntent);//用于广播公司解散, 更新UI.
    }

    /**
     * Clears the member's session and single-chat rows (room id equal to the member uid, room type
     * 1, within this company) before the member row itself, then broadcasts a notice update. The
     * member row is matched on uid, department and company.
     */
    private void deleteMember(DBMember dbMember) {
        if (dbMember == null)
            return;
        int companyId = dbMember.getCompanyId();
        int memberUid = dbMember.getUid();
        // 删除最近回话通知信息
        SessionDBManager.getInstance(mContext).deleteByRoomId(memberUid,
                1, companyId);
        // 删除单聊天通知记录
        ChatDBManager.getInstance(mContext).deleteByRoomId(memberUid,
                1, companyId);
        // 删除成员记录
        MemberDBManager.getInstance(mContext).deleteByMemberId(dbMember.getUid(),
                dbMember.getDepartmentId(), dbMember.getCompanyId());

        BroadcastManager.sendAction(mContext, "com.qhcloud.qlink.notice.update");
    }

    /**
     * A null or empty list sends nothing. Otherwise all uids go out in one request with a fresh
     * seq.
     */
    private void getMemberInfoRequest(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        BroadcastManager.getUserInfoRequest(mContext, ids, AndroidUtil.getSEQ());
    }

    /**
     * Always logs, but only a non-zero result is broadcast. So result 0 with a null payload ends
     * here silently, with no response sent.
     */
    private void getCompanyResult(int result, long seq){
        Log.i(TAG, "getCompanyNoteResult,result=" + result + ",seq=" + seq);
        if(result != 0){
            BroadcastManager.getCompanyInfoResponse(mContext, result, seq);
        }
    }
}
