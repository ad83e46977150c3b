/*
 * Builds the class list for LifeConstant.CURRENT_COMPANY from the local database and keeps that
 * database in step with the server. onRefresh first shows what is cached and then sends a
 * company-info request; handResponse, which the activity calls later, stores the returned
 * departments and rebuilds the list. Each rebuild queries member and robot counts for every
 * department and works out, row by row, whether the user may manage the class. All results reach
 * the screen through ISchoolClassesView.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes;

import android.content.Context;
import android.view.View;

import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.Department;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.DBDepart;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.manager.db.CompanyDBManager;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.manager.db.DepartDBManager;
import com.veldevel.sanlink.manager.db.MemberDBManager;
import com.veldevel.sanlink.util.CompanyUtil;

import java.util.ArrayList;
import java.util.List;

public class SchoolClassesPresenter extends BasePresenter {
    private ISchoolClassesView schoolClassesView;
    private MemberDBManager memberDBManager;
    private CompanyRobotDBManager companyRobotDBManager;
    private DepartDBManager departDBManager;
    private CompanyDBManager companyDBManager;


    public SchoolClassesPresenter(Context context, ISchoolClassesView schoolClassesView) {
        super(context);
        this.schoolClassesView = schoolClassesView;
        memberDBManager = MemberDBManager.getInstance(context);
        companyDBManager = CompanyDBManager.getInstance(context);
        companyRobotDBManager = CompanyRobotDBManager.getInstance(context);
        departDBManager = DepartDBManager.getInstance(context);

    }

    public void onLoad() {

    }

    public void onRefresh() {
        // Cached data is shown before the network request so the list is not blank while the
        // request is pending.
        loadData();
        queryClasses();
    }


    private void loadData() {
        List<DBDepart> classList = DepartDBManager.getInstance(mContext).query(LifeConstant.CURRENT_COMPANY, 0);
        DBCompanyInfo companyInfo = companyDBManager.queryByCompanyId(LifeConstant.CURRENT_COMPANY);
        ArrayList<SchoolClassesItem> objectList = new ArrayList<>();

        // Without company info the permission is unknown, so the list stays empty and the view
        // shows its empty tip; the same happens when there are no departments.
        if (classList!=null&&classList.size()>0&&companyInfo!=null) {
            int companyPermission = companyInfo.getPermission();
            // Permission 1: company administrator
            boolean isAdmin = companyPermission == 1;
            // For any permission other than 6, every row shares the company-wide isAdmin value.
            for (DBDepart depart : classList) {
                SchoolClassesItem item = new SchoolClassesItem();
                item.setClassName(depart.getName());
                // Role 6: teachers, role 5: students
                int teacherCount = memberDBManager.queryCountByDepart(depart.getCompanyId(),depart.getDepartId(), 6);
                int studentCount = memberDBManager.queryCountByDepart(depart.getCompanyId(),depart.getDepartId(), 5);
                int robotCount = companyRobotDBManager.queryByCompanyDepartId(depart.getCompanyId(), depart.getDepartId()).size();
                // Permission 6: admin only of the departments the user belongs to
                if (companyPermission == 6){
                    // For example, with permission 6, if the user is listed in class A but not in
                    // class B, A gets the manage label and B does not.
                    isAdmin = memberDBManager.queryByMemberUId(depart.getCompanyId(),Constant.UID,depart.getDepartId()) != null;
                }
                item.setTeacherCount(teacherCount);
                item.setRobotCount(robotCount);
                item.setCompanyId(depart.getCompanyId());
                item.setDepartId(depart.getDepartId());
                item.setStudentCount(studentCount);
                item.setAdmin(isAdmin);
                item.setPermission(companyPermission);
                if (item.getCompanyId()==LifeConstant.CURRENT_COMPANY){
                    objectList.add(item);
                }

            }
        }
        schoolClassesView.setAdapter(objectList);

    }


    public void handResponse(JniResponse response) {
        // Dismisses the loading dialog first so that it closes on the error path and the success
        // path alike.
        schoolClassesView.hideLoadding();
        int result = response.getResult();
        if (result != 0) {
            String error = ErrorMsgManager.getString(mContext, result);
            showMsgDialog(error);
            return;
        }
        long seq = response.getSeq();
        Object objId = getObject(seq);
        if (objId == null) {
            return;
        }
        Object obj = response.getObj();
        if (obj instanceof ArrayList) {
            List<CompanyBaseInfo>  companyBaseInfoList = (List<CompanyBaseInfo>)obj;
            for (CompanyBaseInfo companyBaseInfo:companyBaseInfoList
                 ) {
                if (companyBaseInfo.getCompanyId()== LifeConstant.CURRENT_COMPANY){
                    ArrayList<Department> departmentList = companyBaseInfo.getDepartments();
                    int companyPermission = companyBaseInfo.getPermission();
                    boolean isAdmin = companyPermission == 1;
                    // The header add button is shown only for company permission 1, the same test
                    // loadData uses for its company-wide isAdmin.
                    schoolClassesView.getRightBtn().setVisibility(isAdmin ? View.VISIBLE : View.GONE);
                    // The database is rewritten before loadData runs, so the rebuilt list reflects
                    // the server's departments and not the earlier cache.
                    updateDepart(departmentList, LifeConstant.CURRENT_COMPANY);
                    loadData();

                }
            }


        }
    }

    private void updateDepart(List<Department> departmentList, int companyId) {
        // Existing departments are deleted before the empty check, so a null or empty server list
        // leaves the company with no classes and the view shows its empty tip.
        departDBManager.deleteByCompanyId(companyId);
        if (departmentList == null || departmentList.size() == 0) {
            return;
        }
        for (Department depart : departmentList) {
            DBDepart dbDepart = new DBDepart();
            dbDepart.setDepartId(depart.getId());
            dbDepart.setName(depart.getName());
            dbDepart.setDesc(depart.getDesc());
            dbDepart.setAdminUid(depart.getAdminUid());
            dbDepart.setCompanyId(companyId);
            dbDepart.setSize(depart.getSize());
            int sourceDepartId = CompanyUtil.getUpDepartment(depart.getId());
            dbDepart.setSourceDepartId(sourceDepartId);
            // Each department is written on its own, with its parent id derived from its own id by
            // CompanyUtil.
            departDBManager.update(dbDepart);
        }
    }

    public void queryClasses() {
        ArrayList<Integer> companyList = new ArrayList<>();
        companyList.add(LifeConstant.CURRENT_COMPANY);
        // The return value is treated as an error code: a non-zero value shows the matching
        // message and skips the loading dialog, so the dialog appears only for a request that was
        // sent.
        int seq = NetApi.getInstance().queryCompanyInfo(companyList, getSeq(companyList));
        if (seq != 0) {
            showMsgDialog(ErrorMsgManager.getString(mContext, seq));
            return;
        }
        schoolClassesView.showLoadding();

    }
}
