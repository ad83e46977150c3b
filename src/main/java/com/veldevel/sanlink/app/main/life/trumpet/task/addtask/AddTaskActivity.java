/*
 * Screen for creating or editing a timed horn task. It builds the form views, then hands the logic
 * to AddTaskPresenter, acting as the IAddTaskView that the presenter reads from and writes to.
 * Clicks on form rows become presenter calls. The presenter pushes back the device, edit mode,
 * default task, selected times, labels and chosen play list. Results of the add request arrive as
 * a local broadcast, which the receiver passes to the presenter. The chosen play list is one
 * ArrayList shared with ChoosedPlayListAdapter, so the list view only changes after setPlayList
 * asks for a redraw.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.addtask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.SelectTimeBean;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 创建定时任务界面
 */

public class AddTaskActivity extends BaseActivity implements View.OnClickListener
        , ChoosedPlayListAdapter.onPlayListClickListener, IAddTaskView {

    /**
     * Request code used by both createTask and editTask, so the caller's onActivityResult sees the
     * same code for either entry.
     */
    public static final int REQUEST_GO_TO_TASK = 200;
    public static final String NEW_TASK = "newtask";

    // 日历滚轮操作的类型
    public static final int START_TIME_SELECT_FLAG = 0;
    /**
     * With START_TIME_SELECT_FLAG (0), these are the values kept in mWheelSelectFlag to record
     * which date or time field the picker edits. onClick passes them to the presenter's pick
     * dialogs, and NONE_SELECT_FLAG (-1) is the starting value.
     */
    public static final int END_TIME_SELECT_FLAG = 1;
    public static final int START_DATE_SELECT_FLAG = 2;
    public static final int END_DATE_SELECT_FLAG = 3;
    public static final int NONE_SELECT_FLAG = -1;

    /**
     * Device the task belongs to. It is set by the presenter through setDeviceInfo and read back
     * through getDeviceInfo.
     */
    private UserInfo mDeviceInfo;

    /**
     * 已选定的播报列表
     */
    private RecyclerView mChoosedPlayListView;
    private ChoosedPlayListAdapter mPlayListAdapter;
    /**
     * Backing list of the chosen play list view. The adapter keeps this same instance, so
     * setPlayList only clears and refills it and never replaces it. getPlayList hands the live
     * list to the presenter for direct edits.
     */
    private ArrayList<Object> mHasChoosedList;

    /**
     * 添加按钮
     */
    private Button mAddBtn;
    /**
     * 执行开始时间
     */
    private TextView mStartTimeTv;
    private TextView mStartDateTv;

    /**
     * 执行结束时间
     */
    private TextView mEndTimeTv;
    private TextView mEndDateTv;

    /**
     * 投影仪开关按钮
     */
    private ImageButton mTouYingYi;
    /**
     * 自启控制
     */
    private LinearLayout mSelfModeLayout;
    private ImageView mTouchSelfCheck;
    /**
     * 触摸控制
     */
    private RelativeLayout mTouchModeLayout;
    private ImageView mTouchModeCheck;
    private TextView mTouchModeTv;
    /**
     * 重复日期
     */
    private RelativeLayout mRepeatDayLayout;

    /**
     * 播报模式
     */
    private RelativeLayout mPlayModeLayout;

    private TextView mPlayModeTv;
    private TextView mRepeatModeTv;

    /**
     * 是否是编辑模式
     */
    private boolean mIsEditMode;

    /**
     * 传入的默认task
     */
    private HornTaskListBean.TaskBean mDefaultTask;

    /**
     * 日历滚轮当前操作的类型
     */
    private int mWheelSelectFlag = NONE_SELECT_FLAG;

    /**
     * 日历滚轮选择的日期
     */
    private SelectTimeBean mSelectTime;

    /**
     * Created in initData. setDefaultTask, setExecuteDateText and setTouchMode all call into it,
     * so they work only once it exists.
     */
    private AddTaskPresenter mPresenter;

    /**
     * One handler shared by every instance of this screen and handed to the presenter through
     * getHandler. onDestroy removes everything queued on it.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();

    @Override
    public boolean showToast() {
        // Whether the presenter may show a toast is answered by the visibility that BaseActivity
        // reports.
        return super.isVisible();
    }

    private static class InteralHandler extends Handler {
    }

    @Override
    protected void initView() {
        // Must run before the lookups below, which find their views in this layout.
        setContentView(R.layout.activity_create_task);
        mChoosedPlayListView = (RecyclerView) findViewById(R.id.play_list_view);
        mAddBtn = (Button) findViewById(R.id.add_btn);

        mStartTimeTv = (TextView) findViewById(R.id.excute_start_time_text);
        mStartDateTv = (TextView) findViewById(R.id.excute_start_day_text);
        mEndTimeTv = (TextView) findViewById(R.id.excute_end_time_text);
        mEndDateTv = (TextView) findViewById(R.id.excute_end_day_text);

        mTouYingYi = (ImageButton) findViewById(R.id.touyingyi_check_btn);

        mRepeatDayLayout = (RelativeLayout) findViewById(R.id.repeat_day_layout);
        mSelfModeLayout = (LinearLayout) findViewById(R.id.self_mode_layout);
        mTouchModeLayout = (RelativeLayout) findViewById(R.id.touch_mode_layout);
        mPlayModeLayout = (RelativeLayout) findViewById(R.id.play_mode_layout);

        mPlayModeTv = (TextView) findViewById(R.id.play_mode);
        mRepeatModeTv = (TextView) findViewById(R.id.repeat_days_text);
        mTouchModeTv = (TextView) findViewById(R.id.trigger_touch);
        mTouchSelfCheck = (ImageView) findViewById(R.id.trigger_self_check);
        mTouchModeCheck = (ImageView) findViewById(R.id.trigger_touch_check);
    }

    @Override
    protected void initListener() {
        // Every view here shares this activity as its listener, and onClick tells them apart by
        // view id.
        mAddBtn.setOnClickListener(this);
        mStartTimeTv.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);
        mTouYingYi.setOnClickListener(this);
        mRepeatDayLayout.setOnClickListener(this);
        mSelfModeLayout.setOnClickListener(this);
        mTouchModeLayout.setOnClickListener(this);
        mPlayModeLayout.setOnClickListener(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in mReceiver, so both places must change
        // together.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiver,
                filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list and adapter are built before doInit, so that setPlayList, which uses both,
        // works if the presenter calls it during initialization.
        mHasChoosedList = new ArrayList<>();

        mPlayListAdapter = new ChoosedPlayListAdapter(this, mHasChoosedList);
        mPlayListAdapter.setPlayListClickListener(this);
        mChoosedPlayListView.setLayoutManager(new LinearLayoutManager(this));
        mChoosedPlayListView.setAdapter(mPlayListAdapter);
        mPresenter = new AddTaskPresenter(this, this);
        mPresenter.doInit(getIntent());
        // mIsEditMode is read after doInit, so an edit mode set through setEditMode during
        // initialization selects the edit title.
        setTitleText(getString(mIsEditMode ? R.string.title_activity_edit_horn_task : R.string.add_task));
    }

    /**
     * Starts the screen for a new task, passing only the device under the "deviceinfo" key.
     */
    public static void createTask(Activity view, UserInfo device) {
        Intent intent = new Intent(view, AddTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceinfo", device);
        intent.putExtras(bundle);
        view.startActivityForResult(intent, REQUEST_GO_TO_TASK);
    }

    /**
     * Starts the screen with the device and the task to edit under "oldtask". initData hands this
     * launch intent to the presenter's doInit.
     */
    public static void editTask(Activity view, UserInfo device, HornTaskListBean.TaskBean oldTask) {
        Intent intent = new Intent(view, AddTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("deviceinfo", device);
        bundle.putParcelable("oldtask", oldTask);
        intent.putExtras(bundle);
        view.startActivityForResult(intent, REQUEST_GO_TO_TASK);
    }

    @Override
    public void setDeviceInfo(UserInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setEditMode(boolean isEdit) {
        mIsEditMode = isEdit;
        // The button text is refreshed at once so it always matches the new mode.
        setAddBtnText();
    }

    @Override
    public void setDefaultTask(HornTaskListBean.TaskBean task) {
        mDefaultTask = task;
        // Passes the task's start and end times to the presenter before it prepares the date
        // picker dialog. This needs mPresenter to exist already.
        mPresenter.initSelectTime(mDefaultTask.getStart_time(), mDefaultTask.getEnd_time());
        mPresenter.initDatePickDialog();
        // 播报模式和重复日期
        if (mDefaultTask.getOffset() - 1 >= 0 && mDefaultTask.getRepeat() - 1 >= 0) {
            // Offset and repeat are 1-based indexes into the mode and day string tables: offset 1
            // selects TASK_PLAY_MODE[0]. Both labels are set only when both values are at least 1;
            // otherwise both keep their current text.
            setPlayModeText(getString(Constant.TASK_PLAY_MODE[mDefaultTask.getOffset() - 1]));
            setRepeatDayText(getString(Constant.TASK_REPEAT_DAYS[mDefaultTask.getRepeat() - 1]));
        }
        setTouchMode(mDefaultTask.getTouch());
    }

    @Override
    public boolean isEditMode() {
        return mIsEditMode;
    }

    @Override
    public HornTaskListBean.TaskBean getDefaultTask() {
        return mDefaultTask;
    }

    @Override
    public void setAddBtnText() {
        mAddBtn.setText(getString(mIsEditMode ? R.string.save_horn_text : R.string.create));
    }

    @Override
    public void onClick(View v) {
        // Each clickable view id maps to one presenter call. The date and time fields pass their
        // wheel flag so the presenter knows which value the picker edits. Several branches also
        // record a usage statistic around the presenter call.
        switch (v.getId()) {
            case R.id.add_btn:
                mPresenter.onClickCreateBtn();
                DataStatisticsUtil.writeFunctionToDB(14, 3591, AddTaskActivity.this);
                break;
            case R.id.excute_end_day_text:
                mPresenter.showDatePickDialog(END_DATE_SELECT_FLAG, true);
                break;
            case R.id.excute_end_time_text:
                mPresenter.showTimePickDialog(END_TIME_SELECT_FLAG, true);
                break;
            case R.id.excute_start_day_text:
                mPresenter.showDatePickDialog(START_DATE_SELECT_FLAG, true);
                break;
            case R.id.excute_start_time_text:
                mPresenter.showTimePickDialog(START_TIME_SELECT_FLAG, true);
                break;
            case R.id.play_mode_layout:
                DataStatisticsUtil.writeFunctionToDB(14, 3590, AddTaskActivity.this);
                mPresenter.showContentDialog(AddTaskPresenter.DIALOG_SHOW_PLAY_MODE);
                break;
            case R.id.repeat_day_layout:
                DataStatisticsUtil.writeFunctionToDB(14, 3586, AddTaskActivity.this);
                mPresenter.showContentDialog(AddTaskPresenter.DIALOG_SHOW_REPEAT_DAYS);
                break;
            case R.id.self_mode_layout:
                mPresenter.onClickSelfTouch();
                break;
            case R.id.touch_mode_layout:
                DataStatisticsUtil.writeFunctionToDB(14, 3588, AddTaskActivity.this);
                mPresenter.showContentDialog(AddTaskPresenter.DIALOG_SHOW_TOUCH_MODE);
                break;
            case R.id.touyingyi_check_btn:
                DataStatisticsUtil.writeFunctionToDB(14, 3589, AddTaskActivity.this);
                mPresenter.switchTouYingYi();
                break;
        }
    }

    @Override
    public int getWheelSelectFlag() {
        return mWheelSelectFlag;
    }

    @Override
    public void setWheelSelectFlag(int flag) {
        mWheelSelectFlag = flag;
    }

    @Override
    public void setSelectTime(SelectTimeBean timeBean) {
        // Stores the bean, then redraws all four date and time labels from it.
        mSelectTime = timeBean;
        setExecuteDateText();
    }

    @Override
    public SelectTimeBean getSelectedTime() {
        return mSelectTime;
    }

    /***
     * 设置 开始日期、结束日期时分秒
     */
    @Override
    public void setExecuteDateText() {
        // Both the start and end date labels show the same year, month and day from mSelectTime.
        // Only the hour and minute differ, each formatted by the presenter's getZeroString.
        // mSelectTime must be set before this runs.
        mStartDateTv.setText(mSelectTime.mYear + getString(R.string.year)+mSelectTime.mMonth + getString(R.string.month)+mSelectTime.mDay+
                getString(R.string.day));
        mStartTimeTv.setText(mPresenter.getZeroString(mSelectTime.mStartHour)+":"+
                mPresenter.getZeroString(mSelectTime.mStartMinute));
        mEndDateTv.setText(mSelectTime.mYear + getString(R.string.year)+mSelectTime.mMonth + getString(R.string.month)+mSelectTime.mDay+
                getString(R.string.day));
        mEndTimeTv.setText(mPresenter.getZeroString(mSelectTime.mEndHour)+":"+
                mPresenter.getZeroString(mSelectTime.mEndMinute));
    }

    @Override
    public void setTouYingYiSwitch() {
        // A default task with state 1 shows the on switch, and any other state shows off.
        // mDefaultTask must be set before this runs.
        mTouYingYi.setImageResource(mDefaultTask.getState() == 1 ? R.mipmap.switch_on_controls
                : R.mipmap.switch_off_controls);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and handler work removed so no broadcast or queued message
        // reaches the presenter after the screen is gone. removeCallbacksAndMessages(null) drops
        // everything on the shared static handler, including work posted by other instances.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mReceiver);
        mPresenter.destoryHandler();
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
        if(mPresenter != null){
            mPresenter.close();
        }
    }

    /**
     * 接收添加任务的网络结果
     */

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents without a "response" extra are dropped before the action is even checked.
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveTaskAddNetResult(response);
            }
        }
    };

    @Override
    public void setRepeatDayText(String text) {
        mRepeatModeTv.setText(text);
    }

    @Override
    public void setPlayModeText(String text) {
        mPlayModeTv.setText(text);
    }

    @Override
    public Handler getHandler() {
        return INTERAL_HANDLER;
    }

    @Override
    public void setPlayList(ArrayList<Object> list, boolean isSyncChange) {

        // When isSyncChange is true, the presenter has already edited mHasChoosedList in place.
        // The list argument is then ignored and only a redraw is requested.
        if (isSyncChange) {
            mPlayListAdapter.notifyDataSetChanged();
            return;
        }

        if (list == null) {
            return;
        }
        // Contents are replaced inside the instance the adapter holds. A null list returns earlier
        // and leaves the current items untouched.
        mHasChoosedList.clear();
        mHasChoosedList.addAll(list);
        mPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickAdd() {
        // Reached from the adapter's add row. It records a statistic and opens the play list
        // dialog.
        DataStatisticsUtil.writeFunctionToDB(14, 3587, AddTaskActivity.this);
        mPresenter.showContentDialog(AddTaskPresenter.DIALOG_SHOW_PLAY_LIST);
    }

    @Override
    public void onClickMove(int pos) {
        // The position is the adapter row's layout position, passed on unchanged.
        mPresenter.movePlayListItem(pos);
    }

    @Override
    public void onClickDelete(int pos) {
        mPresenter.deletePlayListItem(pos);
    }

    @Override
    public ArrayList<Object> getPlayList() {
        // Returns the live list, not a copy. The presenter's edits to it show only after
        // setPlayList(..., true).
        return mHasChoosedList;
    }

    @Override
    public void setTouchMode(int value) {
        LogUtils.e(null, "modeValue=" + value);
        // Value 0 checks the self-start option and clears the touch text. Any nonzero value checks
        // the touch option and shows the presenter's touch mode string. For example,
        // setTouchMode(0) checks mTouchSelfCheck and unchecks mTouchModeCheck.
        mTouchSelfCheck.setImageResource(value == 0 ?
                R.mipmap.permission_checked : R.mipmap.permission_not_checked
        );
        mTouchModeCheck.setImageResource(value != 0 ?
                R.mipmap.permission_checked : R.mipmap.permission_not_checked
        );
        if (value == 0) {
            mTouchModeTv.setText("");
        } else {
            mTouchModeTv.setText(mPresenter.getTouchModeString());
        }
    }

    @Override
    public void showDialog() {
        // Overridden so the presenter can show and hide the base class's dialog through the view
        // interface.
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
