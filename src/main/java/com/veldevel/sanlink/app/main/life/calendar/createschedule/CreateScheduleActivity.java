/*
 * Builds the screen for creating or editing a calendar schedule, where the user picks a task icon,
 * a date, start and end times, a repeat mode and weekdays. Every choice goes to
 * CreateSchedulePresenter, which reads and changes the views through the ICreateScheduleView
 * getters. Replies arrive as local broadcasts that carry a JniResponse. The receiver filters them
 * by sequence number, onSuccess turns each accepted one into a Message, and mHandler then shows
 * toasts, passes list data to the presenter, or finishes with RESULT_OK once a schedule is saved.
 * The receiver is registered in initReceiver and removed in onDestroy, where mHandler is also
 * cleared and set to null.
 */
package com.veldevel.sanlink.app.main.life.calendar.createschedule;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import org.json.JSONObject;

/**
 * 新建和修改界面
 *
 */
public class CreateScheduleActivity extends BaseActivity implements View.OnClickListener, ICreateScheduleView {

    /**
     * Assigned at the end of initView; initData, initReceiver, the receiver and the handler all
     * use it, so initView has to run before them.
     */
    private Context mContext;

    /**
     * 判断是新建还是编辑
     */
    private boolean isEdit = false;


    /**
     * 语音提醒
     */
    public static final int SCHEDULE_TASK_VOICE = 1;
    /**
     * 语音唱歌
     */
    public static final int SCHEDULE_TASK_SING = 2;
    /**
     * 舞蹈
     */
    public static final int SCHEDULE_TASK_DANCE = 3;
    /**
     * 巡航
     */
    public static final int SCHEDULE_TASK_CRUSE = 4;
    /**
     * 喇叭喊话
     */
    public static final int SCHEDULE_TASK_TRUMPT = 5;
    /**
     * 新通知内容
     */
    public static final int SCHEDULE_TASK_NPS = 7;

    /**
     * These codes serve two roles on mHandler messages: as msg.what to pick a branch and as
     * msg.arg1 to pick an outcome, so SHOW_ERROR and GET_LIST_ERROR each appear in both fields.
     */
    private static final int ADD_SUCCESS = 6;
    private static final int ADD_FAILURE = 8;
    private static final int SHOW_PERMISSION = 11;
    private static final int SHOW_ERROR = 12;
    private static final int GET_LIST_ERROR = 13;
    /**
     * GET_MEDIALIST_SUCCESS and GET_HORNLIST_SUCCESS are also passed to the presenter's
     * processData to tell it which kind of list the SettingParams holds.
     */
    public static final int GET_MEDIALIST_SUCCESS = 9;
    public static final int GET_HORNLIST_SUCCESS = 10;

    /**
     * Created with no Looper argument while the activity is constructed, so it runs on the main
     * thread and every UI update triggered by a broadcast passes through here; the presenter
     * reaches it through getHandler and sendHandlerMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The literal 10 equals GET_HORNLIST_SUCCESS; a message with this what only shows
                // the progress dialog and carries no data.
                case 10:
                    showDialog();
                    break;
                // List replies from onSuccess: arg1 names the list kind and obj holds the
                // SettingParams to pass on, while any other arg1 falls through to the generic
                // get_data_error toast.
                case GET_LIST_ERROR:
                    dismissDialog();
                    if (msg.arg1 == GET_MEDIALIST_SUCCESS) {
                        mPreseneter.processData((SettingParams) msg.obj, GET_MEDIALIST_SUCCESS);
                    } else if (msg.arg1 == GET_HORNLIST_SUCCESS) {
                        mPreseneter.processData((SettingParams) msg.obj, GET_HORNLIST_SUCCESS);
                    } else {
                        showToast(getString(R.string.get_data_error));
                    }
                    break;
                // Save and error outcomes. With arg1 ADD_SUCCESS, for example a new schedule saved
                // while isEdit is false, it toasts save_success, sets RESULT_OK for the caller and
                // finishes. With arg1 SHOW_ERROR, the negative code in arg2 goes through
                // checkOperationScheduleErrorCode. With arg1 GET_LIST_ERROR, the result code in
                // arg2 is turned into text by ErrorMsgManager.
                case SHOW_ERROR:
                    if (msg.arg1 == ADD_SUCCESS) {
                        showToast(isEdit ? getString(R.string.modify_success) : getString(R.string.save_success));
                        setResult(RESULT_OK);
                        finish();
                    } else if (msg.arg1 == ADD_FAILURE) {
                        showToast(getString(R.string.NC_FAILED));
                    } else if (msg.arg1 == SHOW_PERMISSION) {
                        showToast(getString(R.string.no_permission));
                    } else if (msg.arg1 == SHOW_ERROR) {
                        checkOperationScheduleErrorCode(msg.arg2);
                    } else if (msg.arg1 == GET_LIST_ERROR) {
                        showToast(ErrorMsgManager.getString(mContext, msg.arg2));
                    }
                    break;
            }

        }
    };
    private ImageButton imgBack;
    private TextView titleName;
    private TextView titleTv, selectTv, timeStart, timeEnd;
    private Button btnComplete, btnMonday, btnTuesday, btnWednesday, btnSaturday, btnSunday, btnThursday, btnFriday;
    private ImageView imgVoice, imgSound, imgDance, imgWalk, imgHorn;
    private RelativeLayout onceLayout, dayLayout, yearLayout;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            // Because the filter admits only action "26", this test comes down to the sequence
            // number being 9003, 9004 or 3006; any other reply is ignored. A nonzero getResult
            // shows ErrorMsgManager's text for that code, while zero hands the response to
            // onSuccess.
            if (String.valueOf(26).equals(action)
                    && response.getSeq() == 9003L
                    || response.getSeq() == 9004L
                    || response.getSeq() == 3006L) {
                if (response.getResult() == 0) {
                    dismissDialog();
                    onSuccess(response);
                } else {
                    dismissDialog();
                    showToast(ErrorMsgManager.getString(mContext, response.getResult()));
                }
            }
        }
    };
    /**
     * Filled in initData in fixed orders: icons imgVoice, imgSound, imgDance, imgWalk, imgHorn;
     * weekday buttons from Sunday through Saturday; repeat rows once, daily, yearly.
     */
    private ImageView[] mTaskImgs;
    private Button[] mWeeklyButtons;
    private View[] mRepeatSettingItems;

    /**
     * Created in initData; it also receives onActivityResult data and is shut down in onDestroy.
     */
    private CreateSchedulePresenter mPreseneter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_schedule);
        imgBack = (ImageButton) findViewById(R.id.left_imbt);
        imgVoice = (ImageView) findViewById(R.id.voice_remainder);
        imgSound = (ImageView) findViewById(R.id.sing);
        imgDance = (ImageView) findViewById(R.id.dance);
        imgWalk = (ImageView) findViewById(R.id.cruse);
        imgHorn = (ImageView) findViewById(R.id.trumpt);
        titleName = (TextView) findViewById(R.id.actionbar_title);
        titleTv = (TextView) findViewById(R.id.tv_title_robot);
        selectTv = (TextView) findViewById(R.id.selected_schedule);
        timeStart = (TextView) findViewById(R.id.tv_time_start);
        timeEnd = (TextView) findViewById(R.id.tv_time_end);
        btnComplete = (Button) findViewById(R.id.complete);
        btnMonday = (Button) findViewById(R.id.mon);
        btnTuesday = (Button) findViewById(R.id.tues);
        btnWednesday = (Button) findViewById(R.id.wen);
        btnThursday = (Button) findViewById(R.id.thur);
        btnFriday = (Button) findViewById(R.id.fri);
        btnSaturday = (Button) findViewById(R.id.sat);
        btnSunday = (Button) findViewById(R.id.sun);
        onceLayout = (RelativeLayout) findViewById(R.id.once);
        dayLayout = (RelativeLayout) findViewById(R.id.daily);
        yearLayout = (RelativeLayout) findViewById(R.id.yearly);
        imgBack.setImageResource(R.mipmap.actionbar_back);
        mContext = this;

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // getExtras() must not be null here, so the starting intent has to carry extras; a missing
        // "edit_mode" reads as false, which means create.
        isEdit = getIntent().getExtras().getBoolean("edit_mode");

        titleName.setText(getString(isEdit ? R.string.schedule_modify : R.string.schedule_create));

        // The arrays are filled before the presenter exists, so its getters return them rather
        // than null once the presenter starts reading the intent.
        mTaskImgs = new ImageView[]{imgVoice, imgSound, imgDance, imgWalk, imgHorn};
        mWeeklyButtons = new Button[]{btnSunday, btnMonday, btnTuesday,
                btnWednesday, btnThursday, btnFriday, btnSaturday};
        mRepeatSettingItems = new View[]{onceLayout, dayLayout, yearLayout};

        mPreseneter = new CreateSchedulePresenter(mContext, this);
        mPreseneter.getIntentData(getIntent());

    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                intentFilter);
    }

    /**
     * Converts a successful JniResponse into at most one handler message, and a null payload sends
     * nothing. Sequences 9003 and 9004 are save replies, checked in order for permission, then a
     * negative error code, then the boolean result. Sequence 3006 is a list reply, checked by
     * onCheckResult and then routed by the params type.
     */
    private void onSuccess(JniResponse response) {
        Message msg = mHandler.obtainMessage();
        // what starts as SHOW_ERROR and is switched to GET_LIST_ERROR only for list payloads that
        // pass onCheckResult.
        msg.what = SHOW_ERROR;
        if (response.getObj() == null) {
            return;
        }
        if (response.getSeq() == 9003L
                || response.getSeq() == 9004L) {
            if (!LifeUtil.havePermission((SettingParams) response.getObj())) {
                msg.arg1 = SHOW_PERMISSION;
                mHandler.sendMessage(msg);
                return;
            }
            int result = LifeUtil.getErrorCode((SettingParams) response.getObj());
            // Example: a code of -2 sends arg1 SHOW_ERROR with arg2 -2, which the handler shows as
            // already_have_schedule; zero or above falls through to parseBoolResult.
            if (result < 0) {
                msg.arg1 = SHOW_ERROR;
                msg.arg2 = result;
                mHandler.sendMessage(msg);
                return;
            }
            boolean success = LifeUtil.parseBoolResult((SettingParams) response.getObj());
            if (success) {
                msg.arg1 = ADD_SUCCESS;
                mHandler.sendMessage(msg);
            } else {
                msg.arg1 = ADD_FAILURE;
                mHandler.sendMessage(msg);
            }
        } else if (response.getSeq() == 3006L) {
            SettingParams params = (SettingParams) response.getObj();
            if (!onCheckResult(params)) {
                msg.arg1 = GET_LIST_ERROR;
                msg.arg2 = LifeUtil.getResultCode(params);
                mHandler.sendMessage(msg);
                return;
            }
            // Types 1048832, 1049088 and 1049344 reach the presenter as a media list and 1050655
            // as a horn list; any other type sends no message.
            switch (params.getType()) {
                case 1048832:
                case 1049088:
                case 1049344:
                    msg.what = GET_LIST_ERROR;
                    msg.arg1 = GET_MEDIALIST_SUCCESS;
                    msg.obj = params;
                    mHandler.sendMessage(msg);
                    break;
                case 1050655:
                    msg.what = GET_LIST_ERROR;
                    msg.arg1 = GET_HORNLIST_SUCCESS;
                    msg.obj = params;
                    mHandler.sendMessage(msg);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is handed on whatever its requestCode; the presenter gets only resultCode
        // and data.
        mPreseneter.doActivityResult(resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreseneter.doDestory();
        // The receiver is unregistered and queued messages are dropped before mHandler is nulled,
        // so no later broadcast or pending message reaches this finished screen.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if (mPreseneter != null) {
            mPreseneter.close();
        }
    }

    @Override
    protected void initListener() {
        imgBack.setOnClickListener(this);
        imgVoice.setOnClickListener(this);
        imgSound.setOnClickListener(this);
        imgDance.setOnClickListener(this);
        imgWalk.setOnClickListener(this);
        imgHorn.setOnClickListener(this);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        btnMonday.setOnClickListener(this);
        btnTuesday.setOnClickListener(this);
        btnWednesday.setOnClickListener(this);
        btnThursday.setOnClickListener(this);
        btnFriday.setOnClickListener(this);
        btnSaturday.setOnClickListener(this);
        btnSunday.setOnClickListener(this);
        btnComplete.setOnClickListener(this);
        onceLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        titleTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.complete:
                // Statistics are written before the network check, so a tap is counted even when
                // offline; with no network it shows network_error and doComplete is not called.
                DataStatisticsUtil.writeFunctionToDB(12, 3083, mContext);
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, getString(R.string.network_error));
                    return;
                }
                mPreseneter.doComplete();
                break;
            // Each repeat row clears the presenter's earlier choice, logs an event, sets a repeat
            // mode (1 once, 2 daily, 4 yearly) and shows the selected_view found inside the tapped
            // row.
            case R.id.once:
                DataStatisticsUtil.writeFunctionToDB(12, 3079, mContext);
                mPreseneter.clearChoose();
                LifeUtil.recordAppEvent(28, 7174, LifeUtil.getCurrTime(), mContext);
                mPreseneter.setRepeatMode(1);
                v.findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
            case R.id.daily:
                DataStatisticsUtil.writeFunctionToDB(12, 3080, mContext);
                mPreseneter.clearChoose();
                LifeUtil.recordAppEvent(28, 7175, LifeUtil.getCurrTime(), mContext);
                mPreseneter.setRepeatMode(2);
                v.findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
            case R.id.yearly:
                DataStatisticsUtil.writeFunctionToDB(12, 3082, mContext);
                mPreseneter.clearChoose();
                LifeUtil.recordAppEvent(28, 7177, LifeUtil.getCurrTime(), mContext);
                mPreseneter.setRepeatMode(4);
                v.findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
            case R.id.sun:
            case R.id.tues:
            case R.id.wen:
            case R.id.thur:
            case R.id.fri:
            case R.id.sat:
            case R.id.mon:
                DataStatisticsUtil.writeFunctionToDB(12, 3081, mContext);
                mPreseneter.performTouchWeekDay((Button) v);
                break;
            case R.id.tv_time_start:
                // showTimeWheel gets 0 for the start time and 1 for the end time.
                mPreseneter.showTimeWheel(0);
                break;
            case R.id.tv_time_end:
                mPreseneter.showTimeWheel(1);
                break;
            case R.id.tv_title_robot:
                mPreseneter.showDateWheel();
                break;
            case R.id.voice_remainder:
            case R.id.sing:
            case R.id.dance:
            case R.id.cruse:
            case R.id.trumpt:
                // All five task icons share this call and pass the tapped view.
                mPreseneter.confirmChangeTask(v);
                break;
        }
    }

    /**
     * 检查操作日程返回的结果是否正确
     *
     * @param error_code 错误码
     * @return true 正确，false 错误
     */
    private boolean checkOperationScheduleErrorCode(int error_code) {
        // Maps save error codes -1 to -7 and -100 to toasts, with -2 and -100 both showing
        // already_have_schedule; any other code shows nothing and returns true.
        if (error_code == -1) {
            showToast(getString(R.string.schedule_task_full));
            return false;
        } else if (error_code == -2) {
            showToast(getString(R.string.already_have_schedule));
            return false;
        } else if (error_code == -3) {
            showToast(getString(R.string.schedule_task_passed));
            return false;
        } else if (error_code == -4) {
            showToast(getString(R.string.schedule_task_unfinished));
            return false;
        } else if (error_code == -5) {
            showToast(getString(R.string.no_permission));
            return false;
        } else if (error_code == -6) {
            showToast(getString(R.string.unmodify_schedule_data));
            return false;
        } else if (error_code == -7) {
            showToast(getString(R.string.schedule_record_miss));
            return false;
        } else if (error_code == -100) {
            showToast(getString(R.string.already_have_schedule));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测创建日程返回结果
     */
    private boolean onCheckResult(SettingParams settingParams) {
        // A null argument toasts NC_FAILED and fails. Otherwise getParams() is parsed as JSON and
        // passes only when "result" equals LifeConstant.CMD_RET_SUCCESS, with optInt reading a
        // missing key as 0. Any exception, such as text that is not JSON, returns true, so
        // onSuccess goes on to its type switch.
        try {
            if (settingParams == null) {
                showToast(getString(R.string.NC_FAILED));
                return false;
            }
            String params = settingParams.getParams();
            JSONObject object = new JSONObject(params);
            int result = object.optInt("result");
            if (result != LifeConstant.CMD_RET_SUCCESS) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return true;
        }

    }

    @Override
    public void setDateTv(int year, int month, int day) {
        if (titleTv != null) {
            // No zero padding is added, so single-digit months and days stay one character.
            titleTv.setText(year + "-" + month + "-" + day);
        }
    }

    @Override
    public TextView getStartText() {
        return timeStart;
    }

    @Override
    public TextView getEndText() {
        return timeEnd;
    }

    @Override
    public TextView getSelectedTv() {
        return selectTv;
    }

    @Override
    public RelativeLayout getOnceLayout() {
        return onceLayout;
    }

    @Override
    public RelativeLayout getDayLayout() {
        return dayLayout;
    }

    @Override
    public RelativeLayout getYearLayout() {
        return yearLayout;
    }

    /**
     * The getters return the activity's own view and array instances, so callers change the live
     * views.
     */
    @Override
    public View[] getRepeatSettingItems() {
        return mRepeatSettingItems;
    }

    @Override
    public Button[] getWeeklyButtons() {
        return mWeeklyButtons;
    }

    @Override
    public ImageView[] getImages() {
        return mTaskImgs;
    }

    @Override
    public void sendHandlerMessage(Message message) {
        // Posts through mHandler, so a message's what and arg1 must use the codes handleMessage
        // switches on.
        mHandler.sendMessage(message);
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void clearTaskItemSelected() {
        // Resets all five task icons to their unselected images, picking each by view id.
        for (ImageView iv : mTaskImgs) {
            switch (iv.getId()) {
                case R.id.voice_remainder:
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_voice_unselected));
                    break;
                case R.id.sing:
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_sing_unselected));
                    break;
                case R.id.dance:
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_dance_unselected));
                    break;
                case R.id.cruse:
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_cruse_unselected));
                    break;
                case R.id.trumpt:
                    iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_trumpt_unselected));
                    break;
            }
        }
    }

    @Override
    public void setTaskItemSelected(int taskType) {
        // Highlights only the icon for taskType and does not clear the others, so switching tasks
        // needs clearTaskItemSelected first; SCHEDULE_TASK_NPS and unknown types change nothing.
        switch (taskType) {
            case SCHEDULE_TASK_VOICE:
                imgVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_voice_selected));
                break;
            case SCHEDULE_TASK_SING:
                imgSound.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_sing_selected));
                break;
            case SCHEDULE_TASK_DANCE:
                imgDance.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_dance_selected));
                break;
            case SCHEDULE_TASK_CRUSE:
                imgWalk.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_cruse_selected));
                break;
            case SCHEDULE_TASK_TRUMPT:
                imgHorn.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_calendar_trumpt_selected));
                break;
        }
    }

    @Override
    public void setWeekDayView(int[] weekArray) {
        // Reads weekArray index 0 as Monday through 6 as Sunday, unlike mWeeklyButtons, which
        // starts with Sunday. Each entry above zero is passed to performTouchWeekDay, the same
        // call a tap makes. The array needs at least seven entries.
        for (int i = 0; i < 7; i++) {
            if (weekArray[i] > 0) {
                switch (i) {
                    case 0:
                        mPreseneter.performTouchWeekDay(btnMonday);
                        break;
                    case 1:
                        mPreseneter.performTouchWeekDay(btnTuesday);
                        break;
                    case 2:
                        mPreseneter.performTouchWeekDay(btnWednesday);
                        break;
                    case 3:
                        mPreseneter.performTouchWeekDay(btnThursday);
                        break;
                    case 4:
                        mPreseneter.performTouchWeekDay(btnFriday);
                        break;
                    case 5:
                        mPreseneter.performTouchWeekDay(btnSaturday);
                        break;
                    case 6:
                        mPreseneter.performTouchWeekDay(btnSunday);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }


}
