/*
 * Lists what the schedule screen exposes to its presenter: direct access to its views, view arrays
 * and Handler, plus calls that set the date text, the task icons and the weekday buttons.
 */
package com.veldevel.sanlink.app.main.life.calendar.createschedule;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface ICreateScheduleView extends IBaseView {
    void setDateTv(int year, int month, int day);

    TextView getStartText();

    TextView getEndText();

    TextView getSelectedTv();

    RelativeLayout getOnceLayout();

    RelativeLayout getDayLayout();

    RelativeLayout getYearLayout();

    View[] getRepeatSettingItems();

    Button[] getWeeklyButtons();

    ImageView[] getImages();

    void sendHandlerMessage(Message message);

    Handler getHandler();

    void clearTaskItemSelected();

    void setTaskItemSelected(int taskType);

    /**
     * The activity reads positions 0 to 6 as Monday to Sunday.
     */
    void setWeekDayView(int[] weekArray);

    Activity getViewActivity();
}
