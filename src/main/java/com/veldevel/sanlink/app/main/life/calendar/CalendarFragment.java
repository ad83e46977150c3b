/*
 * Hosts the calendar widget used by CalendarActivity, which looks it up by tag and reads it
 * through getCalendarView. On creation it opens the calendar at the current date and selects it,
 * sets weekday labels and colors, and formats the title as year and month. Tapping the title opens
 * a dialog with year and month wheels. The dialog is built once on first use, its wheels are
 * repositioned to the shown month each time, and confirming jumps the calendar to the first day of
 * the chosen month.
 */
package com.veldevel.sanlink.app.main.life.calendar;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.ArrayWheelAdapter;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnTitleClickListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.util.TitleFormatter;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;
import com.veldevel.sanlink.app.main.life.view.WheelView;

import java.util.Arrays;
import java.util.Calendar;

public class CalendarFragment extends BaseFragment {

    private MaterialCalendarView calendarView;

    private WheelView mWheelViewYear;
    private WheelView mWheelViewMonth;
    private Dialog mDialog;

    public CalendarFragment() {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.activity_fragment_calendar, container, false);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        return view;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData() {
        showCalendarView();
    }

    @Override
    protected void readData(Bundle bundle) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    public MaterialCalendarView getCalendarView() {
        return calendarView;
    }

    private void showCalendarView() {
        // A CURRENT_UID of 0 only triggers a toast; the calendar is still set up.
        if (LifeConstant.CURRENT_UID == 0) {
            ToastUtil.show(getContext(), getString(R.string.eye_veldevel_empty));
        }
        // Calendar.getInstance() gives the current moment, so both the shown page and the
        // selection start at today.
        Calendar yesterday = Calendar.getInstance();
        calendarView.setCurrentDate(yesterday);
        calendarView.setSelectedDate(yesterday);
        // Labels are listed from Sunday to Saturday.
        String[] weekDays = new String[]{getString(R.string.week_day_sunday),
                getString(R.string.week_day_monday),
                getString(R.string.week_day_tuesday),
                getString(R.string.week_day_wednesday),
                getString(R.string.week_day_thursday),
                getString(R.string.week_day_friday),
                getString(R.string.week_day_saturday)};

        calendarView.setWeekDayLabels(weekDays);
        calendarView.setWeekDayLabelsColor(Color.parseColor("#5f696a"));
        calendarView.setBackgroundColor(Color.parseColor("#f2f6f8"));
        //顶部年月标题
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                // The month is shown with 1 added, so CalendarDay month 0 is displayed as 1.
                return getString(R.string.year_month_mark, day.getYear(), day.getMonth() + 1);
            }
        });
        calendarView.setOnTitleClickListener(new OnTitleClickListener() {
            @Override
            public void onClick() {
                showWheel(true);
            }
        });
        // Called with false, so the wheel dialog is built and positioned in advance but not shown.
        showWheel(false);
    }

    private synchronized void showWheel(boolean show) {
        // The dialog and both wheels are created only once; later calls just reposition the wheels
        // and show the dialog.
        if (this.mDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.wheel_view_2_col, null);
            View background = view.findViewById(R.id.dialog_background);
            View btn = view.findViewById(R.id.wheel_btn);
            background.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.dialog_background) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                    // Returning false leaves the touch unconsumed after the dismiss, so normal
                    // handling continues.
                    return false;
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doWheelSelect();
                }
            });
            // A single style object is shared by both wheels, so the second assignment of the same
            // sizes changes nothing.
            WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();

            mWheelViewYear = (WheelView) view.findViewById(R.id.wheel_view_first);
            mWheelViewYear.setWheelAdapter(new ArrayWheelAdapter(getContext())); // 文本数据源
            mWheelViewYear.setSkin(WheelView.Skin.Holo); // common皮肤
            mWheelViewYear.setWheelSize(3);
            mWheelViewYear.setLoop(true);
            mWheelViewYear.setWheelData(Arrays.asList(LifeConstant.years));  // 数据集合

            style.selectedTextSize = 20;
            style.textSize = 16;

            mWheelViewYear.setStyle(style);


            mWheelViewMonth = (WheelView) view.findViewById(R.id.wheel_view_second);
            mWheelViewMonth.setWheelAdapter(new ArrayWheelAdapter(getContext())); // 文本数据源
            mWheelViewMonth.setSkin(WheelView.Skin.Holo); // common皮肤
            mWheelViewMonth.setLoop(true);
            mWheelViewMonth.setWheelSize(3);
            mWheelViewMonth.setWheelData(Arrays.asList(LifeConstant.months));  // 数据集合

            style.selectedTextSize = 20;
            style.textSize = 16;

            mWheelViewMonth.setStyle(style);

            this.mDialog = LifeUtil.createDialog(getActivity(), view);
        }

        // 年份滚轮从2000年开始
        mWheelViewYear.setSelection(calendarView.getCurrentDate().getYear() - 2000);
        // The month index is used directly as the wheel position, for example March (month 2)
        // selects position 2.
        mWheelViewMonth.setSelection(calendarView.getCurrentDate().getMonth());
        if (!show) {
            return;
        }

        this.mDialog.show();
    }

    public void doWheelSelect() {

        // The positions are converted back the same way: year position 15 and month position 2
        // give CalendarDay(2015, 2, 1), the first day of that month.
        int year = mWheelViewYear.getCurrentPosition() + 2000;
        int month = mWheelViewMonth.getCurrentPosition();

        CalendarDay date = new CalendarDay(year, month, 1);

        calendarView.setCurrentDate(date, false);

        // The dialog is closed and every calendar view is refreshed after the new page is set.
        mDialog.dismiss();
        calendarView.refreshAllView();
    }

    private boolean isCreatDialogPending() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wheels exist only after showWheel has run, so each is null-checked before its
        // handler is released.
        if (mWheelViewYear != null) {
            mWheelViewYear.destoryHandler();
        }
        if (mWheelViewMonth != null) {
            mWheelViewMonth.destoryHandler();
        }
    }


}
