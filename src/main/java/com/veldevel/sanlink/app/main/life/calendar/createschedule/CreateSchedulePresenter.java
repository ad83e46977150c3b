/*
 * Drives a screen for creating or editing a timed schedule entry. It keeps the chosen date, start
 * and end times, repeat mode with a weekday bitmask, and task mode with its value as fields that
 * view callbacks change and the submit path reads. Time and date wheel dialogs are built once in
 * the constructor. Sing, dance and horn tasks are picked from a paged list dialog that processData
 * fills, and voice text returns through doActivityResult. doComplete validates the fields and
 * sends an add or modify request on an io thread, reporting nonzero result codes through the view.
 */
package com.veldevel.sanlink.app.main.life.calendar.createschedule;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.adapter.ArrayWheelAdapter;
import com.veldevel.sanlink.app.main.life.calendar.util.CalendarOperationUtil;
import com.veldevel.sanlink.app.main.life.calendar.util.HornListBean;
import com.veldevel.sanlink.app.main.life.calendar.util.TaskBean;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;
import com.veldevel.sanlink.app.main.life.view.VerticalSpaceItemDecoration;
import com.veldevel.sanlink.app.main.life.view.WheelView;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written on the main thread by view callbacks, and the map functions in addSchedule,
 * modifySchedule and getOperationList read them on an io thread, so each request uses the values
 * current when its function runs.
 */
public class CreateSchedulePresenter extends BasePresenter {
    /**
     * Page size sent with each list request, and the row count that turns on load-more in
     * setDialogList; processData and setDialogList also use a literal 20 for numbering and page
     * maths, so the two must stay equal.
     */
    private static final int SINGLE_REQUEST_COUNT = 20;
    /**
     * Task categories kept in mScheduleType; OTHER marks list-based tasks whose numbered display
     * text is stripped in onTaskStart before submit.
     */
    private static final int SCHEDULE_TYPE_VOICE = 1;
    private static final int SCHEDULE_TYPE_CRUISE = 2;
    private static final int SCHEDULE_TYPE_OTHER = 3;
    /**
     * Values of threadOperation that choose the branch of onTaskStart: submit a schedule or open
     * the list dialog.
     */
    private static int THREAD_OPERATION_CREATE = 1;
    private static int THREAD_OPERATION_GET_LIST = 2;
    /***********************************Repeat*********************************/
    /**
     * 重复模式
     */
    private int mRepeat = 0;
    /**
     * 重复模式对应值 每周
     */
    private int mContent = 0;
    /**
     * *
     *   模式
     * 值为: 语音提醒=1;舞蹈=3；唱歌=2；号角=5；巡航=4;
     * */
    private int mMode = 0;
    /**
     * 模式对应值
     */
    private int mValue = 0;
    private Context mContext;
    private ICreateScheduleView mView;
    /**
     * Which time label the wheel dialog is editing: 0 start, 1 end, -1 none; set by showTimeWheel
     * and cleared by onWheelClick.
     */
    private int wheelClickFlag = -1;

    /**
     * -1 in hour and minute means the time is not chosen yet, which checkSubmitParam rejects.
     */
    private int mStartHour, mStartMinute;

    private int mEndHour, mEndMinute;
    /**
     * Task mode a clicked row in the open list dialog will assign; createListDialog sets it to 2,
     * 3 or 5 from CurrentGet.
     */
    private int mPendingMode = 0;
    private Dialog mDialog;
    private ScheduleDetailBean mScheduleDetailBean;
    /**
     * Stays -1 until a task button is pressed or voice text returns.
     */
    private int mScheduleType = -1;
    /**
     * Result code from the voice input screen, matched in doActivityResult.
     */
    private final static int RECOGNITION = 4;
    /**
     * Sent with every add or modify request; nothing here changes it from 0.
     */
    private int isConflict = 0;
    private Dialog timeDialog;
    /**
     * Type code sent with list requests; it also picks the list dialog's title and mPendingMode.
     */
    private int CurrentGet = 0;
    /**
     * Static, so every instance shares the page count; processData sets it to ceil(total_count /
     * 20).
     */
    private static int mTotalPages;
    PullRefreshLayout refreshLayout;
    /**
     * Intent extras saved by getIntentData; setNullLayout reads the device info parcel from them.
     */
    private Bundle bundle;
    XRecyclerView mRecyclerView;
    ScheduleListAdapter mScheduleListAdapter;
    /**
     * True makes onTaskStart call modifySchedule with mId instead of addSchedule.
     */
    private boolean isEditMode = false;
    /**
     * The month is kept 1-based: getIntentData adds 1 to the extra and the date wheels subtract 1
     * for their positions.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    private int mId;
    /**
     * Set to THREAD_OPERATION_CREATE by doComplete and to THREAD_OPERATION_GET_LIST by the sing,
     * dance and horn buttons.
     */
    private int threadOperation = 1;
    /**
     * Adapter position of the last clicked list row, -1 before any click; together with
     * mSelectedTaskString it decides which row shows the check mark.
     */
    private int mSelectedListTaskPosition = -1;
    /**
     * Description sent as the schedule text; list rows set it to their numbered label and
     * onTaskStart strips the number.
     */
    private String mSelectedTaskString;
    private View nullLayout;
    private ImageView nullImg;

    /**
     * Builds both wheel dialogs immediately, so the view must already return its time labels and
     * host activity when this runs.
     */
    public CreateSchedulePresenter(Context context, ICreateScheduleView view) {
        super(context);
        mContext = context;
        this.mView = view;
        initView();

    }

    /**
     * Holds the rows of every page loaded so far in the list dialog; setDialogList clears it on
     * page 1.
     */
    List<TaskBean> mTaksBeanList = new ArrayList<TaskBean>();
    private Dialog dateDialog;

    /***************************************************init view***************************************************************/
    private void initView() {
        // The preferences carry the loadingResult flag that processData writes and the load-more
        // listener reads.
        mPreference = SharedPreferencesUtil.getInstance();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        mStartHour = mEndHour = hour;
        mStartMinute = mEndMinute = minute;
        // End defaults to 15 minutes after start, but a roll into hour 0 is held at 23:59; 23:50
        // plus 15 gives 00:05, so end becomes 23:59. These labels are replaced just below.
        calendar.add(Calendar.MINUTE, 15);
        if (calendar.get(Calendar.HOUR_OF_DAY) != 0) {
            mEndHour = calendar.get(Calendar.HOUR_OF_DAY);
            mEndMinute = calendar.get(Calendar.MINUTE);
        } else {
            mEndHour = 23;
            mEndMinute = 59;
        }
        String startTime = LifeUtil.getFormatTime(mStartHour, mStartMinute);
        mView.getStartText().setText(startTime);
        String endTime = LifeUtil.getFormatTime(mEndHour, mEndMinute);
        mView.getEndText().setText(endTime);
        // Both times end up as -1 with placeholder labels, so a new schedule cannot be submitted
        // until times are picked; setEditContent refills them when editing.
        mEndHour = mStartHour = -1;
        mEndMinute = mStartMinute = -1;
        mView.getStartText().setText(mContext.getString(R.string.start_time));
        mView.getEndText().setText(mContext.getString(R.string.end_time));
        // Each dialog is built once here; the show methods reuse it.
        initTimeWheel();
        initDateDialog();
    }

    /**
     * Without extras nothing is read and bundle stays null.
     */
    public void getIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            bundle = intent.getExtras();
            isEditMode = bundle.getBoolean("edit_mode");
            mSelectedYear = bundle.getInt("selected_year");
            // The extra is 0-based; it is stored 1-based for DateUtil.date2TimeStamp and
            // setDateTv.
            mSelectedMonth = bundle.getInt("selected_month") + 1;
            mSelectedDay = bundle.getInt("selected_day");
            mScheduleDetailBean = bundle.getParcelable("parcel");
            mView.setDateTv(mSelectedYear, mSelectedMonth, mSelectedDay);
            setEditContent(mScheduleDetailBean);
            // Runs after the content is filled so each posted delegate measures the laid-out
            // views.
            setTouchDelegate();
        }

    }

    /**
     * Copies an existing schedule into the fields and labels; a null bean leaves the unset
     * defaults.
     */
    private void setEditContent(ScheduleDetailBean bean) {
        if (bean == null)
            return;
        //解析日程的起止时间
        String startTimeString = DateUtil.timeStamp2Date(bean
                .getStart_time());
        String endTimeString = DateUtil.timeStamp2Date(bean.getEnd_time());
        // The formatted time is split on ':' and its first two parts parsed as hour and minute, so
        // it must begin with hour:minute.
        String[] startTimes = startTimeString.split(":");
        String[] endTimes = endTimeString.split(":");

        mStartHour = Integer.parseInt(startTimes[0]);
        mStartMinute = Integer.parseInt(startTimes[1]);
        mEndHour = Integer.parseInt(endTimes[0]);
        mEndMinute = Integer.parseInt(endTimes[1]);
        mSelectedTaskString = bean.getDes();
        mView.getSelectedTv().setText(mSelectedTaskString);

        mView.getStartText().setText(startTimeString);
        mView.getEndText().setText(endTimeString);

        mRepeat = bean.getRepeat();
        mValue = bean.getValue();
        mId = bean.getId();
        mMode = bean.getMode();
        mView.clearTaskItemSelected();
        mView.setTaskItemSelected(mMode);
        // Clearing zeroes mContent and every repeat mark before the saved repeat is shown.
        clearChoose();
        // Repeat values are 1 once, 2 daily, 3 weekly with a day bitmask in content, and 4 yearly;
        // any other value leaves nothing marked.
        switch (mRepeat) {
            case 1:
                mView.getOnceLayout().findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
            case 2:
                mView.getDayLayout().findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
            case 3://week
                mContent = bean.getContent();
                if (mContent > 0) {
                    int[] arraySelected = getWeekSelectedArray(mContent);
                    // mContent is zeroed after decoding; only the decoded array is handed to the
                    // view.
                    mContent = 0;
                    mView.setWeekDayView(arraySelected);
                }
                break;
            case 4:
                mView.getYearLayout().findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 扩展Button点击范围
     */
    private void setTouchDelegate() {
        // Each enlargement is posted to the parent so the hit rect is read after layout; weekday
        // buttons grow 5 dp on every side.
        for (final Button button : mView.getWeeklyButtons()) {
            final View parent = (View) button.getParent();
            parent.post(new Runnable() {

                @Override
                public void run() {
                    Rect bounds = new Rect();
                    button.getHitRect(bounds);
                    int increaseSize = ScreenUtil.dip2px(5);
                    bounds.top -= increaseSize;
                    bounds.bottom += increaseSize;
                    bounds.left -= increaseSize;
                    bounds.right += increaseSize;
                    parent.setTouchDelegate(new TouchDelegate(bounds, button));
                }
            });
        }

        // Repeat rows grow 10 dp above and below only.
        for (final View view : mView.getRepeatSettingItems()) {
            final View parent = (View) view.getParent();
            parent.post(new Runnable() {

                @Override
                public void run() {
                    Rect r = new Rect();
                    view.getHitRect(r);
                    int size = ScreenUtil.dip2px(10);
                    r.top -= size;
                    r.bottom += size;
                    parent.setTouchDelegate(new TouchDelegate(r, view));
                }
            });
        }
    }

    /**
     * Resets weekday toggles, mContent and repeat-row marks; mRepeat keeps its value.
     */
    public void clearChoose() {
        clearWeekDaySelected();
        clearRepeatItemSelected();
    }

    private void clearRepeatItemSelected() {
        for (View view : mView.getRepeatSettingItems()) {
            view.findViewById(R.id.selected_view).setVisibility(View.GONE);
        }
    }

    private void clearWeekDaySelected() {
        // Tag 0 marks a weekday as off; performTouchWeekDay toggles on this tag.
        mContent = 0;
        for (Button button : mView.getWeeklyButtons()) {
            button.setTag(0);
            button.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        }
    }

    /**
     * 根据值反向获取
     */
    private int[] getWeekSelectedArray(int content) {
        // Bit 6 - i goes to index i, so Monday (bit 6) is index 0 and Sunday (bit 0) is index 6;
        // content 65 gives 1,0,0,0,0,0,1.
        int[] weeks = new int[7];

        for (int i = 0; i <= 6; i++) {
            weeks[i] = (content >> (6 - i)) & 1;
        }
        return weeks;
    }

    /**
     * Any weekday tap clears the once, daily and yearly marks and sets weekly repeat (3), then
     * flips that day's tag, color and bit.
     */
    public void performTouchWeekDay(Button button) {
        clearRepeatItemSelected();
        mRepeat = 3;
        // A null tag counts as off, so the first tap adds the day.
        if (button.getTag() != null && (Integer) button.getTag() != 0) {
            button.setTag(0);
            button.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            calculateContent(button, false);
        } else {
            button.setTag(1);
            button.setTextColor(ContextCompat.getColor(mContext, R.color.blueText));
            calculateContent(button, true);
        }
    }

    /**
     * Monday is 64 down to Saturday 2, and Sunday is 1; the tag check in performTouchWeekDay keeps
     * each bit from being added twice, so Monday then Friday gives 64 + 4 = 68.
     */
    private int calculateContent(View view, boolean isAdd) {
        int i = 0;
        // An unmatched view id leaves i at 0, so mContent does not change.
        switch (view.getId()) {
            case R.id.sun:
                i = 1;
                break;
            case R.id.mon:
                i = 1 << (7 - 1);
                break;
            case R.id.tues:
                i = 1 << (7 - 2);
                break;
            case R.id.wen:
                i = 1 << (7 - 3);
                break;
            case R.id.thur:
                i = 1 << (7 - 4);
                break;
            case R.id.fri:
                i = 1 << (7 - 5);
                break;
            case R.id.sat:
                i = 1 << (7 - 6);
                break;
        }
        mContent = mContent + (isAdd ? i : -i);
        return mContent;
    }

    /***************************************************task***************************************************************/
    public void confirmChangeTask(final View view) {
        // Goes straight on when no task is set or the same task is pressed again; otherwise
        // onClickTask runs only after OK in the confirm dialog.
        if (mMode == 0 || mMode == getClickTaskId(view)) {
            onClickTask(view);
            return;
        }
        LinearLayout ll = (LinearLayout) mView.getViewActivity().getLayoutInflater().inflate(R.layout.ll_confirm_abort_task, null);
        Button cancel = (Button) ll.findViewById(R.id.cancel);
        Button ok = (Button) ll.findViewById(R.id.ok);
        final Dialog mHintDialog = LifeUtil.createDialog(mView.getViewActivity(), ll);
        mHintDialog.setCancelable(true);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHintDialog.isShowing()) {
                    mHintDialog.dismiss();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHintDialog.isShowing()) {
                    mHintDialog.dismiss();
                }
                onClickTask(view);
            }
        });
        mHintDialog.show();
    }

    /**
     * Maps a task button to the numbers mMode uses: voice 1, sing 2, dance 3, cruise 4, horn 5;
     * any other view gives 0.
     */
    private int getClickTaskId(View view) {
        int id = 0;
        switch (view.getId()) {
            case R.id.voice_remainder:
                id = 1;
                break;
            case R.id.sing:
                id = 2;
                break;
            case R.id.dance:
                id = 3;
                break;
            case R.id.cruse:
                id = 4;
                break;
            case R.id.trumpt:
                id = 5;
                break;

        }

        return id;
    }

    /**
     * Each branch records a statistics event, then voice opens the input screen, cruise toggles in
     * place, and sing, dance and horn open the list dialog from page 1.
     */
    private void onClickTask(View view) {
        switch (view.getId()) {
            case R.id.voice_remainder:
                DataStatisticsUtil.writeFunctionToDB(12, 3074,
                        mContext);
                mScheduleType = SCHEDULE_TYPE_VOICE;
                // The current text is passed for editing only when voice is already the chosen
                // mode.
                String content = mMode == CreateScheduleActivity.SCHEDULE_TASK_VOICE ? mView.getSelectedTv().getText().toString() : null;
                // The recognised text comes back through doActivityResult.
                LifeUtil.StartActivityForResult(mView.getViewActivity(), VoiceInputActivity.class, content, 8);
                break;
            case R.id.cruse:
                DataStatisticsUtil.writeFunctionToDB(12, 3077,
                        mContext);
                mScheduleType = SCHEDULE_TYPE_CRUISE;
                mSelectedTaskString = mContext.getString(R.string.recent_use_freewalk);
                // Pressing cruise while it is chosen clears the mode to 0 and shows the no-play
                // text instead.
                mMode = (mMode == CreateScheduleActivity.SCHEDULE_TASK_CRUSE) ? 0 : CreateScheduleActivity.SCHEDULE_TASK_CRUSE;
                mView.getSelectedTv().setText(
                        (mMode == 0) ? mContext
                                .getString(R.string.horn_no_play) : mSelectedTaskString);
                mView.clearTaskItemSelected();
                mView.setTaskItemSelected(mMode);
                break;
            case R.id.sing:
                DataStatisticsUtil.writeFunctionToDB(12, 3075,
                        mContext);
                mScheduleType = SCHEDULE_TYPE_OTHER;
                CurrentGet = 0x100100;//singing

                threadOperation = THREAD_OPERATION_GET_LIST;
                // mCurrentPage is static, so this reset affects every instance.
                mCurrentPage = 1;
                onTaskStart();
                break;
            case R.id.dance:
                DataStatisticsUtil.writeFunctionToDB(12, 3076,
                        mContext);
                mScheduleType = SCHEDULE_TYPE_OTHER;
                CurrentGet = 0x100300;//dancing
                threadOperation = THREAD_OPERATION_GET_LIST;
                mCurrentPage = 1;
                onTaskStart();
                break;
            case R.id.trumpt:
                DataStatisticsUtil.writeFunctionToDB(12, 3078,
                        mContext);
                mScheduleType = SCHEDULE_TYPE_OTHER;
                CurrentGet = 0x10081F;//trumpet
                threadOperation = THREAD_OPERATION_GET_LIST;
                mCurrentPage = 1;
                onTaskStart();
                break;
        }
    }

    /**
     * Touches views and shows toasts, so it must run on the main thread; failed validation returns
     * before any message or request.
     */
    public void onTaskStart() {
        if (threadOperation == THREAD_OPERATION_CREATE) {
            // mSelectedMonth is already 1-based here.
            long startTime = DateUtil.date2TimeStamp(mSelectedYear, mSelectedMonth, mSelectedDay, mStartHour,
                    mStartMinute);
            long endTime = DateUtil.date2TimeStamp(mSelectedYear, mSelectedMonth, mSelectedDay, mEndHour,
                    mEndMinute);
            if (!checkSubmitParam(startTime, endTime))
                return;
            Message msg = new Message();
            // Message 10 goes to the view's handler before the request starts; the view decides
            // what it does.
            msg.what = 10;
            mView.sendHandlerMessage(msg);

            // For sing, dance and horn tasks, the description submitted is the displayed text
            // after its list number and dot_space. Text without dot_space leaves
            // mSelectedTaskString unchanged.
            String dot = mContext.getString(R.string.dot_space);
            if (mScheduleType == SCHEDULE_TYPE_OTHER && mView.getSelectedTv() != null && mView.getSelectedTv().getText().toString().contains(dot))
                mSelectedTaskString = mView.getSelectedTv().getText().toString().substring(mView.getSelectedTv().getText().toString().indexOf(dot) + dot.length(), mView.getSelectedTv().getText().toString().length());
            if (isEditMode) {
                modifySchedule(startTime, endTime);
            } else {
                addSchedule(startTime, endTime);
            }
        } else if (threadOperation == THREAD_OPERATION_GET_LIST) {
            createListDialog();
        }
    }

    /**
     * Sends one page request with JSON params page and page_size 20, typed by CurrentGet. The
     * integer handled on the main thread is only a status, and a nonzero one goes to onFailed;
     * rows are built by processData.
     */
    private void getOperationList() {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                Map<String, Object> params = new HashMap<>();
                params.put("page", mCurrentPage);
                params.put("page_size", SINGLE_REQUEST_COUNT);
                String value = new JSONObject(params).toString();

                Settings settings = new Settings();
                settings.setParams(value);
                settings.setType(CurrentGet);
                settings.setUid(LifeConstant.CURRENT_UID);
                return NetApi.getInstance().onSendSettingCMD(settings, 3006L);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Id 0 is sent for a new schedule; the bean constructor takes the end time before the start
     * time.
     */
    private void addSchedule(final long startTime, final long endTime) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return CalendarOperationUtil.addSchedule(LifeConstant.CURRENT_UID, new ScheduleDetailBean(mContent,
                        0, mSelectedTaskString,
                        endTime, startTime,
                        mValue, mMode, mRepeat, isConflict));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Same as addSchedule but carries mId from the edited bean so the existing schedule is
     * targeted.
     */
    private void modifySchedule(final long startTime, final long endTime) {
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return CalendarOperationUtil.modifySchedule(LifeConstant.CURRENT_UID, new ScheduleDetailBean(mContent,
                        mId, mSelectedTaskString,
                        endTime, startTime,
                        mValue, mMode, mRepeat, isConflict));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, integer));
                }
            }
        }));
    }

    /**
     * Checks in order and toasts only the first failure: start set, end set, repeat chosen, task
     * chosen, start before end. Equal times fail, so 10:00 to 10:00 is rejected.
     */
    private boolean checkSubmitParam(long startLong, long endLong) {
        if (mStartHour == -1 && mStartMinute == -1) {
            ToastUtil.show(mContext, mContext.getString(R.string.start_time_not_set));
            return false;
        }
        if (mEndHour == -1 && mEndMinute == -1) {
            ToastUtil.show(mContext, mContext.getString(R.string.end_time_not_set));
            return false;
        }
        if (mRepeat == 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.repeat_not_set));
            return false;
        }
        if (mMode == 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.task_not_set));
            return false;
        }
        if (startLong >= endLong) {
            ToastUtil.show(mContext, mContext.getString(R.string.start_time_should_less_than_end));
            return false;
        }

        return true;
    }

    private WheelView mWheelViewFirst;
    private WheelView mWheelViewSecond;

    /**
     * Built once; the wheel position is read back as the hour or minute itself, so the hour and
     * minute data must start at 0 and run in order.
     */
    private void initTimeWheel() {
        if (timeDialog != null) {
            return;
        }
        int hour = DateUtil.getHour();
        int minute = DateUtil.getMinute();
        View view = LayoutInflater.from(mContext).inflate(R.layout.wheel_view_2_col, null);
        view.findViewById(R.id.wheel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWheelClick();
            }
        });

        // One style object is shared by both time wheels.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // 初始化时间
        mWheelViewFirst = (WheelView) view.findViewById(R.id.wheel_view_first);
        mWheelViewFirst.setWheelAdapter(new ArrayWheelAdapter<String>(mContext));
        mWheelViewFirst.setSkin(WheelView.Skin.Holo);
        mWheelViewFirst.setWheelSize(3);
        mWheelViewFirst.setLoop(true);
        mWheelViewFirst.setSelection(hour);
        mWheelViewFirst.setWheelData(Arrays.asList(LifeConstant.hours));
        style.selectedTextSize = 20;
        style.textSize = 16;
        mWheelViewFirst.setStyle(style);

        mWheelViewSecond = (WheelView) view.findViewById(R.id.wheel_view_second);
        mWheelViewSecond.setWheelAdapter(new ArrayWheelAdapter<String>(mContext));
        mWheelViewSecond.setSkin(WheelView.Skin.Holo);
        mWheelViewSecond.setWheelSize(3);
        mWheelViewSecond.setLoop(true);
        mWheelViewSecond.setSelection(minute);
        mWheelViewSecond.setWheelData(Arrays.asList(LifeConstant.minutes));
        style.selectedTextSize = 20;
        style.textSize = 16;
        mWheelViewSecond.setStyle(style);
        timeDialog = LifeUtil.createDialog(mView.getViewActivity(), view);
    }

    /**
     * which 0 edits the start time and any other value edits the end. The call is ignored while
     * the dialog is showing or after doDestory has nulled it.
     */
    public void showTimeWheel(int which) {
        if (timeDialog == null || timeDialog.isShowing()) {
            return;
        }
        wheelClickFlag = which;
        TextView t = (which == 0) ? mView.getStartText() : mView.getEndText();
        String time = t.getText().toString();

        int hour = DateUtil.getHour();
        int minute = DateUtil.getMinute();
        // A label without ':' keeps the current clock time as the selection.
        if (time.contains(":")) {
            String[] strs = time.split(":");
            hour = Integer.parseInt(strs[0]);
            minute = Integer.parseInt(strs[1]);
        }
        mWheelViewFirst.setSelection(hour);
        mWheelViewSecond.setSelection(minute);
        timeDialog.show();
    }

    /**
     * Picking a start also moves the end to start plus 15 minutes, clamped to 23:59; picking an
     * end changes only the end.
     */
    public void onWheelClick() {
        if (wheelClickFlag == 0) {
            mStartHour = mWheelViewFirst.getCurrentPosition();
            mStartMinute = mWheelViewSecond.getCurrentPosition();
            String startTime = LifeUtil.getFormatTime(mStartHour, mStartMinute);
            mView.getStartText().setText(startTime);

            /******************End View*********************/
            int totalMinute = mStartHour * 60 + mStartMinute + 15;
            if (totalMinute >= 1440) {
                totalMinute = 1439;
            }
            mEndHour = Integer.parseInt(String.valueOf(totalMinute / 60));
            mEndMinute = Integer.parseInt(String.valueOf(totalMinute % 60));
            String endTime = LifeUtil.getFormatTime(mEndHour, mEndMinute);
            mView.getEndText().setText(endTime);

            wheelClickFlag = -1;
        } else if (wheelClickFlag == 1) {
            mEndHour = mWheelViewFirst.getCurrentPosition();
            mEndMinute = mWheelViewSecond.getCurrentPosition();
            String endTime = LifeUtil.getFormatTime(mEndHour, mEndMinute);
            mView.getEndText().setText(endTime);
            wheelClickFlag = -1;
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }

    /***************************************************repeat pattern***************************************************************/
    public void setRepeatMode(int repeatMode) {
        // Only stores the value; the marks on the repeat rows are not touched.
        mRepeat = repeatMode;
    }

    /***************************************************finish***************************************************************/
    public void doComplete() {
        // Switches to the submit branch; onTaskStart validates before anything is sent.
        threadOperation = THREAD_OPERATION_CREATE;
        onTaskStart();
    }

    /**
     * Static like mTotalPages; the task buttons reset it to 1 and the load listener advances it.
     */
    private static int mCurrentPage = 1;

    /**
     * Turns a list reply into numbered rows for the current page. publicCMD 9 parses JSON with
     * total_count and a list of file, time and index, and 10 parses a HornListBean with Gson. It
     * stores loadingResult 1 for rows or -1 for none, and hands the rows to setDialogList. A null
     * reply or params does nothing.
     */
    public void processData(SettingParams settingParams, int publicCMD) {
        List<TaskBean> taskBeanList = new ArrayList<>();
        if (settingParams != null) {
            String mStatusJson = settingParams.getParams();
            if (mStatusJson != null) {
                if (publicCMD == 9) {
                    try {
                        JSONObject js = new JSONObject(mStatusJson);
                        int totalCount = js.optInt("total_count");
                        // 45 total gives ceil(2.25) = 3 pages.
                        mTotalPages = (int) Math.ceil(totalCount / 20.0f);
                        JSONArray list = js.optJSONArray("list");
                        if (list == null) {
                            // A missing list returns before setDialogList, so the dialog keeps its
                            // rows.
                            return;
                        }
                        if (list.length() > 0) {
                            int j = 0;
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject beanInfo = list.getJSONObject(i);
                                if (beanInfo != null) {
                                    String file = beanInfo.optString("file");
                                    String time = beanInfo.optString("time");
                                    int index = beanInfo.optInt("index");
                                    // Rows are numbered across pages: the third row of page 2 gets
                                    // (2 - 1) * 20 + 3 = 23, then dot_space, then the file name.
                                    taskBeanList.add(new TaskBean(((mCurrentPage - 1) * 20 + (++j)) + mContext.getString(R.string.dot_space) + file, index, LifeUtil.formatSecond(time)));
                                }
                            }
                            mPreference.writeSharedPreferences(mContext);

                            mPreference.putValue("loadingResult", 1);
                            mPreference.commit();
                        } else {
                            mPreference.writeSharedPreferences(mContext);
                            mPreference.putValue("loadingResult", -1);
                            mPreference.commit();
                            setNullLayout();
                        }
                    } catch (JSONException e) {
                        // After a parse error the rows built so far are still passed on below.
                        ThrowableExtension.printStackTrace(e);
                    }
                } else if (publicCMD == 10) {
                    Gson gson = new GsonBuilder()
                            .create();
                    HornListBean mHornListBean;
                    mHornListBean = gson.fromJson(mStatusJson, HornListBean.class);
                    int j = 0;
                    for (HornListBean.HornBean bean : mHornListBean.getList()) {
                        taskBeanList.add(new TaskBean(((mCurrentPage - 1) * 20 + (++j)) + mContext.getString(R.string.dot_space) + bean.getName(), bean.getId(), ""));
                    }
                    // For horn lists the page count changes only when the page has rows.
                    if (taskBeanList.size() > 0) {
                        mTotalPages = (int) Math.ceil(mHornListBean.getTotal_count() / 20.0f);
                        mPreference.writeSharedPreferences(mContext);
                        mPreference.putValue("loadingResult", 1);
                        mPreference.commit();
                    } else {
                        mPreference.writeSharedPreferences(mContext);
                        mPreference.putValue("loadingResult", -1);
                        mPreference.commit();
                        setNullLayout();
                    }
                }

                LogUtils.i(null, "totalpage:" + mTotalPages);
                LogUtils.i(null, "taksBeanList:" + taskBeanList.size());
                LogUtils.i(null, "currpage:" + mCurrentPage);
                // Any other publicCMD reaches here with an empty list.
                setDialogList(taskBeanList);
            }
        }
    }

    private void createListDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        // The page request starts before the dialog exists; setDialogList ignores rows while the
        // dialog is not showing.
        getOperationList();

        View view = View.inflate(mContext, R.layout.schedule_select_dialog, null);

        nullLayout = view.findViewById(R.id.dialog_null_layout);
        nullImg = (ImageView) view.findViewById(R.id.no_image);

        final View noMoreList = view.findViewById(R.id.no_more_list);
        refreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.dialog_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(ScreenUtil.dip2px(1.f)));
        mRecyclerView.setHasFixedSize(true);
        // Pull-down refresh stays off and load-more starts off; setDialogList turns load-more on
        // after a full page.
        mRecyclerView.setRefresh(false);
        mRecyclerView.setLoad(false);
        TextView title = (TextView) view.findViewById(R.id.title);
        // mPendingMode follows the list type so a row click sets the matching task.
        if (CurrentGet == 0x100100) {//singing
            mPendingMode = 2;
            title.setText(R.string.singing_list);
        } else if (CurrentGet == 0x100300) {//dancing
            mPendingMode = 3;
            title.setText(R.string.dance_list);
        } else if (CurrentGet == 0x10081F) {
            mPendingMode = 5;
            title.setText(R.string.trumpt_list);
        }
        mPreference.readSharedPreferences(mContext);

        refreshLayout.setOnLoadListener(new PullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                    refreshLayout.stopRefreshAndLoad();
                    return;
                }
                // Loads the next page only when pages remain and the last reply had rows; with 3
                // pages, a pull on page 3 shows the no-more note instead.
                if (mCurrentPage < mTotalPages && mPreference.getValue("loadingResult", 0) == 1) {
                    mCurrentPage = mCurrentPage + 1;
                    getOperationList();
                    // The spinner stops after 500 ms whether or not the reply has arrived.
                    mView.getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.stopRefreshAndLoad();
                        }
                    }, 500);
                } else {
                    refreshLayout.stopRefreshAndLoad();
                    noMoreList.setVisibility(View.VISIBLE);
                }
            }
        });
        mDialog = LifeUtil.createDialog(mView.getViewActivity(), view);
        mDialog.show();
    }

    /**
     * Relies on the extras saved by getIntentData; without a device info parcel nothing changes.
     */
    public void setNullLayout() {
        UserInfo robot = (UserInfo) bundle.getParcelable("deviceinfo");
        if (robot == null)
            return;
        refreshLayout.setVisibility(View.GONE);
        nullLayout.setVisibility(View.VISIBLE);
        nullImg.setImageResource(getScheduleIcon(robot.getType()));
    }


    /**
     * Types ending in _b, _be, _d or _de get the b icon; null, empty or any other type gets the a
     * icon.
     */
    private int getScheduleIcon(String type) {
        int icon;
        if (TextUtils.isEmpty(type) || (!type.endsWith("_b") && !type.endsWith("_be")
                && !type.endsWith("_d") && !type.endsWith("_de")))

            icon = R.mipmap.a_no_schedule;
        else
            icon = R.mipmap.b_no_schedule;

        return icon;
    }

    private void setDialogList(List<TaskBean> taskBeanList) {
        // Rows that arrive while the dialog is closed are discarded.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        // Exactly 20 rows turns load-more on; a shorter page leaves it as it was.
        if (taskBeanList != null && taskBeanList.size() == SINGLE_REQUEST_COUNT) {
            mRecyclerView.setLoad(true);
        }
        // Page 1 makes a new adapter, replaces the list and attaches the adapter. Later pages append
        // to the same mTaksBeanList, notify the attached adapter and scroll to the first new row.
        // Example: page 3 scrolls to position 40.
        if (mCurrentPage == 1) {
            mScheduleListAdapter = new ScheduleListAdapter(mContext);
            mTaksBeanList.clear();
        }
        mTaksBeanList.addAll(taskBeanList);
        LogUtils.i(null, "taksBeanList:" + taskBeanList);
        mScheduleListAdapter.setDataList(mTaksBeanList);
        if (mCurrentPage == 1) {
            mRecyclerView.setAdapter(mScheduleListAdapter);
        } else {
            mScheduleListAdapter.notifyDataSetChanged();
            if ((mCurrentPage - 1) * 20 < mTaksBeanList.size()) {
                mRecyclerView.scrollToPosition((mCurrentPage - 1) * 20);
            }
        }
    }

    /**
     * Destory dialog if necessary
     */
    public void doDestory() {
        // Each dialog is cancelled and nulled. showDateWheel rebuilds the date dialog, but the
        // time dialog is built only in initView, so showTimeWheel does nothing afterwards.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        if (timeDialog != null) {
            timeDialog.cancel();
            timeDialog = null;
        }
        if (dateDialog != null) {
            dateDialog.cancel();
            dateDialog = null;
        }
        // Stops each wheel's handler.
        if (mWheelViewYear != null) {
            mWheelViewYear.destoryHandler();
        }
        if (mWheelViewMonth != null) {
            mWheelViewMonth.destoryHandler();
        }
        if (mWheelViewDay != null) {
            mWheelViewDay.destoryHandler();
        }
        if (mWheelViewFirst != null) {
            mWheelViewFirst.destoryHandler();
        }
        if (mWheelViewSecond != null) {
            mWheelViewSecond.destoryHandler();
        }
    }

    /**
     * Switches on the result code, not the request code. RECOGNITION updates the text and mode
     * only when the extras say modify is true; otherwise only mScheduleType changes.
     */
    public void doActivityResult(int resultCode, Intent data) {
        switch (resultCode) {
            case RECOGNITION:
                mScheduleType = SCHEDULE_TYPE_VOICE;
                String recognizedStr = data.getExtras().getString("resp_reminder_info");
                boolean modify = data.getExtras().getBoolean("modify");
                if (modify) {
                    mSelectedTaskString = recognizedStr;
                    mView.getSelectedTv().setText(mSelectedTaskString);
                    mMode = CreateScheduleActivity.SCHEDULE_TASK_VOICE;
                    mView.clearTaskItemSelected();
                    mView.setTaskItemSelected(mMode);
                }
                break;
        }
    }

    /**
     * Receives the row's displayed text and the TaskBean index kept in its tag.
     */
    public interface onItemClickListener {
        void onClick(String str, int position);
    }

    /**
     * Shows task rows with name, duration and a check mark; setDataList keeps a reference to the
     * shared mTaksBeanList, not a copy.
     */
    private class ScheduleListAdapter extends
            RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {
        Context mContext;

        public ScheduleListAdapter(Context context) {
            mContext = context;
        }

        List<TaskBean> taskBeanList;

        public void setDataList(List<TaskBean> taskBeanList) {
            this.taskBeanList = taskBeanList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.schedule_dialog_listitem, parent, false);
            // The listener sets the label, stores the row's index as mValue and sets mMode from
            // mPendingMode, redrawing rows so the check mark moves.
            ViewHolder vh = new ViewHolder(view, new onItemClickListener() {
                @Override
                public void onClick(String str, int position) {
                    mView.getSelectedTv().setText(str);
                    notifyDataSetChanged();
                    mValue = position;
                    ImageView currentImgView = null;
                    switch (mPendingMode) {
                        case 1:
                            currentImgView = mView.getImages()[0];
                            mMode = 2;
                            break;
                        case 2:
                            currentImgView = mView.getImages()[1];
                            mMode = 2;
                            break;
                        case 3:
                            currentImgView = mView.getImages()[2];
                            mMode = 3;
                            break;
                        case 5:
                            currentImgView = mView.getImages()[4];
                            mMode = 5;
                            break;
                    }
                    // An mPendingMode that matches no case leaves no image and throws here.
                    if (currentImgView == null) {
                        throw new UnsupportedOperationException("should not here");
                    }
                    mView.clearTaskItemSelected();
                    mView.setTaskItemSelected(mMode);
                }
            });

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The row position goes on the item view and the TaskBean index on the name text; the
            // click handler reads both.
            holder.itemView.setTag(position);
            holder.tv1.setText(taskBeanList.get(position).getFile());
            holder.tv2.setText(taskBeanList.get(position).getTime());
            holder.tv1.setTag(taskBeanList.get(position).getIndex());
            // The check mark needs both the text and the position to match the last click.
            if (holder.tv1.getText().toString().equals(mSelectedTaskString) &&
                    position == mSelectedListTaskPosition) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return taskBeanList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv1, tv2;
            public onItemClickListener mOnItemClickListener;
            ImageView check;
            public ViewHolder(View itemView, onItemClickListener onItemClickListener) {
                super(itemView);
                mOnItemClickListener = onItemClickListener;
                itemView.setOnClickListener(this);
                tv1 = (TextView) itemView.findViewById(R.id.text1);
                tv2 = (TextView) itemView.findViewById(R.id.text2);
                check = (ImageView) itemView.findViewById(R.id.check);
                check.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClick(View v) {
                // v is the item view, whose tag is the bound position.
                if (v.getTag() != null) {
                    mSelectedListTaskPosition = (int) v.getTag();
                }
                // The numbered label becomes the description; onTaskStart removes the number
                // before submitting.
                mSelectedTaskString = tv1.getText().toString();
                mOnItemClickListener
                        .onClick(mSelectedTaskString,
                                (int) tv1.getTag());

            }
        }
    }

    private WheelView mWheelViewYear;
    private WheelView mWheelViewMonth;
    private WheelView mWheelViewDay;

    /**
     * Rebuilds the dialog if doDestory cleared it. Year position is year - 2000 and month position
     * is month - 1, matching onWheelDateSelected; the day list is rebuilt for that month before
     * its selection is set.
     */
    public synchronized void showDateWheel() {
        initDateDialog();
        if (dateDialog == null || dateDialog.isShowing()) {
            return;
        }

        mWheelViewYear.setSelection(mSelectedYear - 2000);
        mWheelViewMonth.setSelection(mSelectedMonth - 1);
        mWheelViewDay.setWheelData(Arrays.asList(DateUtil.getDaysInMonth(
                mSelectedYear, mSelectedMonth - 1)));
        mWheelViewDay.setSelection(mSelectedDay - 1);
        dateDialog.show();
    }

    /**
     * Built once; mContext must be an Activity for the cast when the dialog is created.
     */
    private void initDateDialog() {
        if (dateDialog != null) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_datepicker_wheel_view, null);
        // 初始化年
        mWheelViewYear = (WheelView) view.findViewById(R.id.wheel_view_first);
        mWheelViewYear.setWheelAdapter(new ArrayWheelAdapter<String>(mContext)); // 文本数据源
        mWheelViewYear.setSkin(WheelView.Skin.Holo);
        mWheelViewYear.setWheelSize(3);
        mWheelViewYear.setLoop(true);
        mWheelViewYear.setWheelData(Arrays.asList(LifeConstant.years));


        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.textSize = 16;
        mWheelViewYear.setStyle(style);
        // 初始化月
        mWheelViewMonth = (WheelView) view.findViewById(R.id.wheel_view_second);
        mWheelViewMonth.setWheelAdapter(new ArrayWheelAdapter<String>(mContext));
        mWheelViewMonth.setSkin(WheelView.Skin.Holo);
        mWheelViewMonth.setLoop(true);
        mWheelViewMonth.setWheelSize(3);
        mWheelViewMonth.setWheelData(Arrays.asList(LifeConstant.months));
        mWheelViewMonth.setStyle(style);
        // A month change refreshes the day list through mMonthSelectedListener.
        mWheelViewMonth.setOnWheelItemSelectedListener(mMonthSelectedListener);
        //初始化日期
        mWheelViewDay = (WheelView) view.findViewById(R.id.wheel_view_third);
        mWheelViewDay.setWheelAdapter(new ArrayWheelAdapter<String>(mContext));
        mWheelViewDay.setSkin(WheelView.Skin.Holo);
        mWheelViewDay.setLoop(true);
        mWheelViewDay.setWheelSize(3);
        mWheelViewDay.setAvoidBleak(false);
        mWheelViewDay.setStyle(style);
        view.findViewById(R.id.pick_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWheelDateSelected();
            }
        });
        dateDialog = LifeUtil.createDialog((Activity) mContext,
                view);
    }

    /**
     * Rebuilds the day list for the chosen year and month and keeps the day if it still exists,
     * else takes the last one; the 31st (position 30) in a 30-day month becomes the 30th.
     */
    private WheelView.OnWheelItemSelectedListener<String> mMonthSelectedListener = new WheelView.OnWheelItemSelectedListener<String>() {
        @Override
        public void onItemSelected(int position, String item) {
            int year = mWheelViewYear.getCurrentPosition() + 2000;
            // The 0-based month is passed as is, the same form showDateWheel gives getDaysInMonth.
            int month = mWheelViewMonth.getCurrentPosition();
            int currDay = mWheelViewDay.getCurrentPosition();
            String[] day = DateUtil.getDaysInMonth(year, month);
            mWheelViewDay.setWheelData(Arrays.asList(day));
            if (currDay < day.length) {
                mWheelViewDay.setSelection(currDay);
            } else {
                mWheelViewDay.setSelection(day.length - 1);
            }

        }

    };

    /**
     * Converts the wheel positions back to a year, a 1-based month and a day, and refuses dates
     * before today.
     */
    private void onWheelDateSelected() {
        int year = mWheelViewYear.getCurrentPosition() + 2000;
        int month = mWheelViewMonth.getCurrentPosition() + 1;
        int day = mWheelViewDay.getCurrentPosition() + 1;
        // Packing as year * 10000 + month * 100 + day keeps calendar order in one integer
        // comparison; today itself passes.
        if (year * 10000 + month * 100 + day < DateUtil.getYear() * 10000 + DateUtil.getMonth() * 100 + DateUtil.getCurrentMonthDay()) {
            ToastUtil.show(mContext, mContext.getString(R.string.out_date));
            return;
        }
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
        dateDialog.dismiss();
        mView.setDateTv(mSelectedYear, mSelectedMonth, mSelectedDay);
    }
}
