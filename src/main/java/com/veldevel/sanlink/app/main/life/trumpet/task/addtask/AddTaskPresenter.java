/*
 * Drives the screen that creates or edits a horn task. It reads the task from the launching intent
 * or builds a default one, fetches the horn list, and lets the user set the date, times, repeat,
 * play mode, touch triggers and the horns to play through wheel and list dialogs. Every edit is
 * written straight into the view's default task and selected-time holder, which this class reads
 * back at each step. Commands go out on an IO thread through NetApi, and their replies arrive only
 * through solveTaskAddNetResult, which matches them by sequence number. One content dialog serves
 * four modes, and the adapter's content type, set when a mode's rows are filled, decides how
 * clicks and the sure button are handled.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.addtask;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.google.gson.Gson;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.ArrayWheelAdapter;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.view.WheelView;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.SelectTimeBean;
import com.veldevel.sanlink.entity.TaskContentChooseBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * mContext and mDisposable come from BasePresenter. mContext is cast to Activity when a task is
 * saved and when a dialog closes after a delay, so the presenter must be built with an Activity.
 */
public class AddTaskPresenter extends BasePresenter {

    /**
     * Command type sent in Settings to ask for the horn list; the value is passed through as is.
     */
    public static final int TYPE_GET_HORN_LIST = 1050655;

    /**
     * Command types for saving a new task and for changing an existing one; onClickCreateBtn picks
     * between them by edit mode.
     */
    private static final int TYPE_ADD_TASK = 1050703;

    private static final int TYPE_MODIFY_TASK = 1050704;

    /**
     * Sequence numbers tag each command so that solveTaskAddNetResult can route the replies. Each
     * one is computed once, when the class loads, from AndroidUtil.getSEQ() plus a fixed offset.
     */
    public static final long SEQ_GET_HORN_LIST = AndroidUtil.getSEQ() + 900000L;
    public static final long SEQ_ADD_TASK = AndroidUtil.getSEQ() + 900000L;
    public static final long SEQ_MODIFY_TASK = AndroidUtil.getSEQ() + 900000L;

    /**
     * The view holds the task being edited, the selected-time holder, the chosen play list and the
     * edit flags; this class keeps no copy of them.
     */
    private IAddTaskView mAddView;
    private SharedPreferencesUtil mSharedPreferencesUtil;

    public AddTaskPresenter(Context context, IAddTaskView view) {
        super(context);
        this.mAddView = view;
        // The content dialog gets half the screen height, e.g. 960 px on a 1920 px tall screen.
        this.mContentHeight = ScreenUtil.getHeight() / 2;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
    }

    /**
     * Call once when the screen opens. After the intent is read, the date wheels are loaded from
     * the selected time without showing the dialog, and the time dialog is built, so the wheels
     * exist before any check reads them.
     */
    public void doInit(Intent intent) {
        readIntent(intent);

        // readIntent returns early without setting a default task when there is no intent. In
        // that case the wheels are not primed.
        if (mAddView.getDefaultTask() != null && mAddView.getSelectedTime() != null) {
            showDatePickDialog(0, false);
            showTimePickDialog(0, false);
        }

    }

    /**
     * Edit mode comes from an "oldtask" parcel of type TaskBean; without one a new task is built.
     * Both paths start loading the horn list, and its reply fills the chosen play list.
     */
    private void readIntent(Intent intent) {
        if(intent==null){
            return;
        }

        Bundle bundle = intent.getExtras();

        // The small horn is opened without a "deviceinfo": the task goes to the robot picked for
        // the life apps (LifeConstant.CURRENT_UID), as the task library's commands do.
        Parcelable parcelable = bundle.getParcelable("deviceinfo");

        // The cast passes a null parcel through as a null device.
        mAddView.setDeviceInfo((UserInfo) parcelable);

        parcelable = bundle.getParcelable("oldtask");
        if (parcelable != null && parcelable instanceof HornTaskListBean.TaskBean) {
            if (parcelable instanceof HornTaskListBean.TaskBean) {
                mAddView.setEditMode(true);
                mAddView.setDefaultTask((HornTaskListBean.TaskBean) parcelable);
                getPlayList();
            }
        } else {
            // Default new task: it starts 5 minutes (300000 ms) and ends 8 minutes (480000 ms)
            // after now. Touch is 0, state is 0, and repeat and offset are 1, which checks the
            // first row of the repeat-day and play-mode lists.
            HornTaskListBean.TaskBean task = new HornTaskListBean.TaskBean();
            task.setStart_time(DateUtil.getTimeMill() + 300000L);
            task.setEnd_time(DateUtil.getTimeMill() + 480000L);
            task.setTouch(0);
            task.setType(1);
            task.setOffset(1);
            task.setState(0);
            task.setRepeat(1);
            task.setContent(""); // no horn to play yet: a chosen horn's id is appended to it
            mAddView.setEditMode(false);
            mAddView.setDefaultTask(task);
            getPlayList();
        }
    }

    /**
     * Builds the chosen-horn strip from the task content in content order, matching each id
     * against the loaded horn list and skipping ids that are not in it. It needs mAllPlayList, so
     * it runs only after the horn-list reply or a later content change.
     */
    private synchronized void initChoosedPlayList() {
        ArrayList<Object> choosePlayList = new ArrayList<>();
        ArrayList<Integer> contentList = getDefaultPlayList();
        if (contentList == null || contentList.size() == 0) {
            choosePlayList.add("addfooter");
            mAddView.setPlayList(choosePlayList, false);
            return;
        }

        // i counts content entries, not added rows, so an id that is skipped still advances it;
        // e.g. content "4|9|6" with 9 unknown gives rows at positions 0 and 2.
        int i = -1;
        for (Integer id : contentList) {
            ++i;
            for (HornListBean.HornBean hornBean : mAllPlayList) {
                if (hornBean.getId() == id) {
                    choosePlayList.add(new TaskContentChooseBean(hornBean.getName(),
                            i, hornBean.getId(), hornBean.getType(), hornBean.getMode(), true));
                    break;
                }
            }
        }

        // The "addfooter" marker row is the control for adding a horn. It is left off once five
        // horns are chosen, the most that solvePlayListItemClick allows.
        if (choosePlayList.size() < 5) {
            choosePlayList.add("addfooter");
        }
        mAddView.setPlayList(choosePlayList, false);
    }

    /**
     * 初始化默认选中时间
     */
    public void initSelectTime(long startTime, long endTime) {
        // DateUtil's year and month need +1900 and +1 to give the calendar year and 1-based month
        // that SelectTimeBean holds. Day, hours and minutes are used unchanged, and the start and
        // end share the start's date.
        SelectTimeBean selectTimeBean = new SelectTimeBean(DateUtil.timeStamp2Year(startTime) + 1900, DateUtil.timeStamp2Month(startTime) + 1, DateUtil.timeStamp2Day(startTime),
                DateUtil.timeStamp2Hour(startTime), DateUtil.timeStamp2Minute(startTime), DateUtil.timeStamp2Hour(endTime), DateUtil.timeStamp2Minute(endTime));
        LogUtils.e(null, "initSelectTime SelectTimeBean=" + selectTimeBean.toString());
        mAddView.setSelectTime(selectTimeBean);
    }

    /************************************time dialog seg start**********************************************/

    private Dialog mDateDialog;
    private Dialog mTimeDialog;

    /**
     * Releases each wheel's handler. Wheels stay null until their dialog is built, hence the
     * checks.
     */
    public void destoryHandler(){
        if (null != mWheelViewYear) {
            mWheelViewYear.destoryHandler();
        }
        if (null != mWheelViewMonth) {
            mWheelViewMonth.destoryHandler();
        }
        if (null != mWheelViewDay) {
            mWheelViewDay.destoryHandler();
        }
        if (null != mWheelViewHour) {
            mWheelViewHour.destoryHandler();
        }
        if (null != mWheelViewMinute) {
            mWheelViewMinute.destoryHandler();
        }
    }

    /**
     * @param flag wheel select flag (2 or 3 selects the date)
     * @param show whether the dialog is shown
     */
    public synchronized void showDatePickDialog(int flag, boolean show) {
        // getSelectedTime() must already be set. Each call moves the wheels to the stored date
        // before the show check, so the dialog opens on the saved value and not on what was last
        // scrolled.
        LogUtils.e(null, "SelectedTime().mYear="+mAddView.getSelectedTime().mYear+"，SelectedTime().mMonth="
                + mAddView.getSelectedTime().mMonth+"，SelectedTime().mDay=" + mAddView.getSelectedTime().mDay);

        if (mDateDialog == null) {
            initDatePickDialog();
        }

        // Wheel positions map as year = position + 2000, month = position + 1 and day = position +
        // 1; e.g. month 3, day 15 sit at positions 2 and 14.
        mWheelViewYear.setSelection(mAddView.getSelectedTime().mYear - 2000);
        mWheelViewMonth.setSelection(mAddView.getSelectedTime().mMonth - 1);
        // The day list is rebuilt for the stored month before the day is selected, so the
        // selection fits that month's length. getDaysInMonth takes the 0-based month.
        String[] days = DateUtil.getDaysInMonth(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth - 1);
        mWheelViewDay.setWheelData(Arrays.asList(days));
        mWheelViewDay.setSelection(mAddView.getSelectedTime().mDay - 1);

        if (!show) {
            return;
        }

        // The flag tells checkDateTime and onWheelSelected which value the sure button sets.
        mAddView.setWheelSelectFlag(flag);
        mDateDialog.show();
    }

    /**
     * Number of rows visible on each wheel.
     */
    private static final int mWhellViewSize = 3;

    /**
     * Builds the date dialog once. The day wheel gets no data here; showDatePickDialog and the
     * year/month listener fill it.
     */
    public void initDatePickDialog() {
        // Create the dialog object and set some properties
        if (mDateDialog != null) {
            return;
        }
        mDateDialog = new Dialog(mContext, R.style.alertView);
        mDateDialog.setContentView(R.layout.activity_datepicker_wheel_view);

        // One style object is shared by all three wheels of this dialog, so they get the same text
        // sizes.
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();

        mWheelViewYear = (WheelView) mDateDialog.findViewById(R.id.wheel_view_first);
        mWheelViewYear.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
        mWheelViewYear.setSkin(WheelView.Skin.Holo); // Holo皮肤
        mWheelViewYear.setWheelSize(mWhellViewSize);
        mWheelViewYear.setLoop(true);
        mWheelViewYear.setWheelData(Arrays.asList(LifeConstant.years));// 数据集合

        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;
        mWheelViewYear.setStyle(wheelViewStyle);
        // Year and month share one listener that refits the day list; the day wheel has no
        // listener.
        mWheelViewYear.setOnWheelItemSelectedListener(mWheelYearMonthOnWheelItemSelectedListener);

        mWheelViewMonth = (WheelView) mDateDialog.findViewById(R.id.wheel_view_second);
        mWheelViewMonth.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
        mWheelViewMonth.setSkin(WheelView.Skin.Holo); // Holo皮肤
        mWheelViewMonth.setLoop(true);
        mWheelViewMonth.setWheelSize(mWhellViewSize); // 显示数量
        mWheelViewMonth.setWheelData(Arrays.asList(LifeConstant.months));// 数据集合
        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;
        mWheelViewMonth.setStyle(wheelViewStyle);
        mWheelViewMonth.setOnWheelItemSelectedListener(mWheelYearMonthOnWheelItemSelectedListener);

        mWheelViewDay = (WheelView) mDateDialog.findViewById(R.id.wheel_view_third);
        mWheelViewDay.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
        mWheelViewDay.setSkin(WheelView.Skin.Holo); // Holo皮肤
        mWheelViewDay.setLoop(true);
        mWheelViewDay.setWheelSize(mWhellViewSize); // 显示数量
        mWheelViewDay.setAvoidBleak(false);
        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;// 文字大小
        mWheelViewDay.setStyle(wheelViewStyle);

        // The date and time dialogs both route their sure button to onWheelSelected, which tells
        // them apart by the select flag.
        mDateDialog.findViewById(R.id.pick_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWheelSelected();
            }
        });

        mDateDialog.setCanceledOnTouchOutside(true);
        mDateDialog.setCancelable(true);
    }

    /**
     * Builds the time dialog if needed. With show false it stops there and leaves the wheels
     * untouched.
     */
    public synchronized void showTimePickDialog(final int flag, boolean show) {
        if (mTimeDialog == null) {
            initTimePickDialog();
        }

        if (!show) {
            return;
        }

        mAddView.setWheelSelectFlag(flag);

        int hour;
        int minute;
        // The hour and minute wheels are loaded from the stored start or end time according to the
        // flag; any other flag opens them at 00:00. A wheel position equals the hour or minute
        // value.
        if (flag == AddTaskActivity.START_TIME_SELECT_FLAG) {
            hour = mAddView.getSelectedTime().mStartHour;
            minute = mAddView.getSelectedTime().mStartMinute;
        } else if (AddTaskActivity.END_TIME_SELECT_FLAG == flag) {
            hour = mAddView.getSelectedTime().mEndHour;
            minute = mAddView.getSelectedTime().mEndMinute;
        } else {
            hour = 0;
            minute = 0;
        }

        LogUtils.e(null, "SelectedTime().hour="+hour+"，SelectedTime().minute=" + minute);
        mWheelViewHour.setSelection(hour);
        mWheelViewMinute.setSelection(minute);
        mTimeDialog.show();
    }

    /**
     * Builds the time dialog once with an hour and a minute wheel. Their positions are read
     * directly as the hour and the minute.
     */
    public void initTimePickDialog() {
        if (mTimeDialog != null) {
            return;
        }
        // Create the dialog object and set some properties
        mTimeDialog = new Dialog(mContext, R.style.alertView);
        mTimeDialog.setContentView(R.layout.activity_timepicker_wheel_view);

        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();

        mWheelViewHour = (WheelView) mTimeDialog.findViewById(R.id.wheel_view_first);
        mWheelViewHour.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
        mWheelViewHour.setSkin(WheelView.Skin.Holo); // Holo皮肤
        mWheelViewHour.setWheelSize(mWhellViewSize);
        mWheelViewHour.setLoop(true);

        mWheelViewHour.setWheelData(Arrays.asList(LifeConstant.hours));// 数据集合
        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;
        mWheelViewHour.setStyle(wheelViewStyle);

        mWheelViewMinute = (WheelView) mTimeDialog.findViewById(R.id.wheel_view_second);
        mWheelViewMinute.setWheelAdapter(new ArrayWheelAdapter(mContext)); // 文本数据源
        mWheelViewMinute.setSkin(WheelView.Skin.Holo); // Holo皮肤
        mWheelViewMinute.setWheelSize(mWhellViewSize);
        mWheelViewMinute.setLoop(true);

        mWheelViewMinute.setWheelData(Arrays.asList(LifeConstant.minutes));// 数据集合
        wheelViewStyle.selectedTextSize = 20;
        wheelViewStyle.textSize = 16;
        mWheelViewMinute.setStyle(wheelViewStyle);

        mTimeDialog.findViewById(R.id.pick_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWheelSelected();
            }
        });

        mTimeDialog.setCanceledOnTouchOutside(true);
        mTimeDialog.setCancelable(true);
    }

    /**
     * When the year or month scrolls, the day list is rebuilt for the new month and the day is
     * kept, or clamped to the month's last day. E.g. day position 30 (the 31st) and a move to a
     * 30-day month: days.length is 30, so position 29, the 30th, is selected.
     */
    WheelView.OnWheelItemSelectedListener<String> mWheelYearMonthOnWheelItemSelectedListener = new WheelView.OnWheelItemSelectedListener<String>() {
        @Override
        public void onItemSelected(int position, String item) {
            int tmpYear = mWheelViewYear.getCurrentPosition() + 2000;
            // The month position stays 0-based here because getDaysInMonth takes the 0-based
            // month.
            int tmpMonth = mWheelViewMonth.getCurrentPosition();
            int tmpDay = mWheelViewDay.getCurrentPosition();
            LogUtils.e(null, "wheelItemchange tmpYear=" + tmpYear + "，tmpMonth=" + tmpMonth);

            String[] days = DateUtil.getDaysInMonth(tmpYear, tmpMonth);
            mWheelViewDay.setWheelData(Arrays.asList(days));

            if (tmpDay < days.length) {
                mWheelViewDay.setSelection(tmpDay);
            } else {
                mWheelViewDay.setSelection(days.length - 1);
            }
        }
    };

    /**
     * Runs on a dialog's sure button. If checkDateTime passes, the wheel values go into the
     * selected time, the task's start and end are rebuilt from it, the view redraws the date text
     * and the open dialog closes. On a failed check the dialog stays open.
     */
    private void onWheelSelected() {
        if (!checkDateTime()) {
            return;
        }

        switch (mAddView.getWheelSelectFlag()) {
            case AddTaskActivity.START_TIME_SELECT_FLAG:
                mAddView.getSelectedTime().mStartHour = mWheelViewHour.getCurrentPosition();
                mAddView.getSelectedTime().mStartMinute = mWheelViewMinute.getCurrentPosition();
                //修改开始时刻
                mAddView.getSelectedTime().mEndHour = mAddView.getSelectedTime().mStartHour;
                // Setting the start moves the end to the start's hour. If the end minute is then
                // not after the start minute, the end is pushed 3 minutes past the start: 10:20
                // gives 10:23 and 10:58 gives 11:01. In hour 23 a start of 23:58 gives 23:59. A
                // later end minute is kept, e.g. 10:20 with end minute 45 gives 10:45.
                if (mAddView.getSelectedTime().mEndMinute <= mAddView.getSelectedTime().mStartMinute) {    //未进行结束时刻选择修改，或者开始时刻被后推，将结束时刻后推3分钟
                    if (mAddView.getSelectedTime().mStartMinute < 57) {
                        mAddView.getSelectedTime().mEndMinute = mAddView.getSelectedTime().mStartMinute + 3;
                    } else {
                        mAddView.getSelectedTime().mEndHour = mAddView.getSelectedTime().mStartHour == 23 ? 23 : mAddView.getSelectedTime().mStartHour + 1;
                        mAddView.getSelectedTime().mEndMinute = mAddView.getSelectedTime().mStartHour == 23 ? 59 : (mAddView.getSelectedTime().mStartMinute + 3) % 60;
                    }
                }
                break;

            case AddTaskActivity.END_TIME_SELECT_FLAG:
                mAddView.getSelectedTime().mEndHour = mWheelViewHour.getCurrentPosition();
                mAddView.getSelectedTime().mEndMinute = mWheelViewMinute.getCurrentPosition();
                break;

            // The start-date and end-date flags both set the one shared date.
            case AddTaskActivity.START_DATE_SELECT_FLAG:
            case AddTaskActivity.END_DATE_SELECT_FLAG:
                mAddView.getSelectedTime().mYear = mWheelViewYear.getCurrentPosition() + 2000;
                mAddView.getSelectedTime().mMonth = mWheelViewMonth.getCurrentPosition() + 1;
                mAddView.getSelectedTime().mDay = mWheelViewDay.getCurrentPosition() + 1;
                break;
        }

        LogUtils.e(null, "onWheelSelected selectTime=" + mAddView.getSelectedTime().toString());

        // Start and end are always rebuilt on the same shared date, and only the hours and minutes
        // differ.
        long start = DateUtil.date2TimeStamp(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth, mAddView.getSelectedTime().mDay,
                mAddView.getSelectedTime().mStartHour, mAddView.getSelectedTime().mStartMinute);
        long end = DateUtil.date2TimeStamp(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth, mAddView.getSelectedTime().mDay,
                mAddView.getSelectedTime().mEndHour, mAddView.getSelectedTime().mEndMinute);

        mAddView.getDefaultTask().setStart_time(start);
        mAddView.getDefaultTask().setEnd_time(end);

        mAddView.setExecuteDateText();

        // The flag picks which dialog to close, and it is then reset to NONE.
        if (mAddView.getWheelSelectFlag() == AddTaskActivity.START_TIME_SELECT_FLAG || mAddView.getWheelSelectFlag() == AddTaskActivity.END_TIME_SELECT_FLAG) {
            mTimeDialog.dismiss();
        } else {
            mDateDialog.dismiss();
        }
        mAddView.setWheelSelectFlag(AddTaskActivity.NONE_SELECT_FLAG);
    }

    /**
     * Pads to two digits: 5 gives "05" and 12 gives "12".
     */
    public String getZeroString(int num) {
        if (num < 10) {
            return "0" + num;
        }
        return "" + num;
    }

    /**
     * Checks the wheel values against the stored ones before onWheelSelected commits them. On
     * failure it shows the matching toast and returns false; a flag with no case passes.
     */
    private boolean checkDateTime() {
        boolean isCheckSucc = true;
        String toast = "";

        switch (mAddView.getWheelSelectFlag()) {
            case AddTaskActivity.END_DATE_SELECT_FLAG:
            case AddTaskActivity.START_DATE_SELECT_FLAG:  //check now
                // A new date is checked together with the stored start time, so picking today
                // fails once today's start time has passed.
                long start = DateUtil.date2TimeStamp(mWheelViewYear.getCurrentPosition() + 2000, mWheelViewMonth.getCurrentPosition() + 1,
                        mWheelViewDay.getCurrentPosition() + 1, mAddView.getSelectedTime().mStartHour, mAddView.getSelectedTime().mStartMinute);
                if (start < System.currentTimeMillis()) {
                    isCheckSucc = false;
                    toast = mContext.getString(R.string.out_date);
                }
                break;

            // A new start time is checked against now on the stored date.
            case AddTaskActivity.START_TIME_SELECT_FLAG:  //check now
                long start1 = DateUtil.date2TimeStamp(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth, mAddView.getSelectedTime().mDay,
                        mWheelViewHour.getCurrentPosition(), mWheelViewMinute.getCurrentPosition());
                if (start1 < System.currentTimeMillis()) {
                    isCheckSucc = false;
                    toast = mContext.getString(R.string.out_time);
                }
                break;

            // A new end time must be in the future and strictly after the stored start, so equal
            // times fail, e.g. a start of 10:20 and an end of 10:20.
            case AddTaskActivity.END_TIME_SELECT_FLAG:  // check over start
                long start2 = DateUtil.date2TimeStamp(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth, mAddView.getSelectedTime().mDay,
                        mAddView.getSelectedTime().mStartHour, mAddView.getSelectedTime().mStartMinute);
                long end = DateUtil.date2TimeStamp(mAddView.getSelectedTime().mYear, mAddView.getSelectedTime().mMonth, mAddView.getSelectedTime().mDay,
                        mWheelViewHour.getCurrentPosition(), mWheelViewMinute.getCurrentPosition());
                if(end < System.currentTimeMillis()){
                    isCheckSucc = false;
                    toast = mContext.getString(R.string.out_time);
                }else if (start2 >= end) {
                    isCheckSucc = false;
                    toast = mContext.getString(R.string.start_over_end);
                }
                break;
        }

        if (!isCheckSucc) {
            ToastUtil.show(mContext, toast);
        }
        return isCheckSucc;
    }

    //日期、时间选择器Wheel
    private WheelView mWheelViewHour;
    private WheelView mWheelViewMinute;

    private WheelView mWheelViewYear;
    private WheelView mWheelViewMonth;
    private WheelView mWheelViewDay;

    /************************************time dialog seg end**********************************************/

    public void switchTouYingYi() {
        // Flips state between 1 and 0; any value other than 1 becomes 1.
        mAddView.getDefaultTask().setState(mAddView.getDefaultTask().getState() == 1 ? 0 : 1);
        mAddView.setTouYingYiSwitch();
    }

    /********************************** content Dialog seg start**********************************************/

    private Dialog mContentChooseDialog;
    private RecyclerView mContentListView;
    private TextView mContentTitle;
    private TextView mSureBtn;
    private TaskContentChooseAdapter mTaskContentAdapter;
    /**
     * One list backs the content adapter in all four modes. Each show method clears and refills
     * it, so rows of different modes never mix.
     */
    private ArrayList<TaskContentChooseBean> mContentList = new ArrayList<>();
    /**
     * Set in the constructor and used as the height of the content dialog window.
     */
    private int mContentHeight;

    /**
     * Modes of the content dialog. The last mode filled is stored as the adapter's content type,
     * and clicks are handled by it.
     */
    public static final int DIALOG_SHOW_REPEAT_DAYS = 0;
    public static final int DIALOG_SHOW_PLAY_LIST = 1;
    public static final int DIALOG_SHOW_TOUCH_MODE = 2;
    public static final int DIALOG_SHOW_PLAY_MODE = 3;

    /**
     * Builds the shared dialog on first use, then fills its rows for the given mode.
     */
    public void showContentDialog(int type) {
        if (mContentChooseDialog == null) {
            initContentDialog();
        }
        switch (type) {
            case DIALOG_SHOW_REPEAT_DAYS:
                showRepeatDayDialog();
                break;
            case DIALOG_SHOW_PLAY_LIST:
                showPlayListDialog();
                break;
            case DIALOG_SHOW_TOUCH_MODE:
                showTouchModeDialog();
                break;
            case DIALOG_SHOW_PLAY_MODE:
                showPlayModeDialog();
                break;
            default:
                break;
        }
        // The dialog is shown at once unless the play list is still loading. Its rows are refilled
        // by the pipeline started above, so the adapter is refreshed only when its final step runs.
        if (type != DIALOG_SHOW_PLAY_LIST || mAllPlayList != null) {
            mContentChooseDialog.show();
        }
    }

    /**
     * Sets touch to 0, with no trigger chosen, both in the task and in the view.
     */
    public void onClickSelfTouch() {
        mAddView.getDefaultTask().setTouch(0);
        mAddView.setTouchMode(0);
    }

    /**
     * Builds the shared content dialog once: a bottom-anchored window across the full width, with
     * its height from mContentHeight. Item clicks and the sure button are dispatched by content
     * type.
     */
    private synchronized void initContentDialog() {
        if (mContentChooseDialog != null) {
            return;
        }
        mContentChooseDialog = new Dialog(mContext, R.style.alertView);
        mContentChooseDialog.setContentView(R.layout.dialog_addtask_content_choose);

        mContentListView = (RecyclerView) mContentChooseDialog.findViewById(R.id.content_listview);
        mContentListView.setLayoutManager(new LinearLayoutManager(mContext));
        mContentTitle = (TextView) mContentChooseDialog.findViewById(R.id.content_title);
        mSureBtn = (TextView) mContentChooseDialog.findViewById(R.id.sure_btn);
        mTaskContentAdapter = new TaskContentChooseAdapter(mContentList, mContext);
        mTaskContentAdapter.setOnItemClickListener(new TaskContentChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onContentItemClick(position);
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureBtnClick();
            }
        });

        mContentListView.setAdapter(mTaskContentAdapter);

        Window dialogWindow = mContentChooseDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.content_choose_dialogstyle); // 添加动画
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = mContentHeight;
        dialogWindow.setAttributes(lp);

        mContentChooseDialog.setCancelable(true);
        mContentChooseDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Repeat days are single-select and close on click, so the sure button is hidden. A row is
     * checked when the task's repeat equals its index plus one.
     */
    private void showRepeatDayDialog() {
        mContentTitle.setText(mContext.getString(R.string.repeat_day));
        mSureBtn.setVisibility(View.INVISIBLE);

        // The map step refills the list and the consumer sets the adapter type and refreshes it,
        // so the adapter is notified after its list changes. Subscribing on the main thread runs
        // both steps there, where the adapter lives.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mContentList.clear();
                for (int i = 0; i < Constant.TASK_REPEAT_DAYS.length; ++i) {
                    mContentList.add(new TaskContentChooseBean(mContext.getString(Constant.TASK_REPEAT_DAYS[i]), i, i,
                            0, 0, mAddView.getDefaultTask().getRepeat() == (i + 1)));
                }
                return 0;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mTaskContentAdapter.setmContentType(DIALOG_SHOW_REPEAT_DAYS);
                mTaskContentAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Returns the mode stored in the adapter by the last show method; onContentItemClick and
     * onSureBtnClick branch on it.
     */
    public int getContentDialogType() {
        return mTaskContentAdapter.getmContentType();
    }

    /**
     * Null until a horn-list reply succeeds; after that, an empty list means loaded but empty.
     * showContentDialog and showPlayListDialog read null as still loading.
     */
    private ArrayList<HornListBean.HornBean> mAllPlayList;

    private void showPlayListDialog() {
        mContentTitle.setText(mContext.getString(R.string.trumpt_list));
        mSureBtn.setVisibility(View.VISIBLE);
        // While the list is missing, a fetch starts, a toast is shown and the dialog is closed;
        // the user reopens it after the reply arrives.
        if (mAllPlayList == null) {
            getPlayList();
            ToastUtil.show(mContext, mContext.getString(R.string.querying_play_list));
            mContentChooseDialog.dismiss();
            return;
        }

        // Every known horn becomes a row, checked when its id appears in the task content.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mContentList.clear();
                ArrayList<Integer> choosedPlayList = getDefaultPlayList();
                for (int i = 0; i < mAllPlayList.size(); ++i) {
                    mContentList.add(new TaskContentChooseBean(mAllPlayList.get(i).getName(), i, mAllPlayList.get(i).getId(),
                            mAllPlayList.get(i).getType(), mAllPlayList.get(i).getMode(), isPlayListChecked(choosedPlayList, mAllPlayList.get(i).getId())));
                }
                return 0;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mTaskContentAdapter.setmContentType(DIALOG_SHOW_PLAY_LIST);
                mTaskContentAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Linear search of the chosen ids; returns false for a null or empty list.
     */
    private boolean isPlayListChecked(ArrayList<Integer> contentList, int id) {
        if (contentList == null || contentList.size() == 0) {
            return false;
        }

        boolean ret = false;
        for (Integer integer : contentList) {
            if (id == integer) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Parses the task content, ids joined by "|", into a list; e.g. "3|7|12" gives [3, 7, 12].
     * Empty parts are skipped, so "|5" gives [5]. Null or empty content gives null, not an empty
     * list, and a part that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private ArrayList<Integer> getDefaultPlayList() {
        String defaultPlayList = mAddView.getDefaultTask().getContent();
        if (TextUtils.isEmpty(defaultPlayList)) {
            return null;
        }

        // split takes a regular expression, so the bar must be escaped.
        String[] playList = defaultPlayList.split("\\|");
        ArrayList<Integer> contentList = new ArrayList<>();
        for (String id : playList) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            contentList.add(Integer.parseInt(id));
        }
        return contentList;
    }

    /**
     * Touch triggers are multi-select, so the sure button is shown and closes the dialog.
     */
    private void showTouchModeDialog() {
        mContentTitle.setText(mContext.getString(R.string.trigger_mode));
        mSureBtn.setVisibility(View.VISIBLE);

        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mContentList.clear();
                // A row is checked when its label appears in the text from getTouchModeString, so
                // the row labels must match the trigger strings used there.
                String touchMode = getTouchModeString();
                for (int i = 0; i < Constant.TASK_TOUCH_MODE.length; ++i) {
                    mContentList.add(new TaskContentChooseBean(mContext.getString(Constant.TASK_TOUCH_MODE[i]), i, i,
                            0, 0, touchMode != null && touchMode.indexOf(mContext.getString(Constant.TASK_TOUCH_MODE[i])) != -1));
                }
                return 0;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mTaskContentAdapter.setmContentType(DIALOG_SHOW_TOUCH_MODE);
                mTaskContentAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Play modes are single-select like repeat days; a row is checked when offset equals its index
     * plus one.
     */
    private void showPlayModeDialog() {
        mContentTitle.setText(mContext.getString(R.string.play_mode1));
        mSureBtn.setVisibility(View.INVISIBLE);

        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                mContentList.clear();
                for (int i = 0; i < Constant.TASK_PLAY_MODE.length; ++i) {
                    mContentList.add(new TaskContentChooseBean(mContext.getString(Constant.TASK_PLAY_MODE[i]), i, i,
                            0, 0, mAddView.getDefaultTask().getOffset() == (i + 1)));
                }
                return 0;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mTaskContentAdapter.setmContentType(DIALOG_SHOW_PLAY_MODE);
                mTaskContentAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Shows the progress dialog and sends the horn-list command for LifeConstant.CURRENT_UID,
     * asking for page 1 with up to 100 horns. The consumer sees only the send's return code; the
     * list itself arrives later through solveTaskAddNetResult.
     */
    public void getPlayList() {
        mAddView.showDialog();
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> map = new HashMap<>();
                map.put("page", 1);
                map.put("page_size", 100);
                String jsonObj = new JSONObject(map).toString();

                Settings setting = new Settings();
                setting.setUid(LifeConstant.CURRENT_UID);
                setting.setParams(jsonObj);
                setting.setType(TYPE_GET_HORN_LIST);
                return NetApi.getInstance().onSendSettingCMD(setting, SEQ_GET_HORN_LIST);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A nonzero code means the command did not go out and no reply will follow, so the
                // progress dialog closes here instead.
                if (integer != 0) {
                    mAddView.dismissDialog();
                    ToastUtil.show(mContext, mContext.getString(R.string.query_play_list_error) + "："
                            + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Entry point for command replies: the caller passes each JniResponse here and the sequence
     * number picks the handler. Replies with other numbers are ignored, and the horn-list number
     * is checked first.
     */
    public void solveTaskAddNetResult(JniResponse jniResponse) {
        if (jniResponse.getSeq() == SEQ_GET_HORN_LIST) {
            solveQueryAllPlayList(jniResponse);
        } else if(jniResponse.getSeq() == SEQ_MODIFY_TASK || jniResponse.getSeq() == SEQ_ADD_TASK){
            solveTaskModifyResult(jniResponse);
        }
    }

    /**
     * Closes the progress dialog, then needs a zero result that holds SettingParams whose parsed
     * result is true. On success it shows a toast, returns the edited task as "newtask" with
     * RESULT_OK and finishes the Activity behind mContext.
     */
    private void solveTaskModifyResult(JniResponse jniResponse){
        mAddView.dismissDialog();

        // When the result code is zero but the object is missing or of another type, the toast
        // carries no error text.
        if (jniResponse.getResult() != 0 || jniResponse.getObj() == null || !(jniResponse.getObj() instanceof SettingParams)) {
            ToastUtil.show(mContext, mContext.getString(R.string.NC_FAILED) + "："
                    + (jniResponse.getResult() == 0 ? "" : ErrorMsgManager.getString(mContext, jniResponse.getResult())));
            return;
        }

        SettingParams settingParams = (SettingParams) jniResponse.getObj();
        // Parse errors and failures of the Activity cast fall to the catch below, which shows the
        // generic failure toast.
        try {
            // A false result carries an error code that SmallHornOperationUtil shows, with the
            // record kind chosen by which command this reply answers.
            boolean result = LifeUtil.parseBoolResult(settingParams);
            if (!result) {
                int errorCode = LifeUtil.getErrorCode(settingParams);
                SmallHornOperationUtil.showToastFromNoUIThread(mContext, errorCode,
                        (jniResponse.getSeq() == SEQ_ADD_TASK ? SmallHornOperationUtil.SEQ_ADD_HORNTASK_RECORD : SmallHornOperationUtil.SEQ_MODIFY_HORNTASK_RECORD), mAddView.showToast());
                return;
            }


            ToastUtil.show(mContext, mContext.getString(mAddView.isEditMode()? R.string.modify_success : R.string.save_success));

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("newtask", mAddView.getDefaultTask());
            intent.putExtras(bundle);
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(mContext, mContext.getString(R.string.NC_FAILED));
        }
    }

    /**
     * Handles the horn-list reply. The transport result must be 0 with a SettingParams object, its
     * params JSON is parsed by Gson into HornListBean, and that bean's own result must be 1. Only
     * then is mAllPlayList replaced and the chosen strip rebuilt.
     */
    private void solveQueryAllPlayList(JniResponse jniResponse) {
        mAddView.dismissDialog();

        if (jniResponse.getResult() != 0 || jniResponse.getObj() == null || !(jniResponse.getObj() instanceof SettingParams)) {
            ToastUtil.show(mContext, mContext.getString(R.string.query_play_list_error) + "："
                    + (jniResponse.getResult() == 0 ? "" : ErrorMsgManager.getString(mContext, jniResponse.getResult())));
            return;
        }

        SettingParams settingParams = (SettingParams) jniResponse.getObj();
        HornListBean hornListBean = null;

        try {
            // Bad JSON is logged and leaves hornListBean null, which the next check handles.
            Gson gson = new Gson();
            hornListBean = gson.fromJson(settingParams.getParams(), HornListBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (hornListBean == null) {
            ToastUtil.show(mContext, mContext.getString(R.string.query_play_list_error));
            return;
        }

        if (hornListBean.getResult() != 1) {
            ToastUtil.show(mContext, mContext.getString(R.string.query_play_list_error) + "："
                    + ErrorMsgManager.getString(mContext, hornListBean.getResult()));
            return;
        }

        // The list is set even when the reply has no entries, so the play-list dialog then opens
        // empty instead of fetching again. initChoosedPlayList runs only when entries arrived.
        mAllPlayList = new ArrayList<>();
        if (hornListBean.getList() != null) {
            mAllPlayList.addAll(hornListBean.getList());
            initChoosedPlayList();
        }
    }

    /**
     * Positions past the end of the list are ignored.
     */
    private void onContentItemClick(int position) {
        if (position > mContentList.size() - 1) {
            return;
        }

        switch (getContentDialogType()) {
            case DIALOG_SHOW_REPEAT_DAYS:
                solveRepeatDaysItemClick(position);
                break;

            case DIALOG_SHOW_PLAY_LIST:
                solvePlayListItemClick(position);
                break;

            case DIALOG_SHOW_TOUCH_MODE:
                solveTouchModeItemClick(position);
                break;

            case DIALOG_SHOW_PLAY_MODE:
                solvePlayModeItemClick(position);
                break;

            default:
                break;
        }
    }

    /**
     * Toggles one horn in the task content. Adding is refused at five chosen horns and removing is
     * refused at one, each with a toast. Otherwise the row flips, the content string is rewritten
     * and the chosen strip is rebuilt from it.
     */
    private void solvePlayListItemClick(int position) {
        ArrayList<Integer> defaultPlayList = getDefaultPlayList();
        // The limits count ids in the content, not checked rows; this method updates both
        // together.
        if (defaultPlayList != null && defaultPlayList.size() == 5 && !mContentList.get(position).mIsChecked) {
            ToastUtil.show(mContext, mContext.getString(R.string.horn_most));
            return;
        }

        if (defaultPlayList != null && defaultPlayList.size() == 1 && mContentList.get(position).mIsChecked) {
            ToastUtil.show(mContext, mContext.getString(R.string.min_one));
            return;
        }

        boolean lastState = mContentList.get(position).mIsChecked;
        mContentList.get(position).mIsChecked = !lastState;
        mTaskContentAdapter.notifyItemChanged(position);

        // Adding appends "|id" after any existing content, e.g. "3|7" plus 9 gives "3|7|9", and
        // empty content gives just "9".
        StringBuilder content = new StringBuilder("");
        if (!lastState) {
            content.append(mAddView.getDefaultTask().getContent());
            if (content.length() > 0) {
                content.append("|");
            }
            content.append(mContentList.get(position).mId);
        } else if (defaultPlayList != null) {
            // Removing rebuilds the content from every other id, then drops the trailing bar:
            // "3|7" without 7 gives "3|" and then "3".
            for (Integer i : defaultPlayList) {
                if (i != mContentList.get(position).mId) {
                    content.append(i);
                    content.append("|");
                }
            }
            if (content.length() > 0) {
                content.setLength(content.length() - 1);
            }
        }
        mAddView.getDefaultTask().setContent(content.toString());
        LogUtils.e(null, "content="+mAddView.getDefaultTask().getContent());
        initChoosedPlayList();
    }

    /**
     * Single-select. A click on the checked row does nothing; otherwise only the clicked row is
     * checked, repeat becomes position + 1, the view text updates and the dialog closes after 150
     * ms.
     */
    private void solveRepeatDaysItemClick(int position) {
        boolean havaChoosed = mContentList.get(position).mIsChecked;
        if (havaChoosed) {
            return;
        }

        // Indexing by mPosition matches the list index because showRepeatDayDialog built each row
        // with position i.
        for (TaskContentChooseBean chooseBean : mContentList) {
            mContentList.get(chooseBean.mPosition).mIsChecked = chooseBean.mPosition == position;
        }
        mTaskContentAdapter.notifyDataSetChanged();

        mAddView.getDefaultTask().setRepeat(position + 1);
        mAddView.setRepeatDayText(mContentList.get(position).mContent);

        // The delay keeps the new check mark visible briefly. The close is skipped if the Activity
        // is finishing or destroyed by then.
        mAddView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mContentChooseDialog != null && !((Activity)mContext).isFinishing() && !((Activity)mContext).isDestroyed()){
                    mContentChooseDialog.dismiss();
                }
            }
        }, 150);
    }

    /**
     * Toggles one trigger bit in touch. A change that would leave touch at 0 or below is refused
     * with a toast, so at least one trigger stays chosen; e.g. touch 8 (body only) and a click on
     * body gives 8 - 8 = 0.
     */
    private void solveTouchModeItemClick(int position) {
        int[] modeArray = getModeSelectedArray(mAddView.getDefaultTask().getTouch());
        // The checked state comes from the touch bits, not from the row, so calculateTouchContent
        // adds a bit only when it is clear and removes it only when it is set.
        boolean choosed = modeArray[position] == 1;
        int touchVal = calculateTouchContent(position, !choosed);
        if (touchVal <= 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.min_one));
            return;
        }

        mAddView.getDefaultTask().setTouch(touchVal);
        mAddView.setTouchMode(touchVal);

        boolean oldChoosed = mContentList.get(position).mIsChecked;
        mContentList.get(position).mIsChecked = !oldChoosed;
        mTaskContentAdapter.notifyItemChanged(position);
    }

    /**
     * Same single-select flow as repeat days, writing offset = position + 1 and the play-mode
     * text.
     */
    private void solvePlayModeItemClick(int position) {
        boolean havaChoosed = mContentList.get(position).mIsChecked;
        if (havaChoosed) {
            return;
        }

        for (TaskContentChooseBean chooseBean : mContentList) {
            mContentList.get(chooseBean.mPosition).mIsChecked = chooseBean.mPosition == position;
        }
        mTaskContentAdapter.notifyDataSetChanged();

        mAddView.getDefaultTask().setOffset(position + 1);
        mAddView.setPlayModeText(mContentList.get(position).mContent);

        mAddView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mContentChooseDialog != null && !((Activity)mContext).isFinishing() && !((Activity)mContext).isDestroyed()){
                    mContentChooseDialog.dismiss();
                }
            }
        }, 150);
    }


    /**
     * Swaps the entry at position with the one above it, so position must be at least 1, then
     * rewrites the content in the new order. E.g. [A, B, C] at position 2 gives [A, C, B].
     */
    public void movePlayListItem(int position) {
        ArrayList<Object> list = mAddView.getPlayList();
        Object obj = list.get(position - 1);
        list.set(position - 1, list.get(position));
        list.set(position, obj);

        sortContent();
        mAddView.setPlayList(list, true);
    }

    /**
     * Removes the entry and rewrites the content. Five horns with no footer become four, so the
     * footer is put back; with four horns and a footer, removal leaves the footer at index 3 and
     * nothing is added. remove(Object) drops the first entry equal to the one at pos.
     */
    public void deletePlayListItem(int pos) {
        ArrayList<Object> playList = mAddView.getPlayList();
        playList.remove(playList.get(pos));

        if (playList.size() == 4) {
            if (playList.get(3) instanceof TaskContentChooseBean) {
                playList.add("addfooter");
            }
        }
        sortContent();
        mAddView.setPlayList(playList, true);
    }

    /**
     * Rebuilds the content from the view's list order, skipping the footer string and nulls; e.g.
     * beans 5 and 2 plus a footer give "5|2", and a list with no beans gives "".
     */
    private void sortContent() {
        StringBuilder content = new StringBuilder("");
        for (Object object : mAddView.getPlayList()) {
            if (object == null || !(object instanceof TaskContentChooseBean)) {
                continue;
            }
            content.append(((TaskContentChooseBean) object).mId);
            content.append("|");
        }

        if (content.length() > 0) {
            content.setLength(content.length() - 1);
        }

        mAddView.getDefaultTask().setContent(content.toString());
    }

    /**
     * The sure button is visible only for the play list and touch mode. Both branches just close
     * the dialog, because each click has already written its change to the task.
     */
    private void onSureBtnClick() {
        switch (getContentDialogType()) {
            case DIALOG_SHOW_PLAY_LIST:
                clickPlayListSure();
                break;
            case DIALOG_SHOW_TOUCH_MODE:
                clickTouchModeSure();
                break;
            default:
                break;
        }
    }

    private void clickPlayListSure() {
        mContentChooseDialog.dismiss();
    }

    private void clickTouchModeSure() {
        mContentChooseDialog.dismiss();
    }

    /**
     * Splits touch into four flags, with index i taking bit 3 - i: index 0 is 8 (body), 1 is 4
     * (face), 2 is 2 (head) and 3 is 1 (hand). E.g. 10 (binary 1010) gives [1, 0, 1, 0].
     */
    private int[] getModeSelectedArray(int val) {
        int[] modeArray = new int[4];
        for (int i = 0; i <= 3; ++i) {  //body touch，face touch，head touch，hand touch
            modeArray[i] = (val >> (3 - i)) & 1;
        }
        return modeArray;
    }

    /**
     * Joins the names of the set triggers with "、" in index order inside parentheses; touch 10
     * gives the body and head names. With no bits set, only "(" is built and returned.
     */
    public String getTouchModeString() {
        int[] modeArray = getModeSelectedArray(mAddView.getDefaultTask().getTouch());

        StringBuilder stringBuilder = new StringBuilder("(");
        for (int i = 0; i <= 3; ++i) {
            if (modeArray[i] > 0) {
                switch (i) {
                    case 0:
                        stringBuilder.append(mContext.getString(R.string.trigger_body));
                        stringBuilder.append("、");
                        break;
                    case 3:
                        stringBuilder.append(mContext.getString(R.string.trigger_hand));
                        stringBuilder.append("、");
                        break;
                    case 2:
                        stringBuilder.append(mContext.getString(R.string.trigger_head));
                        stringBuilder.append("、");
                        break;
                    case 1:
                        stringBuilder.append(mContext.getString(R.string.trigger_face));
                        stringBuilder.append("、");
                        break;
                }
            }
        }

        // A length above 1 means at least one name was added, so the trailing separator is swapped
        // for ")".
        if (stringBuilder.toString().length() > 1) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }

    /**
     * Maps a row to its bit, the reverse of getModeSelectedArray, and returns touch with that bit
     * added or subtracted. The arithmetic is plain addition, so check must be the opposite of the
     * bit's current state; unknown rows add 0.
     */
    private int calculateTouchContent(int pos, boolean check) {
        int touch;
        switch (pos) {
            case 0:
                touch = 8;
                break;
            case 3:
                touch = 1;
                break;
            case 2:
                touch = 2;
                break;
            case 1:
                touch = 4;
                break;
            default:
                touch = 0;
                break;
        }
        return mAddView.getDefaultTask().getTouch() + (check ? touch : -touch);
    }

    /********************************** content Dialog seg end**********************************************/

    public void onClickCreateBtn() {
        // Records a statistics event whose code depends on edit mode; it runs before validation,
        // so refused saves are counted too.
        DataStatisticsUtil.writeFunctionToDB(14,
                mAddView.isEditMode() ? 3596 : 3597, mContext);

        if(!isContentCorrect()){
            return ;
        }

        mAddView.showDialog();
        // Sends the task as JSON on an IO thread. The id is included only when editing, so the
        // command either changes that task or adds a new one.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                Map<String, Object> map = new HashMap<>();

                if(mAddView.isEditMode()){
                    map.put("id", mAddView.getDefaultTask().getId());
                }
                map.put("name", mAddView.getDefaultTask().getName());
                map.put("start_time", mAddView.getDefaultTask().getStart_time());
                map.put("end_time", mAddView.getDefaultTask().getEnd_time());
                map.put("content", mAddView.getDefaultTask().getContent());
                map.put("touch", mAddView.getDefaultTask().getTouch());
                map.put("type", mAddView.getDefaultTask().getType());
                map.put("repeat", mAddView.getDefaultTask().getRepeat());
                map.put("offset", mAddView.getDefaultTask().getOffset());
                map.put("state", mAddView.getDefaultTask().getState());
                String jsonObj = new JSONObject(map).toString();

                Settings setting = new Settings();
                setting.setUid(LifeConstant.CURRENT_UID);
                setting.setParams(jsonObj);
                setting.setType(mAddView.isEditMode() ? TYPE_MODIFY_TASK : TYPE_ADD_TASK);

                LogUtils.e(null, "确定 settings="+setting.toString());
                // The "refreshHornTaskList" flag is stored before the command is sent, whatever
                // its outcome.
                mSharedPreferencesUtil.writeSharedPreferences(mContext);
                mSharedPreferencesUtil.putValue("refreshHornTaskList", true);
                mSharedPreferencesUtil.commit();

                return NetApi.getInstance().onSendSettingCMD(setting, mAddView.isEditMode() ? SEQ_MODIFY_TASK : SEQ_ADD_TASK);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Nonzero means the send failed and no reply will follow, so the progress dialog
                // closes here; on zero it stays open until solveTaskModifyResult.
                if (integer != 0) {
                    mAddView.dismissDialog();
                    ToastUtil.show(mContext, mContext.getString(R.string.NC_FAILED) + "："
                            + ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));

    }

    /**
     * Final check before sending: start and end must not be in the past, the end must not be
     * before the start, and at least one horn must be chosen. Equal start and end pass here, while
     * checkDateTime rejects them when the end time is picked.
     */
    private boolean isContentCorrect(){
        if(mAddView.getDefaultTask().getStart_time() < System.currentTimeMillis() || mAddView.getDefaultTask().getEnd_time() < System.currentTimeMillis()){
            ToastUtil.show(mContext, mContext.getString(R.string.out_time));
            return false;
        }

        if(mAddView.getDefaultTask().getEnd_time() < mAddView.getDefaultTask().getStart_time()){
            ToastUtil.show(mContext, mContext.getString(R.string.start_over_end));
            return false;
        }

        if(TextUtils.isEmpty(mAddView.getDefaultTask().getContent())){
            ToastUtil.show(mContext, mContext.getString(R.string.play_list_cannot_empty));
            return false;
        }

        return true;
    }

}
