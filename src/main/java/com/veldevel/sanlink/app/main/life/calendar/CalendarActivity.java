/*
 * Shows the calendar screen for one device: it hosts a CalendarFragment holding the calendar
 * widget, plus a schedule list area and a create-schedule entry, and hands all logic to a
 * CalendarPresenter through the ICalendarView methods. Device replies arrive as local broadcasts;
 * a reply with result 0 and a non-null payload is turned into a Message by the presenter and
 * posted to the handler, which passes it back to the presenter on the main thread. The handler
 * also carries delayed INIT and RESUME steps posted from onStart and onResume. Calendar page and
 * date changes are forwarded to the presenter, and a successful return from the create-schedule
 * screen triggers a refresh.
 */
package com.veldevel.sanlink.app.main.life.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnDateSelectedListener;
import com.veldevel.sanlink.app.main.life.calendar.listener.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.view.MaterialCalendarView;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

/**
 * 日历页面
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, ICalendarView,
        OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Request code for CreateScheduleActivity; onActivityResult refreshes only when this code
     * comes back with RESULT_OK.
     */
    public static final int CREATE_SCHEDULE_REQUEST = 555;
    private static final String TAG = "-->CalendarActivity";
    /**
     * Handler message codes for the delayed presenter init and first resume; every other code is
     * treated as presenter data.
     */
    private static final int INIT = 100;
    private static final int RESUME = 101;
    //日历单例模式的Fragment
    private static final String SINGLE = "fragment";
    /**
     * Starts false and is set by the first onResume, so the delayed RESUME message is posted once
     * per activity instance.
     */
    private boolean isFrist = false;
    private TextView titleName;// 公共头部标题
    private ImageButton leftBtn, rightBtn;
    private Context mContext;
    private Fragment fragment;
    private LinearLayout createScheduleLL;//创建日程区域
    private RelativeLayout listLayout;
    private ImageView imgNull;
    private TextView tvNull;
    private Button createScheduleBtn;
    private CalendarPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private TextView tvSchedule;
    private TextView mRobotNameTv;
    private ProgressBar mProgressBar;
    /**
     * Holds the "deviceinfo" parcelable from the launching intent; it stays null when there are no
     * extras, and is cast to UserInfo wherever it is read.
     */
    private Object object;
    private MaterialCalendarView mCalendarView;
    private View divider;

    //广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent extra "response" holds the JniResponse; the sequence number tells the
            // presenter which request this reply answers.
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && response.getSeq() == 9001L || response.getSeq() == 9002L || response.getSeq() == 9005L) {
                // Result 0 is success: the loading dialog is closed, and the payload, if any, is
                // turned into a handler message.
                if (response.getResult() == 0) {
                    dismissDialog();
                    if (response.getObj() == null) {
                        return;
                    }
                    Message msg = mPresenter.handleAction(response.getSeq(), response.getObj());
                    handler.sendMessage(msg);
                } else {
                    dismissDialog();
                    // Results 1 and -1 produce no toast; any other non-zero code is shown through
                    // ErrorMsgManager, and every failure is logged.
                    if (response.getResult() != 1 && response.getResult() != -1) {
                        showToast(ErrorMsgManager.getString(mContext, response.getResult()));
                    }
                    LogUtils.i(null, "reponse: " + response.getResult());
                }
            }
        }
    };

    /**
     * Runs on the main thread; INIT and RESUME come from this activity, and every other code comes
     * from presenter messages (handleAction or sendDelayHandler).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT:
                    mPresenter.doInit();
                    break;
                case RESUME:
                    mPresenter.doResume(true);
                    break;
                default:
                    // Presenter data messages close the loading dialog before being handled,
                    // matching the dismiss on the broadcast path.
                    dismissDialog();
                    mPresenter.doHandlerMsg(msg);
                    break;

            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_calendar);

        mRecyclerView = (RecyclerView) findViewById(R.id.schedule_rv);
        divider = findViewById(R.id.divider);
        createScheduleLL = (LinearLayout) findViewById(R.id.createSchedule);
        listLayout = (RelativeLayout) findViewById(R.id.schedule_list);

        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);

        createScheduleBtn = (Button) findViewById(R.id.createScheduleBtn);

        mRobotNameTv = (TextView) findViewById(R.id.tv_title_robot);

        titleName = (TextView) findViewById(R.id.actionbar_title);
        tvSchedule = (TextView) findViewById(R.id.schedule_title);

        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        rightBtn = (ImageButton) findViewById(R.id.right_imbt);
        leftBtn.setImageResource(R.mipmap.actionbar_back);

        // The context is stored here, so the presenter built in initData and the Toast and
        // receiver calls rely on initView having run first.
        mContext = this;
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this); // 左按钮
        createScheduleBtn.setOnClickListener(this);// 创建日程
        createScheduleLL.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Registers for the same action string "26" that onReceive compares against; it is
        // unregistered in onDestroy.
        filter.addAction(String.valueOf(26));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The loading dialog opened here is closed when a device reply arrives or when the handler
        // processes a presenter message.
        showDialog();
        mPresenter = new CalendarPresenter(mContext, this);

        titleName.setText(getString(R.string.recent_use_schedule));

        // Without extras, the robot name label stays unset and object stays null, which makes
        // setLayoutImage(false) return early and getDeviceInfo return null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String robotName = bundle.getString("robot_name");
            object = bundle.getParcelable("deviceinfo");
            mRobotNameTv.setText(robotName);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment field is assigned only inside the posted Runnable, so once it has run,
        // later onStart calls skip this setup.
        if (fragment == null) {
            mBaseView.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    // A fragment already registered under the tag (for example, after the activity
                    // is recreated) is reused rather than added a second time.
                    fragment = getSupportFragmentManager().findFragmentByTag(SINGLE);
                    if (fragment == null) {
                        fragment = new CalendarFragment();
                    }
                    showFragment(fragment);
                }
            });

            // INIT is posted 200 ms after onStart, and onResume posts RESUME on the same 200 ms
            // delay.
            handler.sendEmptyMessageDelayed(INIT, 200);
        }
    }

    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding only when not yet added keeps a single fragment under the SINGLE tag; show() then
        // makes a hidden one visible again.
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment_calendar, fragment, SINGLE);
        }
        transaction.show(fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFrist) {

            handler.sendEmptyMessageDelayed(RESUME, 200);
            isFrist = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        // Drops pending INIT, RESUME and presenter messages so none reach the presenter after it
        // is closed below.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (mPresenter != null) {
            mPresenter.close();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.createScheduleBtn:
            case R.id.createSchedule:
                //创建日程
                DataStatisticsUtil.writeFunctionToDB(12, 3073, mContext);

                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, getString(R.string.network_error));
                    return;
                }
                mPresenter.doCreateSchedule();
                break;
            default:
                break;

        }

    }

    @Override
    public void setLayoutImage(boolean isEmpty) {
        // When isEmpty is false and device info is present, it hides the schedule title, shows the
        // list layout and sets the placeholder icon and "no schedule" text; when isEmpty is true,
        // it shows the title and hides the list layout.
        if (!isEmpty) {
            if (object == null) return;
            tvSchedule.setVisibility(View.INVISIBLE);
            UserInfo userInfo = (UserInfo) object;
            listLayout.setVisibility(View.VISIBLE);
            imgNull.setImageResource(getScheduleIcon(userInfo.getType()));
            tvNull.setText(R.string.no_schedule);
        } else {
            tvSchedule.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the placeholder icon from the device type suffix: for example "x_be" or "x_d" gives
     * b_no_schedule, while "x_c", null or an empty string gives a_no_schedule.
     */
    private int getScheduleIcon(String model) {
        if (TextUtils.isEmpty(model)) {
            return R.mipmap.a_no_schedule;
        } else if (
                model.endsWith("_b") ||
                        model.endsWith("_be") ||
                        model.endsWith("_d") ||
                        model.endsWith("_de")
                ) {
            return R.mipmap.b_no_schedule;
        } else {
            return R.mipmap.a_no_schedule;

        }
    }

    @Override
    public MaterialCalendarView getCalendarView() {
        // The widget is read from the tagged fragment each time it is requested; if the fragment
        // or its widget is missing, the activity is finished and the method can return null.
        CalendarFragment fragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag(SINGLE);

        if (fragment == null) {
            finish();
        } else {
            mCalendarView = fragment.getCalendarView();
        }

        if (mCalendarView != null) {
            // Listeners are re-registered on every call, so page and date changes reach
            // onMonthChanged and onDateSelected.
            mCalendarView.setOnDateChangedListener(this);
            mCalendarView.setOnMonthChangedListener(this);
        } else {
            finish();
        }
        return mCalendarView;
    }

    @Override
    public Button getCreateScheduleBtn() {
        return createScheduleBtn;
    }

    @Override
    public RecyclerView getRecycleView() {
        return mRecyclerView;
    }

    @Override
    public void sendDelayHandler(Message msg, int delay) {
        // Lets the presenter schedule its own messages; they come back through the handler's
        // default branch.
        handler.sendMessageDelayed(msg, delay);
    }

    @Override
    public LinearLayout getCreateScheduleLL() {
        return this.createScheduleLL;
    }

    @Override
    public View getDividerView() {
        return divider;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return (UserInfo) object;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        mPresenter.doOnMonthChange(date);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        mPresenter.doOnDateSelect(date);
    }

    @Override
    public void startCreateSchedule(Bundle bundle) {
        // A null bundle is ignored and no screen opens; otherwise its extras are copied to
        // CreateScheduleActivity.
        if (bundle == null) {
            return;
        }
        Intent intent = new Intent(mContext, CreateScheduleActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, CREATE_SCHEDULE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_SCHEDULE_REQUEST && resultCode == RESULT_OK) {
            // Passing false to doResume separates this refresh after creating a schedule from the
            // first resume, which passes true.
            mPresenter.doResume(false);
        }
    }

    @Override
    public CalendarActivity getViewACtivity() {
        return this;
    }

}
