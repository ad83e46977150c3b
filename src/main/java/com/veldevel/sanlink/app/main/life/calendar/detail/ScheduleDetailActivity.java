/*
 * Shows one schedule entry read-only and offers an edit button that reopens it in
 * CreateScheduleActivity. initData reads the selected year, month and day and a ScheduleDetailBean
 * from the intent extras, then setView fills the widgets that initView looked up, so initView must
 * run before initData. A weekly repeat is stored as a bit mask in the bean's content:
 * getWeekSelectedArray unpacks it into seven flags, and setWeekDayView colors the matching day
 * buttons. When the editor returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.veldevel.sanlink.app.main.life.calendar.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;
import com.veldevel.sanlink.util.DataStatisticsUtil;

/**
 * 日程安排详情页面
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView titleName;
    private TextView jobTv;
    private TextView jobContentTv;
    private TextView timeTv;
    private TextView repeatTv;
    private Button btnEdit;

    private Button btnMonday;
    private Button btnTuesday;
    private Button btnWednesday;
    private Button btnThursday;
    private Button btnFriday;
    private Button btnSaturday;
    private Button btnSunday;

    private LinearLayout mRepeatLayout;

    /**
     * Date of the entry being shown. The month is displayed as mSelectedMonth + 1, so it is held
     * zero-based (0 shows as 1).
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;

    /**
     * Bean from the "parcel" extra. It is shown here and handed on unchanged to the editor.
     */
    private ScheduleDetailBean mScheduleDetailBean;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_schedule_detail);
        imgBack = (ImageView) findViewById(R.id.header_back_iv);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        jobTv = (TextView) findViewById(R.id.tvJob);
        jobContentTv = (TextView) findViewById(R.id.tvJobContent);
        timeTv = (TextView) findViewById(R.id.tvTime);
        repeatTv = (TextView) findViewById(R.id.tvRepeat);
        btnEdit = (Button) findViewById(R.id.btn_editTask);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getString(R.string.schedule_detial));

        btnMonday = (Button) findViewById(R.id.mon);
        btnTuesday = (Button) findViewById(R.id.tues);
        btnWednesday = (Button) findViewById(R.id.wen);
        btnThursday = (Button) findViewById(R.id.thur);
        btnFriday = (Button) findViewById(R.id.fri);
        btnSaturday = (Button) findViewById(R.id.sat);
        btnSunday = (Button) findViewById(R.id.sun);
        mRepeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The launching intent must carry these extras. A missing int reads as 0, and a missing
        // "parcel" leaves the bean null, which setView then dereferences.
        Bundle bundle = getIntent().getExtras();
        mSelectedYear = bundle.getInt("selected_year");
        mSelectedMonth = bundle.getInt("selected_month");
        mSelectedDay = bundle.getInt("selected_day");
        mScheduleDetailBean = bundle.getParcelable("parcel");

        setView();
    }

    private void setView() {
        String startDate = DateUtil.timeStamp2Date(mScheduleDetailBean.getStart_time());
        String endDate = DateUtil.timeStamp2Date(mScheduleDetailBean.getEnd_time());
        String mode = "";
        // Turns the bean's mode code into a task label. For an unknown code the error is logged
        // and a toast is shown, and the label stays empty.
        switch (mScheduleDetailBean.getMode()) {
            case CreateScheduleActivity.SCHEDULE_TASK_VOICE:
                mode = getString(R.string.audio_warn);
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_SING:
                mode = getString(R.string.sing);
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_DANCE:
                mode = getString(R.string.voice_order_text_014);
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_CRUSE:
                mode = getString(R.string.recent_use_freewalk);
                break;
            case CreateScheduleActivity.SCHEDULE_TASK_TRUMPT:
                mode = getString(R.string.recent_use_horn);
                break;
            default:
                Log.e("YHW", "should not here");
                ToastUtil.show(getBaseContext(), getString(R.string.get_data_error));
                break;
        }
        jobTv.setText(mode);
        jobContentTv.setText(mScheduleDetailBean.getDes());
        // Date parts are joined with localized year, month and day suffixes, followed by the time
        // range. For example, mSelectedMonth 4 is shown as 5.
        timeTv.setText(mSelectedYear + getString(R.string.year) + (mSelectedMonth + 1) + getString(R.string.month) + mSelectedDay + getString(R.string.day) + startDate + "-" + endDate);
        // The repeat layout is hidden first, so only the weekly case (3) shows it. For repeat
        // values outside 1 to 4, repeatTv keeps its layout text.
        showRepeatLayout(false);
        switch (mScheduleDetailBean.getRepeat()) {
            case 1:
                repeatTv.setText(getString(R.string.once));
                break;
            case 2:
                repeatTv.setText(getString(R.string.repeat_by_day));
                break;
            case 3:
                repeatTv.setText(R.string.repeat_by_week);
                // content is a weekday bit mask, and only the weekly repeat reads it.
                setWeekDayView(getWeekSelectedArray(mScheduleDetailBean.getContent()));
                showRepeatLayout(true);
                break;
            case 4:
                repeatTv.setText(getString(R.string.repeat_by_year));
                break;
        }
    }

    /**
     * weekSelected needs at least seven entries, index 0 being Monday and index 6 Sunday. Only the
     * selected days turn blue, and the other buttons keep their layout color.
     */
    public void setWeekDayView(int[] weekSelected) {
        for (int i = 0; i < 7; i++) {
            if (weekSelected[i] > 0) {
                switch (i) {
                    case 0:
                        btnMonday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 1:
                        btnTuesday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 2:
                        btnWednesday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 3:
                        btnThursday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 4:
                        btnFriday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 5:
                        btnSaturday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    case 6:
                        btnSunday.setTextColor(ContextCompat.getColor(this,R.color.blueText));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Bit 6 of content is Monday and bit 0 is Sunday. For example, content 65 (binary 1000001)
     * gives (65>>6)&1 = 1 at index 0 and 65&1 = 1 at index 6, so Monday and Sunday are set and
     * every other entry is 0. Bits above 6 are ignored.
     */
    private int[] getWeekSelectedArray(int content) {
        int[] weekSelected = new int[7];

        for (int i = 0; i <= 6; i++) {
            weekSelected[i] = (content >> (6 - i)) & 0x01;
        }
        return weekSelected;
    }

    /**
     * If the layout was not found, this does nothing.
     */
    public void showRepeatLayout(boolean isShow) {
        if (mRepeatLayout != null) {
            mRepeatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.btn_editTask:
                // The statistics record is written before the network check, so the click is
                // counted even when offline.
                DataStatisticsUtil.writeFunctionToDB(12, 3085, this);
                if (!LifeUtil.getNetworkStatus(this)) {
                    ToastUtil.show(this, getString(R.string.network_error));
                    return;
                }
                // The editor gets the same keys that initData reads, plus edit_mode = true so it
                // opens in edit mode.
                Bundle bundle = new Bundle();
                bundle.putInt("selected_year", mSelectedYear);
                bundle.putInt("selected_month", mSelectedMonth);
                bundle.putInt("selected_day", mSelectedDay);
                bundle.putParcelable("parcel", mScheduleDetailBean);
                bundle.putBoolean("edit_mode", true);
                Intent intent = new Intent(this, CreateScheduleActivity.class);
                intent.putExtras(bundle);
                // Request code 0x22b is matched in onActivityResult.
                startActivityForResult(intent, 0x22b);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit is passed back to the screen that opened this one, and this stale
        // detail view is closed.
        if (requestCode == 0x22b && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
