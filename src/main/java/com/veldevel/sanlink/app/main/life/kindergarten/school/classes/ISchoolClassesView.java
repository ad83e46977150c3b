/*
 * Contract the presenter uses to drive the class list screen: loading dialog, pull-refresh state,
 * list contents and header add button.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes;

import android.widget.ImageView;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface ISchoolClassesView extends IBaseView {
    void showLoadding();
    void hideLoadding();
    void stopRefreshAndLoad();
    void setAdapter(List<SchoolClassesItem> objectList);
    ImageView getRightBtn();
}
