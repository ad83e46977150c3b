/*
 * Contract driven by CourseDetailPresenter: it reads getCourseId and the title widget, writes the
 * size, summary and description views and both buttons, toggles loading, and hands the preview
 * CardItems to setAdapter.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.robottheader.CardItem;

import java.util.List;

//课程详情视图
public interface ICourseDetailView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    TextView getCourseTitle();

    TextView getSummaryView();

    TextView getSizeView();

    TextView getDscriptionView();

    Button getButtonView();

    Button getTrialButtonView();

    void setAdapter(List<CardItem> cardItems);

    int getRobotUid();

    int getCourseId();
}
