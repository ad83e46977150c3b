/*
 * Validates the form and sends one of three network requests: add a student, modify a member, or
 * modify a robot device. Each request gets a sequence number from getSeq, and NetApi returns an
 * error id at once; the actual result arrives later through the activity's broadcast receiver into
 * one of the handle methods. Adding takes two steps: handResponse asks for the new member's
 * details, and handMemberResponse stores them and finishes. The mMember field, loaded by initData
 * in member edit mode, is shared by the check in onSave, the modify request and
 * handModifyResponse.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.veldevel.net.AddStudent;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.net.QueryCompanyMember;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.DataManager;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;

import java.util.ArrayList;
import java.util.List;

public class AddStudentPresenter extends BasePresenter {

    private IAddStudentView iAddStudentView;
    private MemberDBManager memberDBManager;

    public AddStudentPresenter(Context context, IAddStudentView iAddStudentView) {
        super(context);
        this.iAddStudentView = iAddStudentView;
        memberDBManager = MemberDBManager.getInstance(context);
        // Runs in the constructor, so the view's uid, robot flag and fields must already be usable
        // when the presenter is created.
        initData();
    }

    //保存
    public void onSave() {
        String name = iAddStudentView.getName();
        String studentNo = iAddStudentView.getStudentNo();
        // The name is checked after trim, so a name of only spaces is rejected.
        if (TextUtils.isEmpty(name.trim())) {
            showMsgDialog(mContext.getString(R.string.baby_school_classes_student_name_tip));
            return;
        }
        // The student number may be blank for robots and for a loaded member whose permission is
        // not 5; for example, editing a member with permission 3 allows an empty number, while
        // adding (mMember null) requires one.
        if (TextUtils.isEmpty(studentNo.trim()) && !iAddStudentView.isRobot() && (mMember==null||mMember.getPermission()==5)) {
            showMsgDialog(mContext.getString(R.string.baby_school_classes_student_no_tip));
            return;
        }
        long seq = -1;
        int uid = iAddStudentView.getUid();
        int errId;

        // Loading is shown before sending and hidden here only when NetApi returns an error;
        // otherwise the response handler hides it.
        iAddStudentView.showLoadding();
        if (uid > 0) {//修改 孩子信息或者机器人
            if(iAddStudentView.isRobot()){//修改机器人
                CompanyDevice companyDevice = new CompanyDevice();
                companyDevice.setName(iAddStudentView.getName());
                companyDevice.setUid(uid);
                companyDevice.setDepartId(iAddStudentView.getDepartId());
                companyDevice.setCompanyId(iAddStudentView.getCompanyId());
                companyDevice.setType(1);
                DBCompanyRobot device =  CompanyRobotDBManager.getInstance(mContext).queryByRobotId(iAddStudentView.getCompanyId(),uid);
                // The robot's subtype is copied from its local record when one exists; otherwise
                // it is left unset.
                if(device != null)
                companyDevice.setSubType(device.getType());
                seq = getSeq(companyDevice);
                errId = NetApi.getInstance().modifyCompanyDevice(companyDevice, seq);
            }else{//修改孩子
                ModifyCompanyMember modifyCompanyMember = new ModifyCompanyMember();
                modifyCompanyMember.setStudentId(studentNo);
                modifyCompanyMember.setCompanyId(iAddStudentView.getCompanyId());
                modifyCompanyMember.setDepartmentId(iAddStudentView.getDepartId());
                modifyCompanyMember.setMemberId(uid);
                modifyCompanyMember.setName(name);
                // Source and target department are both the current department, so the member
                // stays in the same department.
                modifyCompanyMember.setSrcDeptId(iAddStudentView.getDepartId());
                if(mMember!=null){
                    modifyCompanyMember.setPermission(mMember.getPermission());
                }
                seq = getSeq(modifyCompanyMember);
                errId = NetApi.getInstance().modifyCompanyMember(modifyCompanyMember, seq);
            }

        } else {//添加孩子
            AddStudent addStudent = new AddStudent();
            addStudent.setCompanyId(iAddStudentView.getCompanyId());
            addStudent.setName(iAddStudentView.getName());
            addStudent.setStudentId(iAddStudentView.getStudentNo());
            addStudent.setDeptId(iAddStudentView.getDepartId());
            // The request's uid comes from Constant.UID rather than from the view, whose uid is 0
            // in add mode.
            addStudent.setUid(Constant.UID);
            seq = getSeq(addStudent);
            errId = NetApi.getInstance().addStudent(addStudent, seq);
        }

        // An errId of 0 means the request was sent and the result will come back as a broadcast;
        // any other value is reported now.
        if (errId != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, errId));
            iAddStudentView.hideLoadding();
        }
    }

    //添加孩子返回
    public void handResponse(JniResponse response) {
        int errId = response.getResult();

        // On success loading is shown again and stays up while the company is queried again and
        // the new member's details are fetched.
        if (errId == 0) {
            iAddStudentView.showLoadding();
            DataManager.getInstance(mContext).queryCompany(getSeq());

            //查询新成员信息
            QueryCompanyMember queryCompanyMember = new QueryCompanyMember();
            queryCompanyMember.setCompanyId(iAddStudentView.getCompanyId());
            ArrayList<Integer> list = new ArrayList<Integer>();
            // The response object is cast to Integer and used as the new member's id; the query
            // result returns as action 130 to handMemberResponse.
            list.add((Integer) response.getObj());
            queryCompanyMember.setMembers(list);
            NetApi.getInstance().queryCompanyMembers(queryCompanyMember, getSeq(queryCompanyMember));
        } else {
            showMsgDialog(ErrorMsgManager.getString(mContext, errId));
            iAddStudentView.hideLoadding();
        }
    }

    /**
     * Null in add mode, in robot mode and when no local record matches the uid.
     */
    private DBMember mMember;

    /**
     * 初始化基本信息
     */
    public void initData() {
        int uid = iAddStudentView.getUid();
        //添加时不作处理
        if (uid <= 0) return;
        //机器人
        if (iAddStudentView.isRobot()) {
            DBCompanyRobot companyRobot = CompanyRobotDBManager.getInstance(mContext).queryByRobotId(iAddStudentView.getCompanyId(),uid);
            if(companyRobot!=null){
                String robotName = companyRobot.getName();
                iAddStudentView.setName(robotName);
                // The student bar is hidden for robots, matching onSave, which does not require a
                // number for them.
                iAddStudentView.getStudentBar().setVisibility(View.GONE);
            }
            // 孩子
        } else {
            mMember = MemberDBManager.getInstance(mContext).queryByMemberUId(iAddStudentView.getCompanyId(), uid, iAddStudentView.getDepartId());
            if (mMember != null) {
                String memberName = mMember.getName();
                String studentNo = mMember.getStudentNo();
                iAddStudentView.setName(memberName);
                iAddStudentView.setStudentNo(studentNo);
                // The student bar shows only for permission 5, the same case in which onSave
                // requires a student number.
                iAddStudentView.getStudentBar().setVisibility(mMember.getPermission()  == 5 ? View.VISIBLE:View.GONE);
            }
        }
    }



    //查询成员详情返回
    public void handMemberResponse(JniResponse response) {
        iAddStudentView.hideLoadding();
        //异常
        int errId = response.getResult();
        if (errId != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, errId));
            return;
        }

        // If getObject finds nothing for the response's seq, the response is ignored; otherwise
        // the entry is removed with removeKey, so a later response with the same seq finds
        // nothing.
        if (getObject(response.getSeq()) == null) {
            return;
        }

        removeKey(response.getSeq());//删除该 seq 的记录

        //成员详情
        Object obj = response.getObj();
        List<CompanyMember> members = obj instanceof List ? (List<CompanyMember>) obj : null;
        DBMember member;
        // Each returned member is written to the local database and followed by a company-info
        // broadcast and onSuccess; for the single id queried in handResponse that is one pass.
        for (CompanyMember m : members) {
            member = new DBMember();
            member.setUid(m.getUid());
            member.setCompanyId(m.getCompanyId());
            member.setDepartmentId(m.getDepartmentId());
            member.setName(m.getName());
            member.setTitle(m.getTitle());
            member.setPermission(m.getPermission());
            member.setVersion(m.getVersion());
            member.setStudentNo(m.getStudentNo());
            memberDBManager.update(member);

            BroadcastManager.getCompanyInfoResponse(mContext, 0, getSeq());
            iAddStudentView.onSuccess();//调用的是 onactivity里的success
        }


    }


    //修改成员返回
    public void handModifyResponse(JniResponse response) {
        iAddStudentView.hideLoadding();
        //有错误
        int errId = response.getResult();
        if (errId != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, errId));
            return;
        }
        //正常流程
        //更新个人信息
        if(mMember!=null){
            // The local record takes the values now in the form, which are the ones just sent.
            mMember.setStudentNo(iAddStudentView.getStudentNo());
            mMember.setName(iAddStudentView.getName());
            MemberDBManager.getInstance(mContext).update(mMember);
        }
        iAddStudentView.onSuccess();//调用的是 onactivity里的success
    }



    public void handModifyDeviceResponse(JniResponse response) {
        iAddStudentView.hideLoadding();
        //有错误
        int errId = response.getResult();
        if (errId != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, errId));
            return;
        }
        //正常流程
        //更新机器人信息
        if(iAddStudentView.isRobot()){
            DBCompanyRobot device =  CompanyRobotDBManager.getInstance(mContext).queryByRobotId(iAddStudentView.getCompanyId(),iAddStudentView.getUid());
            if(device!=null){
                device.setName(iAddStudentView.getName());
                CompanyRobotDBManager.getInstance(mContext).update(device);
            }
        }

        iAddStudentView.onSuccess();//调用的是 onactivity里的success
    }

}
