/*
 * Defines what CalendarPresenter can reach in the calendar screen: the activity itself, its
 * calendar widget and views, the device info, delayed handler messages, the empty-state layout
 * switch and the start of the create-schedule screen.
 */
package com.veldevel.sanlink.app.main.life.calendar;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;
import com.veldevel.sanlink.entity.UserInfo;

public interface ICalendarView extends IBaseView {

    CalendarActivity getViewACtivity();

    void setLayoutImage(boolean isEmpty);

    MaterialCalendarView getCalendarView();

    Button getCreateScheduleBtn();

    RecyclerView getRecycleView();

    void sendDelayHandler(Message msg, int delay);

    LinearLayout getCreateScheduleLL();

    View getDividerView();

    UserInfo getDeviceInfo();

    void startCreateSchedule(Bundle bundle);

}
