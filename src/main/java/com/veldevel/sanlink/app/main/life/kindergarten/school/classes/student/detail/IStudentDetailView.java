/*
 * Lets a presenter drive the student detail screen. It reads the ids, class name and admin flag,
 * reaches the header text, logo and button views to fill or change them, pushes guardian lists for
 * display, and toggles loading or hides views.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.detail;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.DBMember;

import java.util.List;

public interface IStudentDetailView extends IBaseView{
    int getCompanyId();

    int getUId();

    int getDepartId();

    String getClassesName();

    TextView getMainName();

    TextView getAccount();

    TextView getStudentName();

    TextView getClassName();

    TextView getStudentNo();

    CircleImageView getLogo();

    void setAdapter(List<DBMember> list);

    void hideLoadding();

    void showLoadding();

    ImageView getRightBtn();

    Button getInviteBtn();

    boolean isAdmin();

    void hideView();
}
