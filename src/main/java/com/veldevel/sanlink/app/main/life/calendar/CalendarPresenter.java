/*
 * Shows a month calendar with per-day schedule counts and a list of the selected day's schedules,
 * acting on an ICalendarView. doInit must run first: it makes today both the shown and the
 * selected month, starts a monthly count request and sets up the RecyclerView and its adapter.
 * Requests go out through CalendarOperationUtil on an io thread. handleAction turns typed results
 * (9001 monthly counts, 9002 day entries, 9005 delete outcome) into Messages whose codes
 * doHandlerMsg applies to the views. Day counts live in the shared LifeConstant.sNotifyNum table
 * keyed by CalendarDay, and mNotifyStack records each month key at most once.
 */
package com.veldevel.sanlink.app.main.life.calendar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ScreenUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.calendar.detail.ScheduleDetailActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.veldevel.sanlink.app.main.life.calendar.util.CalendarOperationUtil;
import com.veldevel.sanlink.app.main.life.calendar.util.MyDividerItemDecoration;
import com.veldevel.sanlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.veldevel.sanlink.app.main.life.util.CustomDialogUtil;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.util.ScheduleBean;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;
import com.veldevel.sanlink.app.main.life.view.VerticalSpaceItemDecoration;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONObject;

public class CalendarPresenter extends BasePresenter {
    /**
     * Month keys (year * 12 + month) already recorded; created in doInit and cleared after a
     * successful delete.
     */
    private Stack<Integer> mNotifyStack;
    private Context mContext;
    //与当前日历显示日期时间相比即将去刷新的通知数据   RIGHT_SWIPE：向右滑即将显示之前的月份  LEFT_SWIPE:向左滑即将显示之后的月份  CENTER：和当前显示月份相同只是刷新数据
    private enum MONTH_SELECT_DIRECTION {RIGHT_SWIPE(-1), CENTER(0), LEFT_SWIPE(1);
        /**
         * Signed month offset of the target month from the shown month: -1, 0 or +1.
         */
        int value;
        MONTH_SELECT_DIRECTION(int value){
            this.value = value;
        }
    }

    /**
     * Refreshed from each 9001 and 9002 reply; while false, creating and opening entries only show
     * a no-permission toast, and resuming toasts but still reloads the list.
     */
    private boolean havePermission = true;
    private boolean isToday = true;
    /**
     * Set once the first 9001 reply for the real current month has also cleared the following
     * month, so that extra clearing happens only once per presenter.
     */
    private boolean isLoading = false;

    /**
     * REFRESH_CALENDAR is returned by handleAction for doHandlerMsg; UPDATE_LIST_FAILURE is the
     * delayed list timeout that MyHandler acts on.
     */
    private static final int REFRESH_CALENDAR = 0X04;
    private static final int UPDATE_LIST_FAILURE = 0X06;

    /**
     * Month of the last monthly count request, copied in setAutoFetch. All months here are 0-based
     * like Calendar.MONTH, which is why requests add 1.
     */
    private int mYear;
    private int mMonth;
    /**
     * Day the user picked; it feeds the day request, the create and edit bundles and the past-date
     * check in checkEmpty.
     */
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    /**
     * Month the calendar shows, updated on each month change and used as the reference for the
     * swipe direction.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    /**
     * Used to flatten year and month into one comparable number and to wrap December into January.
     */
    private static final int MONTH_OF_YEAR = 12;
    /**
     * arg2 values of the code-12 message, telling whether the parsed day list had entries.
     */
    private static final int LOAD_FAILURE = 0;
    private static final int LOAD_SUCCESS = 1;
    /**
     * Counts binds of conflicting rows; only its first increment raises the conflict alert.
     */
    private int conflictCount = 0;
    private ICalendarView mView;
    private MyHandler mHandler;

    RecyclerView.LayoutManager mLayoutManager;
    ScheduleListRecycleViewAdapter mScheduleListRecycleViewAdapter;
    /**
     * Entries from the latest 9002 reply; handleAction replaces it, and the adapter is handed this
     * same list, so the adapter's sort reorders it too.
     */
    ArrayList<ScheduleDetailBean> mScheduleDetailBeanArrayList = new ArrayList<>();

    /**
     * Only stores the context and view; nothing else is ready until doInit runs.
     */
    public CalendarPresenter(Context context, ICalendarView icalendarView) {
        super(context);
        this.mContext = context;
        this.mView = icalendarView;

    }

    /**
     * Order matters: showCalendarView must set mCurrentYear and mCurrentMonth to today before
     * setAutoFetch copies them, or the first request would ask for year 0. Without a calendar view
     * the presenter reports success and stays uninitialised.
     */
    public void doInit() {
        if (mView.getCalendarView() == null) {
            mView.onSuccess();
            return;
        }
        mNotifyStack = new Stack<>();

        // Records the month the widget shows, as CENTER since it is the starting month.
        getNotifyDayFromNet(mView.getCalendarView().getCurrentDate().getYear(), mView.getCalendarView().getCurrentDate().getMonth(), MONTH_SELECT_DIRECTION.CENTER);

        mHandler = new MyHandler(mView.getViewACtivity(),mView.getRecycleView());

        showCalendarView();

        setAutoFetch();

        setScheduleListView();
    }

    /**
     * Builds the adapter once; doHandlerMsg later fills it, so this must run before a code-12
     * message is applied.
     */
    private void setScheduleListView() {
        mScheduleListRecycleViewAdapter = new ScheduleListRecycleViewAdapter(mContext);
        mView.getRecycleView().setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);


        //设置日程列表分割线效果
        mView.getRecycleView().addItemDecoration(new VerticalSpaceItemDecoration(ScreenUtil.dip2px( 1)));
        mView.getRecycleView().addItemDecoration(new MyDividerItemDecoration(mContext, R.drawable.recycle_view_divider));

        mView.getRecycleView().setLayoutManager(mLayoutManager);
        mView.getRecycleView().setAdapter(mScheduleListRecycleViewAdapter);
    }

    /**
     * The warnings are only toasts and the day list is reloaded regardless; monthly counts are
     * fetched again only when isResume is false.
     */
    public void doResume(boolean isResume) {

        if (!havePermission)
            ToastUtil.show(mContext, mContext.getString(R.string.no_permission));

        if (!LifeUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
        }

        getScheduleList();

        if (!isResume) {
            setAutoFetch();
        }

    }

    /**
     * Asks for the selected day's entries, page 1 of 20, with the month made 1-based. Only a
     * status code comes back here and non-zero goes to onFailed; the entries are not returned, and
     * handleAction's 9002 branch parses a list from its SettingParams.
     */
    private void getScheduleList() {
        //获取选择筛选时间的所有日程信息
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return CalendarOperationUtil.getSchedule(LifeConstant.CURRENT_UID, mSelectedYear, mSelectedMonth + 1, mSelectedDay, 1, 20);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if(integer != 0){
                    mView.onFailed(ErrorMsgManager.getString( mContext,  integer));
                }
            }
        }));
    }
    /**
     * Passes the selected date, month still 0-based, plus the device info to the create screen
     * through the view.
     */
    public void doCreateSchedule() {
        if (!havePermission) {
            ToastUtil.show(mContext, mContext.getString(R.string.no_permission));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("selected_year", mSelectedYear);
        bundle.putInt("selected_month", mSelectedMonth);
        bundle.putInt("selected_day", mSelectedDay);
        bundle.putParcelable("deviceinfo", mView.getDeviceInfo());

        mView.startCreateSchedule(bundle);
    }

    //改变所选取的日期
    public void doOnDateSelect(CalendarDay date) {
        // Offline, the selection is ignored and the selected fields keep the previous day.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        mSelectedYear = date.getYear();
        mSelectedMonth = date.getMonth();
        mSelectedDay = date.getDay();

        //延时发送列表刷新超时消息
        mView.sendDelayHandler(LifeUtil.getMessage(UPDATE_LIST_FAILURE), 5000);
        getScheduleList();
    }

    //改变所选取的月份，监听月份滑动方向，并找到即将刷新的月份通知数据
    public void doOnMonthChange(CalendarDay date) {
        LifeUtil.recordAppEvent(27, 6917,
                LifeUtil.getCurrTime(), mContext);
        MONTH_SELECT_DIRECTION direction = MONTH_SELECT_DIRECTION.CENTER;
        // Months are compared as year * 12 + month so year ends work: from January 2024 (24288) to
        // December 2023 (24287) gives -1, a right swipe. A jump of two or more months stays
        // CENTER.
        int temp = date.getYear() * MONTH_OF_YEAR + date.getMonth() - (mCurrentYear * MONTH_OF_YEAR + mCurrentMonth);
        if (temp == -1)
            direction = MONTH_SELECT_DIRECTION.RIGHT_SWIPE;
        else if (temp == 1)
            direction = MONTH_SELECT_DIRECTION.LEFT_SWIPE;

        getNotifyDayFromNet(date.getYear(), date.getMonth(), direction);

        // The shown month is updated only after the direction was computed against the old one,
        // and before setAutoFetch, which then requests the new month.
        mCurrentYear = date.getYear();
        mCurrentMonth = date.getMonth();
        setAutoFetch();

    }

    private void showCalendarView(){

        // Starts with today both selected and shown.
        Calendar calendar = Calendar.getInstance();
        mSelectedYear = mCurrentYear = calendar.get(Calendar.YEAR);
        mSelectedMonth = mCurrentMonth = calendar.get(Calendar.MONTH);
        mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void setAutoFetch() {
        mYear = mCurrentYear;
        mMonth = mCurrentMonth;
        // Final copies let the anonymous Function read the month on the io thread without reading
        // the fields there.
        final int year = mYear;
        final int month = mMonth;
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(final Integer integer) throws Exception {
                // The month is copied into mYear/mMonth before the request, on the main thread. The 9001
                // response in handleAction files its counts under mYear/mMonth, so a reply is
                // attributed to whichever month was requested last. The server takes months from 1
                // to 12, hence the + 1 on the 0-based Calendar month.
                return CalendarOperationUtil.getMonthlySchedule(LifeConstant.CURRENT_UID, year, month + 1);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // The request's status code is not looked at; once it returns, the selected month
                // is recorded in mNotifyStack.
                getNotifyDayFromNet(mSelectedYear, mSelectedMonth, MONTH_SELECT_DIRECTION.CENTER);

            }
        }));
    }

    /**
     * Returns true when the key is absent, which is when getNotifyDayFromNet may push it, so no
     * key is stacked twice.
     */
    private boolean checkStackContain(int time) {
        if (mNotifyStack.contains(time))
            return false;
        return true;
    }

    /**
     * Its codes match the cases in doHandlerMsg. An unknown type, or a 9001 reply that needs no
     * redraw, yields an empty Message with what 0, which doHandlerMsg ignores.
     */
    public Message handleAction(long type, Object object) {
        Message msg = new Message();
        if (type == 9001L) {
            SettingParams params = (SettingParams) object;
            // Toasts any non-success result but does not stop the parsing below.
            onProcessFailed(params);
            List<ScheduleBean> sNotifyList = CalendarOperationUtil.parseMonthlyScheduleResult(params);
            havePermission = LifeUtil.havePermission(params);
            // Old counts for the month are dropped first, so days that lost all their schedules
            // stop showing a number.
            clearNotifyNumForSpecifyMonth(mYear, mMonth);
            // For the real current month the next month is also cleared, but only the first time;
            // for December (11) of 2024 that is January (0) of 2025.
            if(Calendar.getInstance().get(Calendar.YEAR) == mYear && Calendar.getInstance().get(Calendar.MONTH) == mMonth){
                if(!isLoading) {
                    clearNotifyNumForSpecifyMonth(mMonth + 1 == MONTH_OF_YEAR ? mYear + 1 : mYear, (mMonth + 1) % MONTH_OF_YEAR);
                    isLoading = true;
                }
            }
            if (sNotifyList != null && sNotifyList.size() != 0) {
                for (ScheduleBean item : sNotifyList) {
                    // The key is built from the requested month, with only the day taken from the
                    // reply.
                    LifeConstant.sNotifyNum.put(new CalendarDay(mYear, mMonth, item.getDay()), item.getSchedule_count());
                }
                // Only a reply for the month on screen asks for a redraw; counts for other months
                // wait until they are shown.
                if (mMonth == mCurrentMonth && mYear == mCurrentYear) {
                    Message message = new Message();
                    message.what = REFRESH_CALENDAR;
                    return message;
                }
            } else {
                // An empty reply also clears the next month and redraws at once instead of
                // returning a refresh message.
                clearNotifyNumForSpecifyMonth(mMonth + 1 == MONTH_OF_YEAR ? mYear + 1 : mYear, (mMonth + 1) % MONTH_OF_YEAR);
                mView.getCalendarView().refreshAllView();
            }
        } else if (type == 9002L) {
            SettingParams params = (SettingParams) object;
            onProcessFailed(params);
            Message message = new Message();
            // 12 means a day list was parsed; 11 means permission was denied and doHandlerMsg has
            // no case for it.
            message.what = 12;
            mScheduleDetailBeanArrayList = CalendarOperationUtil.parseScheduleDetailBeanResult(params);
            havePermission = LifeUtil.havePermission(params);

            if (!havePermission) {
                ToastUtil.show(mContext, mContext.getString(R.string.no_permission));
                message.what = 11;
                return message;
            }

            // A null or empty list counts as LOAD_FAILURE, which shows the empty layout rather
            // than an error.
            if (mScheduleDetailBeanArrayList == null || mScheduleDetailBeanArrayList.size() == 0) {
                message.arg2 = LOAD_FAILURE;
            } else
                message.arg2 = LOAD_SUCCESS;
            //Handler 中加载日程列表listView

            return message;
        } else if (type == 9005L) {
            SettingParams params = (SettingParams) object;
            onProcessFailed(params);
            Message message = new Message();
            // Delete outcome: arg2 is 1 when the reply parses as true, else 0.
            message.what = 9005;
            if (LifeUtil.parseBoolResult(params))
                message.arg2 = 1;
            else
                message.arg2 = 0;

            return message;
        }

        return msg;
    }

    /**
     * It touches views, so it must run on the main thread, and it uses the adapter and mHandler
     * made in doInit.
     */
    public void doHandlerMsg(Message msg) {
        switch (msg.what) {
            case REFRESH_CALENDAR:
                mView.getCalendarView().refreshAllView();
                break;
            case 12:
                // A list reply cancels the pending timeout; mHandler is null when doInit returned
                // early.
                if(mHandler != null){
                    mHandler.removeMessages(UPDATE_LIST_FAILURE);
                }
                mView.getRecycleView().setVisibility(View.VISIBLE);
                if (msg.arg2 == LOAD_SUCCESS) {
                    mView.setLayoutImage(true);
                    // On LOAD_FAILURE the adapter keeps its old rows, but checkEmpty then hides
                    // the list because the new list is empty.
                    mScheduleListRecycleViewAdapter.setDataList(mScheduleDetailBeanArrayList);
                    mScheduleListRecycleViewAdapter.notifyDataSetChanged();
                } else if (msg.arg2 == LOAD_FAILURE) {
                    mView.setLayoutImage(false);
                }
                checkEmpty(mScheduleDetailBeanArrayList);
                break;
            case 9005:
                if (msg.arg2 == 1) {
                    // After a successful delete, the day list, the monthly counts and the set of
                    // recorded months are all reloaded, with the selected month recorded again
                    // right after the clear.
                    CalendarOperationUtil.getSchedule(LifeConstant.CURRENT_UID, mSelectedYear, mSelectedMonth + 1, mSelectedDay, 1, 20);
                    setAutoFetch();
                    mNotifyStack.clear();
                    getNotifyDayFromNet(mSelectedYear, mSelectedMonth, MONTH_SELECT_DIRECTION.CENTER);
                    ToastUtil.show(mContext, mContext.getString(R.string.delete_success));

                } else
                    ToastUtil.show(mContext, mContext.getString(R.string.delete_fail));
                break;
            default:
                break;
        }

    }

    //清除指定月的所有日期通知信息
    private void clearNotifyNumForSpecifyMonth(int year, int month) {
        // Days 1 to 31 cover the longest month, so every day of any month is removed.
        for (int i = 1; i <= 31; i++) {
            LifeConstant.sNotifyNum.remove(new CalendarDay(year, month, i));
        }
    }

    //记录已处理过通知数据的月份
    private void getNotifyDayFromNet(int year, int month, MONTH_SELECT_DIRECTION movedirection) {
        // Flattens the month to one key, e.g. March 2024 (month 2) gives 24290, and pushes it only
        // if not yet present.
        int stackForCheckTime = year * MONTH_OF_YEAR + month;

        if (checkStackContain(stackForCheckTime)) {
            mNotifyStack.push(stackForCheckTime);
        }
    }

    /**
     * Reads params.getParams() as JSON; a missing result field reads as -1 and is toasted unless
     * it equals CMD_RET_SUCCESS. Null params or unparsable text show nothing.
     */
    public void onProcessFailed(SettingParams params) {
        if (params != null) {
            try {
                int result = new JSONObject(params.getParams()).optInt("result", -1);
                if (result != LifeConstant.CMD_RET_SUCCESS) {
                    ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, result));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Renders one row per entry of the list given to setDataList, and reads havePermission, mView
     * and the selected date from the presenter.
     */
    private class ScheduleListRecycleViewAdapter extends RecyclerView.Adapter<ScheduleListRecycleViewAdapter.ViewHolder> {
        ArrayList<ScheduleDetailBean> scheduleDetailBeanArrayList;

        Context mContext;

        ScheduleListRecycleViewAdapter(Context context) {
            mContext = context;
        }

        //设置数据源
        void setDataList(ArrayList<ScheduleDetailBean> dataList) {
            // A null list is ignored and the current rows stay. Otherwise the list is split into
            // tasks (SCHEDULE_TASK_NPS) and other schedules only to mark conflicts; the given list
            // itself is kept and sorted.
            ArrayList<ScheduleDetailBean> scheduleList = new ArrayList<>();
            ArrayList<ScheduleDetailBean> taskList = new ArrayList<>();
            if (dataList == null)
                return;
            if (scheduleDetailBeanArrayList != null)
                scheduleDetailBeanArrayList.clear();
            if (scheduleList != null)
                scheduleList.clear();
            if (taskList != null) {
                taskList.clear();
            }
            scheduleDetailBeanArrayList = dataList;
            if (scheduleDetailBeanArrayList != null && scheduleDetailBeanArrayList.size() > 0) {
                for (int i = 0; i < scheduleDetailBeanArrayList.size(); i++) {
                    if (scheduleDetailBeanArrayList.get(i).getMode() == CreateScheduleActivity.SCHEDULE_TASK_NPS) {
                        taskList.add(scheduleDetailBeanArrayList.get(i));
                    } else {
                        scheduleList.add(scheduleDetailBeanArrayList.get(i));
                    }
                }

                //标记与任务时间冲突的日程
                if (taskList != null && taskList.size() > 0) {
                    if (scheduleList != null && scheduleList.size() > 0) {
                        // Each schedule is checked against every task with isMux on their start
                        // and end times. True sets isConflict to 1; false resets it to 0 only on
                        // the first task's pass, so later tasks can add a mark but never remove
                        // one. With two tasks, a schedule that gets false against the first and
                        // true against the second ends at 1. With no tasks or no schedules, flags
                        // stay as parsed.
                        for (int i = 0; i < taskList.size(); i++) {
                            for (int j = 0; j < scheduleList.size(); j++) {
                                if (AndroidUtil.isMux(taskList.get(i).getStart_time(), taskList.get(i).getEnd_time(), scheduleList.get(j).getStart_time(), scheduleList.get(j).getEnd_time())) {
                                    scheduleList.get(j).setIsConflict(1);
                                } else if (i == 0) {
                                    scheduleList.get(j).setIsConflict(0);
                                }
                            }
                        }
                    }
                }
            }


            //对数据列表进行排序，按照时间线，从早到晚
            Collections.sort(scheduleDetailBeanArrayList, new Comparator<ScheduleDetailBean>() {
                @Override
                public int compare(ScheduleDetailBean o1, ScheduleDetailBean o2) {
                    // Orders by time of day only: each start is formatted to HH:mm and parsed
                    // back, which drops date, seconds and milliseconds. 09:05 sorts before 17:30
                    // whatever their days; equal minutes return -1 and a parse error returns 1.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Long time1 = new Long(o1.getStart_time());
                    Long time2 = new Long(o2.getStart_time());
                    String startTime1 = sdf.format(time1);
                    String startTime2 = sdf.format(time2);

                    try {
                        Date date1 = sdf.parse(startTime1);
                        Date date2 = sdf.parse(startTime2);
                        if (date1.getTime() > date2.getTime()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return 1;
                }
            });
        }

        @Override
        public ScheduleListRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but unattached, since RecyclerView adds the view itself.
            ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ScheduleListRecycleViewAdapter.ViewHolder holder, final int position) {
            // Covers binds that arrive while no rows are set.
            if (scheduleDetailBeanArrayList == null || scheduleDetailBeanArrayList.size() == 0)
                return;
            final ScheduleDetailBean scheduleDetailBean = scheduleDetailBeanArrayList.get(position);

            // Start and end are epoch milliseconds, shown as local hour and minute joined by a
            // dash.
            Date dateStart = new Date(scheduleDetailBean.getStart_time());
            Date dateEnd = new Date(scheduleDetailBean.getEnd_time());

            String time = LifeUtil.getFormatTime(dateStart.getHours(), dateStart.getMinutes()) + " - " + LifeUtil.getFormatTime(dateEnd.getHours(), dateEnd.getMinutes());
            String content = scheduleDetailBean.getDes();

            scheduleDetailBean.getContent();
            // Holders are recycled, so the trash icon is made visible again before a task row may
            // hide it.
            holder.trash.setVisibility(View.VISIBLE);
            // Fallback icon for any mode not listed below.
            int iconRes = R.mipmap.horn_add_task;
            switch (scheduleDetailBean.getMode()) {
                case CreateScheduleActivity.SCHEDULE_TASK_VOICE:
                    iconRes = R.mipmap.ic_schedule_voice;
                    break;
                case CreateScheduleActivity.SCHEDULE_TASK_SING:
                    iconRes = R.mipmap.ic_schedule_sing;
                    break;
                case CreateScheduleActivity.SCHEDULE_TASK_DANCE:
                    iconRes = R.mipmap.ic_schedule_dance;
                    break;
                case CreateScheduleActivity.SCHEDULE_TASK_CRUSE:
                    iconRes = R.mipmap.ic_schedule_cruise;
                    // A cruise whose description is "4" gets the localised free-cruise text,
                    // written back into the bean so later binds and the edit screen see it too.
                    if (content.equals("4")) {
                        content = mContext.getString(R.string.free_cruse);
                        scheduleDetailBean.setDes(content);
                    }
                    break;
                case CreateScheduleActivity.SCHEDULE_TASK_TRUMPT:
                    iconRes = R.mipmap.ic_schedule_trumpt;
                    break;
                case CreateScheduleActivity.SCHEDULE_TASK_NPS:
                    iconRes = R.mipmap.horn_add_task;
                    // Task rows get the task label in front and lose the delete button.
                    content = String.format(Locale.CHINA, "%s%s", mContext.getString(R.string.task), content);
                    holder.trash.setVisibility(View.GONE);
                    break;
            }
            if (iconRes != 0) {
                holder.taskIcon.setImageDrawable(ContextCompat.getDrawable(mContext, iconRes));
            }

            holder.time.setText(time);
            holder.content.setText(content);
            // Conflicting rows are red and bold; the else branch resets colour and weight because
            // a recycled holder may still carry them.
            if (scheduleDetailBean.getIsConflict() == 1) {
                conflictCount++;
                holder.content.setTextColor(mContext.getResources().getColor(R.color.red_dark));
                holder.time.setTextColor(mContext.getResources().getColor(R.color.red_dark));
                TextPaint paint = holder.content.getPaint();
                TextPaint paint1 = holder.time.getPaint();
                paint.setFakeBoldText(true);
                paint1.setFakeBoldText(true);
                // conflictCount only grows, so the alert appears for the first conflicting row
                // bound in this presenter's life, not once per day.
                if (conflictCount == 1)
                    CustomDialogUtil.showAlertView(mContext, 0, null, mContext.getString(R.string.schedule_edit_info), mContext.getString(R.string.mps_menu_know), null, new CustomDialogUtil.OnAlertViewClickListener() {
                        @Override
                        public void confirm(String edtText) {

                        }

                        @Override
                        public void cancel() {
                        }
                    });
            } else {
                TextPaint paint = holder.content.getPaint();
                TextPaint paint1 = holder.time.getPaint();
                paint.setFakeBoldText(false);
                paint1.setFakeBoldText(false);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                holder.time.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            }

            if (TextUtils.isEmpty(time) && TextUtils.isEmpty(content)) {
                holder.trash.setVisibility(View.GONE);
            }
            holder.trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting always goes through a confirmation dialog first.
                    confirmDeleteSchedule(scheduleDetailBean);
                }
            });

            holder.recycleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked at click time, so a later reply that changes it takes
                    // effect without rebinding.
                    if (!havePermission) {
                        ToastUtil.show(mContext, mContext.getString(R.string.no_permission));
                        return;
                    }
                    if (scheduleDetailBean.getMode() == CreateScheduleActivity.SCHEDULE_TASK_NPS) {
                        // A task opens its detail by the id held in getValue; zero or less shows a
                        // toast instead.
                        if (scheduleDetailBean.getValue() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("TASK_ID", scheduleDetailBean.getValue());
                            bundle.putString("name", scheduleDetailBean.getDes());
                            bundle.putBoolean("edit", false);
                            bundle.putParcelable("deviceinfo", mView.getDeviceInfo());

                            LifeUtil.StartActivity(mView.getViewACtivity(), HornTaskDetailActivity.class, bundle);
                        } else
                            ToastUtil.show(mContext, mContext.getString(R.string.nps_task));
                    } else {
                        //编辑日程的埋点
                        DataStatisticsUtil.writeFunctionToDB(12, 3084, mContext);

                        // Editing passes the selected date (0-based month) and the bean itself,
                        // started for a result with request code 555.
                        Bundle bundle = new Bundle();
                        bundle.putInt("selected_year", mSelectedYear);
                        bundle.putInt("selected_month", mSelectedMonth);
                        bundle.putInt("selected_day", mSelectedDay);
                        bundle.putParcelable("parcel", scheduleDetailBean);
                        bundle.putBoolean("edit_mode", true);
                        Intent intent = new Intent(mView.getViewACtivity(), ScheduleDetailActivity.class);
                        intent.putExtras(bundle);
                        mView.getViewACtivity().startActivityForResult(intent, 555);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // No list before the first setDataList means no rows.
            if (scheduleDetailBeanArrayList == null)
                return 0;
            return scheduleDetailBeanArrayList.size();
        }

        /**
         * Looks up the row's views once per holder so binds skip repeated findViewById calls.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView time;
            TextView content;
            ImageView trash;
            LinearLayout recycleItem;
            ImageView taskIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                recycleItem = (LinearLayout) itemView.findViewById(R.id.recycle_item);
                taskIcon = (ImageView) itemView.findViewById(R.id.taskIv);
                time = (TextView) itemView.findViewById(R.id.tvTime);
                content = (TextView) itemView.findViewById(R.id.tvContent);
                trash = (ImageView) itemView.findViewById(R.id.iv_delete);
            }
        }
    }

    /**
     * With entries the list, divider and create layout show and the create button hides; with
     * none, only the create button shows.
     */
    private void checkEmpty(ArrayList<ScheduleDetailBean> scheduleDetailBeanArrayList) {
        if (scheduleDetailBeanArrayList != null && scheduleDetailBeanArrayList.size() > 0) {
            mView.getRecycleView().setVisibility(View.VISIBLE);
            mView.getDividerView().setVisibility(View.VISIBLE);
            mView.getCreateScheduleBtn().setVisibility(View.GONE);
            mView.getCreateScheduleLL().setVisibility(View.VISIBLE);
        } else {
            mView.getRecycleView().setVisibility(View.GONE);
            mView.getDividerView().setVisibility(View.GONE);
            mView.getCreateScheduleBtn().setVisibility(View.VISIBLE);
            mView.getCreateScheduleLL().setVisibility(View.GONE);
        }

        // A day already past hides both create controls whatever the list holds; it runs last so
        // it overrides the branch above.
        if (DateUtil.isDateAlreadyPass(mSelectedYear, mSelectedMonth, mSelectedDay)) {
            mView.getCreateScheduleLL().setVisibility(View.GONE);
            mView.getCreateScheduleBtn().setVisibility(View.GONE);
        }
    }

    /**
     * Builds a confirmation dialog for this bean; cancel or back only close it.
     */
    private void confirmDeleteSchedule(final ScheduleDetailBean scheduleDetailBean) {
        LinearLayout viewConfirm = (LinearLayout) mView.getViewACtivity().getLayoutInflater()
                .inflate(R.layout.ll_confirm_abort_task, null);
        Button cancel = (Button) viewConfirm.findViewById(R.id.cancel);
        Button ok = (Button) viewConfirm.findViewById(R.id.ok);
        TextView title = (TextView) viewConfirm.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.ConfirmDelete));
        final Dialog dialog = LifeUtil.createDialog(mView.getViewACtivity(), viewConfirm);
        dialog.setCancelable(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so an offline tap closes it with a
                // toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //网络判断
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                    return;
                }
                int scheId = scheduleDetailBean.getId();
                // Only the id is sent and the return value is unused; the list is not changed
                // here.
                CalendarOperationUtil.deleteSchedule(LifeConstant.CURRENT_UID, scheId);

            }
        });

        dialog.show();
    }



    /**
     * Static, with weak references, so delayed messages still queued do not keep the activity or
     * list alive.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<CalendarActivity> mCalendarActivityWeakReference;

        private final WeakReference<RecyclerView> mViewWeakReferenceRecycleView;


        MyHandler(CalendarActivity activity, RecyclerView view) {
            mCalendarActivityWeakReference = new WeakReference<CalendarActivity>(activity);
            mViewWeakReferenceRecycleView = new WeakReference<RecyclerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the list timeout is handled: if both are still alive the list is shown again;
            // other codes are ignored.
            if (msg.what == UPDATE_LIST_FAILURE) {
                CalendarActivity activity = mCalendarActivityWeakReference.get();
                RecyclerView view = mViewWeakReferenceRecycleView.get();
                if (activity == null || view == null)
                    return;
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
