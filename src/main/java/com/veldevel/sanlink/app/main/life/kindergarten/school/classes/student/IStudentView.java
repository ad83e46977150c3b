/*
 * Contract the student list screen fulfils so its presenter can read company, department and admin
 * flag and deliver members.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;

import java.util.List;

public interface IStudentView extends IBaseView {

    void showLoadding();

    void hideLoadding();

    int getCompanyId();

    int getDepartId();

    void setAdapter(List<DBMember> list);

    boolean isAdmin();
}
