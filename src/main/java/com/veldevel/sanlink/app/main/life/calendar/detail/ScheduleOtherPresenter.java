/*
 * Shows one day's schedules for the user passed in the intent, and handles paging, deletion and
 * opening items. doInit reads the date and user from the extras, fills the date label, asks for
 * the first page and connects the adapter to the RecyclerView. getList only sends the request and
 * reports a non-zero status. The list itself is handled in doAction when a response with sequence
 * 9002 arrives, and a delete result arrives with sequence 9005. pageSize and havePermission are
 * shared between these calls: one decides whether a page replaces or extends the list, the other
 * gates clicks and creation.
 */
package com.veldevel.sanlink.app.main.life.calendar.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.calendar.adapter.ScheduleListRecycleViewAdapter;
import com.veldevel.sanlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.veldevel.sanlink.app.main.life.calendar.util.CalendarOperationUtil;
import com.veldevel.sanlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.veldevel.sanlink.app.main.life.util.DateUtil;
import com.veldevel.sanlink.app.main.life.util.ScheduleDetailBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScheduleOtherPresenter extends BasePresenter
        implements ScheduleListRecycleViewAdapter.OnDeleteClickListener, ScheduleListRecycleViewAdapter.OnScheduleItemClickListener {
    /**
     * The month is kept zero-based, as it came in the extras. format and getList add one, so a
     * stored 0 is shown and requested as 1.
     */
    private int year;
    private int month;
    private int day;

    private Context mContext;
    private IScheduleOtherView mView;
    ScheduleListRecycleViewAdapter mScheduleListAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<ScheduleDetailBean> mScheduleDetailBeanArrayList = new ArrayList<>();

    /**
     * Holds the page index rather than a size: it starts at 1, doLoad raises it and doRefresh
     * resets it. Each request asks for 20 items.
     */
    private int pageSize = 1;
    private UserInfo userInfo;
    /**
     * Starts true, so clicks and creation are allowed until the first list response says
     * otherwise.
     */
    private boolean havePermission=true;

    public ScheduleOtherPresenter(Context context, IScheduleOtherView view) {
        super(context);
        this.mContext = context;
        this.mView = view;
    }

    /**
     * Both early returns leave the date, user and adapter unset. Being offline shows a toast
     * first, while missing extras return silently.
     */
    public void doInit(Intent intent) {
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }
        userInfo = (UserInfo) b.getParcelable("deviceinfo");
        year = b.getInt("year");
        month = b.getInt("month");
        day = b.getInt("day");
        CharSequence date = format(year, month, day);
        mView.getTvTime().setText(date);
        getList(year, month, day);
        mScheduleListAdapter = new ScheduleListRecycleViewAdapter(mContext);
        mScheduleListAdapter.setOnDeleteListener(this);
        mScheduleListAdapter.setOnScheduleItemClickListener(this);
        mLayoutManager = new LinearLayoutManager(mContext);
        mView.getRecycleView().setLayoutManager(mLayoutManager);
//         adapter used to track and keep information on items
        mView.getRecycleView().setAdapter(mScheduleListAdapter);

        // For a day that has passed, the create button is hidden, so new schedules can only be
        // added on current or future days.
        if (DateUtil.isDateAlreadyPass(year, month, day)) {
            mView.getBtnCreate().setVisibility(View.GONE);
        }
    }


    /**
     * Fills the year_month_day string resource with the month made one-based. For example, a
     * stored month of 4 is shown as 5.
     */
    public CharSequence format(int year, int month, int day) {
        return mContext.getString(R.string.year_month_day, year, (month + 1), day);
    }

    public void getList(final int year, final int month, final int day) {
        // The emitted 1 is ignored. map runs the blocking getSchedule on the io scheduler, and the
        // status is checked on the main thread. The subscription goes into mDisposable so it can
        // be disposed with the presenter.
        mDisposable.add(Observable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer _int) throws Exception {
                return CalendarOperationUtil.getSchedule(LifeConstant.CURRENT_UID, year, month + 1, day, pageSize, 20);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer _int) throws Exception {
                // Zero means the request was sent. The list comes later through doAction, so only
                // a failure is acted on here: it shows the error text and stops the refresh or
                // load spinner.
                if (_int != 0) {
                    mView.onFailed(ErrorMsgManager.getString(mContext, _int));
                    mView.getRefreshView().stopRefreshAndLoad();
                }
            }
        }));
    }


    /**
     * Responses with a null object or with a sequence other than 9002 or 9005 are ignored.
     */
    public void doAction(JniResponse response) {
        if (response.getObj() == null) {
            return;
        }
        // This branch handles the schedule-list response. The first page replaces the adapter data
        // and later pages are appended to it.
        if (response.getSeq() == 9002L) {
            // Shows any non-success result code as a toast before the page is parsed.
            onProcessFailed((SettingParams) response.getObj());
            Message msg = new Message();
            msg.what = 12;
            ArrayList<ScheduleDetailBean> pageList = CalendarOperationUtil.parseScheduleDetailBeanResult((SettingParams) response.getObj());
            // A missing permission shows a toast but does not stop the page from being shown. It
            // only blocks item clicks and creation.
            havePermission=LifeUtil.havePermission((SettingParams) response.getObj());
            if(!havePermission){
                ToastUtil.show(mContext,mContext.getString(R.string.no_permission));
            }
            // If the page cannot be parsed, the current list and adapter stay as they were.
            if (pageList == null) {
                return;
            }
            // With pageSize 2 or more, the new page is added after the rows already held. With
            // pageSize 1, the page becomes the whole list.
            if (pageSize > 1 && mScheduleDetailBeanArrayList != null) {
                mScheduleDetailBeanArrayList.addAll(pageList);
            } else {
                mScheduleDetailBeanArrayList = pageList;
            }

            // Both branches give the adapter the list. setBackground tells the view whether there
            // is at least one schedule.
            if (mScheduleDetailBeanArrayList.size() > 0) {
                mScheduleListAdapter.setDataList(mScheduleDetailBeanArrayList);
                mScheduleListAdapter.notifyDataSetChanged();
                mView.setBackground(true);

            } else {
                //let the user know that he have no schedules today
                mScheduleListAdapter.setDataList(mScheduleDetailBeanArrayList);
                mScheduleListAdapter.notifyDataSetChanged();
                mView.setBackground(false);
            }
        } else if (response.getSeq() == 9005L) {
            onProcessFailed((SettingParams) response.getObj());
            SettingParams params = (SettingParams) response.getObj();
            // When the delete succeeded, the list is reloaded from page 1 so the deleted row
            // disappears.
            if (LifeUtil.parseBoolResult(params)) {
                // Back to the first page, as later pages are appended to the list shown.
                doRefresh();
                ToastUtil.show(mContext, mContext.getString(R.string.delete_success));
            } else {
                ToastUtil.show(mContext, mContext.getString(R.string.delete_fail));
            }
        }


    }

    /**
     * Reads "result" from the params JSON. A missing field counts as -1 and is reported like any
     * other non-success code, and a parse error is ignored without a message.
     */
    public void onProcessFailed(SettingParams params) {
        if (params == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params.getParams());
            int ret = object.optInt("result", -1);
            if (ret != LifeConstant.CMD_RET_SUCCESS) {
                ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, ret));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The delete button in the adapter only opens a confirmation dialog. Nothing is deleted until
     * OK is pressed.
     */
    @Override
    public void onDelete(ScheduleDetailBean scheduleDetailBean) {
        confirmDeleteSchedule(scheduleDetailBean);
    }


    @Override
    public void onItemClick(ScheduleDetailBean scheduleDetailBean) {
        if(!havePermission){
            ToastUtil.show(mContext,mContext.getString(R.string.no_permission));
            return;
        }
        // For an NPS task schedule, a positive value is the task id passed to the task detail
        // screen. Otherwise only a toast is shown.
        if (scheduleDetailBean.getMode() == CreateScheduleActivity.SCHEDULE_TASK_NPS) {
            if (scheduleDetailBean.getValue() > 0) {
                Bundle b = new Bundle();
                b.putInt("TASK_ID", scheduleDetailBean.getValue());
                b.putString("name", scheduleDetailBean.getDes());
                b.putBoolean("edit", false);
                b.putParcelable("deviceinfo", userInfo);
                LifeUtil.StartActivity((Activity) mContext, HornTaskDetailActivity.class, b);
            } else {
                ToastUtil.show(mContext, mContext.getString(R.string.nps_task));
            }
        } else {
            // Any other schedule opens the detail screen in edit mode with request code 101. The
            // stored zero-based month is passed on unchanged.
            Bundle b = new Bundle();
            b.putInt("selected_year", year);
            b.putInt("selected_month", month);
            b.putInt("selected_day", day);
            b.putParcelable("parcel", scheduleDetailBean);
            b.putBoolean("edit_mode", true);
            Intent intent = new Intent((Activity) mContext, ScheduleDetailActivity.class);
            intent.putExtras(b);
            ((Activity) mContext).startActivityForResult(intent, 101);
        }
    }


    /**
     * mContext is cast to Activity, so this presenter needs an Activity context. OK closes the
     * dialog, checks the network and sends the delete by schedule id. Its result returns through
     * doAction as sequence 9005.
     */
    private void confirmDeleteSchedule(final ScheduleDetailBean scheduleDetailBean) {
        LinearLayout ll = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.ll_confirm_abort_task, null);
        Button cancel = (Button) ll.findViewById(R.id.cancel);
        Button ok = (Button) ll.findViewById(R.id.ok);
        TextView textView = (TextView) ll.findViewById(R.id.title);
        textView.setText(mContext.getString(R.string.ConfirmDelete));

        final Dialog dialog = LifeUtil.createDialog((Activity) mContext, ll);
        dialog.setCancelable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext, mContext.getString(R.string.network_error));
                    return;
                }

                int scheduleId = scheduleDetailBean.getId();
                CalendarOperationUtil.deleteSchedule(LifeConstant.CURRENT_UID, scheduleId);
            }
        });
        dialog.show();

    }


    /**
     * Moves to the next page before requesting it, so doAction appends the rows that come back.
     */
    public void doLoad() {
        ++pageSize;
        getList(year, month, day);
    }

    /**
     * Going back to page 1 makes the next list response replace the adapter data instead of adding
     * to it.
     */
    public void doRefresh() {
        pageSize = 1;
        getList(year, month, day);
    }

    /**
     * Checks the permission, logs an app event and opens the create screen with the zero-based
     * date that is held.
     */
    public void doCreateSchedule() {
        if(!havePermission){
            ToastUtil.show(mContext,mContext.getString(R.string.no_permission));
            return;
        }
        LifeUtil.recordAppEvent(27, 6913, LifeUtil.getCurrTime(), mContext);
        Bundle b = new Bundle();
        b.putInt("selected_year", year);
        b.putInt("selected_month", month);
        b.putInt("selected_day", day);
        LifeUtil.StartActivity((Activity) mContext, CreateScheduleActivity.class, b);

    }
}
