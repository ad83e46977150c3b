/*
 * Callbacks that the class presenter uses to read the company, department and name from the
 * screen, store a new department id, toggle loading and refresh members.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.add;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;

import java.util.List;

public interface IAddClassView extends IBaseView{
    int getCompanyId();

    int getDepartId();

    void setDepartId(int departId);

    void hideLoadding();

    void showLoadding();

    String getName();

    void hideAddView();

    void setAdapter(List<DBMember> members);
}
