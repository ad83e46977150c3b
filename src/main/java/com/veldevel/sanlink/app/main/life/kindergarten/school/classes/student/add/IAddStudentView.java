/*
 * Contract the presenter uses to read the form and the screen's mode, and to fill fields and
 * toggle the student bar when editing.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add;

import android.widget.RelativeLayout;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IAddStudentView extends IBaseView {
    String getName();//获取名称
    String getStudentNo();//获取学号
    int getCompanyId();//获取学校id
    int getDepartId();//获取部门id
    int getUid();//如果是修改那么返回uid
    boolean isRobot();//是否为机器人

    void setName(String name);
    void setStudentNo(String code);

    RelativeLayout getStudentBar();

    void showLoadding();//显示加载
    void hideLoadding();//隐藏加载
}
