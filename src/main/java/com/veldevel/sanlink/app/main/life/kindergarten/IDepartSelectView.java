/*
 * DepartSelectPresenter reads the company id from this view and hands back the built department
 * list through setAdapter.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesInfo;

import java.util.List;

public interface IDepartSelectView extends IBaseView {
    int getCurrentDepartId();

    void setAdapter(List<ClassesInfo> list);

    int getCompanyId();
}
