/*
 * Shows an attendance report screen made of a calendar, a list header with summary counters and an
 * arc, and a paged list of records. The activity acts as the view for AttendanceReportPresenter:
 * it calls the presenter, and the presenter reads and writes its widgets and paging state through
 * the getters and setters below. Loading starts in initData with doInit. Tapping a calendar day
 * calls queryData for that day, and scrolling to the footer calls getServiceReportList for the
 * next page. Responses arrive as local broadcasts, which the receiver passes to the presenter's
 * serviceReportResponse.
 */
package com.veldevel.sanlink.app.main.life.servicereport.attendance;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.view.calendar.CaledarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.servicereport.HomeArc;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.CommonUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 考勤
 */
public class AttendanceReportActivity extends BaseActivity implements AbsListView.OnScrollListener,
        IAttendanceReportView {
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.date_tv)
    TextView dateTv;
    @Bind(R.id.list)
    ListView mList;

    private String TAG = "AttendanceReportActivity";
    private CustomDatePicker customDatePicker;
    private AttendanceReportPresenter mPresenter;
    private MyAdapter mMyAdapter;
    private long companyId;
    private int visibleLastIndex = 0;   //最后一个可见下标
    private int visibleItemCount;       // 当前窗口可见项总数
    private View loadMoreView;
    /**
     * Paging state. currPage starts at 1 and is advanced in onScrollStateChanged. totalPage and
     * totalCount change only through setTotalPage and setTotalCount, and stay 0 until then, so a
     * scroll to the end only shows the no-more message.
     */
    private int totalPage, totalCount, currPage = 1;
    /**
     * The list the adapter shows once setData runs; setData replaces this reference rather than
     * copying into it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    LinearLayout mArc;
    private LinearLayout mLayoutKaoQin;
    TextView mLateNumber, mNotClockInOnWork, mNotClockInLeaveWork, mLeaveBefore;
    private TextView mNullListTv, mClockInByHandTv, mAbsenteeismTv;

    /**
     * Receives the calendar adapter's position-to-cell map once that adapter's getView has run 41
     * times.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
    /**
     * The day last tapped on the calendar. It is null until the first tap, and then paging falls
     * back to CommonUtil.getZeroTimeStamps().
     */
    private CalendarBean mCurrCalBean;
    /**
     * Every bean passed to the calendar adapter's getView is appended here, so a cell that is
     * drawn again is added again.
     */
    private List<CalendarBean> calendarBeanList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_attendance_report);
        // bind must follow setContentView because it finds the annotated views in the layout just
        // set, and everything below uses those fields.
        ButterKnife.bind(this);
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        View view = getLayoutInflater().inflate(R.layout.item_attendance_header, null);
        loadMoreView.setVisibility(View.GONE);
        // The header sits at list position 0 and the footer right after the adapter's rows, so
        // with n rows the footer is at n + 1, the index onScrollStateChanged waits for. The footer
        // starts GONE and is shown only while another page is requested.
        mList.addFooterView(loadMoreView, null, true);
        mList.addHeaderView(view, null, true);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);
        // The summary widgets live inside the inflated header, not the activity layout, so they
        // are looked up on that view.
        mArc = (LinearLayout) view.findViewById(R.id.arc);
        mLateNumber = (TextView) view.findViewById(R.id.late_number);
        mNotClockInOnWork = (TextView) view.findViewById(R.id.not_clock_in_on_work);
        mNotClockInLeaveWork = (TextView) view.findViewById(R.id.not_clock_in_leave_work);
        mLeaveBefore = (TextView) view.findViewById(R.id.leave_before);
        mLayoutKaoQin = (LinearLayout) view.findViewById(R.id.layout_kaoqin);
        mNullListTv = (TextView) view.findViewById(R.id.tv_null_data);
        mClockInByHandTv = (TextView) view.findViewById(R.id.clock_in_by_hand);
        mAbsenteeismTv = (TextView) view.findViewById(R.id.absenteeism);
        // This layout may have no save button, hence the null check before hiding it.
        TextView tvSave = (TextView) findViewById(R.id.save_btn);
        if (null != tvSave) {
            tvSave.setVisibility(View.GONE);
        }
        initCalendarDateView();

    }

    /**
     * Installs the cell renderer and the tap handler on the calendar, then shows the current year
     * and month and draws an empty arc.
     */
    private void initCalendarDateView() {
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> hashMap = new HashMap<>();
            // Counts getView calls for this adapter's whole life and is never reset.
            int index = 0;

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean, CalendarView calendarView) {
                // Reuses convertView when the calendar supplies one, so the lookups below find the
                // same child views each time.
                if (null == convertView) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView chinaTextView = (TextView) convertView.findViewById(R.id.chinaText);
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                // Appending to a String turns the day number into text; setText with a bare int
                // would be read as a string resource id.
                textView.setText(bean.day + "");
                if (bean.mothFlag != 0) {
                    textView.setTextColor(0xff9299a1);
                } else {
                    textView.setTextColor(0xff444444);
                }
                chinaTextView.setText(bean.chinaDay);
                hashMap.put(index, calendarView);

                calendarBeanList.add(bean);
                index++;
                // True exactly once, on the 41st call. After that mHashMap and this map are the
                // same object, so keys added by later calls show up in mHashMap too.
                if (index == 41) {
                    Log.i(TAG, "getView: 我执行了");
                    mHashMap = hashMap;
                }
                // This overrides the colour set above, and selection takes priority. Example: a
                // selected cell with mothFlag != 0 gets 0xffffffff (white), not 0xff9299a1.
                int color = 0xff444444;
                if (calendarView.isSelected()) {
                    color = 0xffffffff;
                } else if (bean.mothFlag != 0) {
                    color = 0xff9299a1;
                }
                textView.setTextColor(color);
                return convertView;
            }
        });

        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, CalendarBean bean, boolean select) {
                // The label shows only the tapped day's year and month, zero-padded to four and
                // two digits.
                dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", bean.year, bean.moth));
                Log.i(TAG, "onItemClick: " + bean.toString());
                // Taps before the presenter exists only update the label, and so do taps after
                // initData returned early.
                if (mPresenter != null) {
                    try {
                        // If bean.toString2() cannot be parsed, dateToStamp throws ParseException.
                        // Nothing below then runs, and mCurrCalBean keeps the previous day.
                        String stamp = CommonUtil.dateToStamp(bean.toString2());
                        mCurrCalBean = bean;
                        // The receiver dismisses this loading dialog when a matching response
                        // arrives; initHomeArc resets the arc before the new numbers come in.
                        showLoadding();
                        initHomeArc();
                        mPresenter.queryData(stamp);
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
        // Elements 0 and 1 are formatted as year and month, the same label format the tap handler
        // uses.
        int[] ints = CalendarUtil.getYMD(new Date());
        dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", ints[0], ints[1]));
        initHomeArc();
    }

    /**
     * Replaces any earlier arc with a new HomeArc built with both values 0; removeAllViews keeps
     * arcs from piling up across repeated taps.
     */
    private void initHomeArc() {
        mArc.removeAllViews();
        HomeArc homeArc = new HomeArc(AttendanceReportActivity.this, 0, 0);
        mArc.addView(homeArc);
    }


    @Override
    protected void initListener() {
        mList.setOnScrollListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action is the text form of the number, and onReceive compares against that same
        // string.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionVisitorReceiver, filter);
    }

    /**
     * Created with the activity, so it exists before initReceiver registers it; onDestroy
     * unregisters it.
     */
    private BroadcastReceiver mReceptionVisitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse data = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                // Only responses with sequence number 4097 or 4098 are handled; other responses
                // and broadcasts without a response extra are ignored. The loader is hidden before
                // the presenter processes the data.
                if (data != null && (data.getSeq() == 4097 || data.getSeq() == 4098)) {
                    if (mPresenter != null) {
                        hideLoaddin();
                        mPresenter.serviceReportResponse(data);
                    }
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.service_report_item2));
        Intent intent = getIntent();
        // Without an intent the method stops before the adapter and presenter are created, leaving
        // both null.
        if (intent == null) {
            return;
        }
        // Defaults to -1 when the extra is absent; startActivity below always supplies it under
        // this key.
        companyId = intent.getLongExtra("companyId", -1L);
        mMyAdapter = new MyAdapter(this, 1);
        mList.setAdapter(mMyAdapter);
        mPresenter = new AttendanceReportPresenter(this, this);
        // When offline the presenter exists but doInit is skipped, so the list stays empty until a
        // calendar tap sends a query.
        if (!NetworkUtil.isConnected(this)) {
            showMsg(getString(R.string.network_error));
            return;
        }
        showLoadding();
        mPresenter.doInit();
    }

    public static void startActivity(Context context, long companyId) {
        Intent intent = new Intent(context, AttendanceReportActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public TextView getLateNumberTv() {
        return mLateNumber;
    }

    @Override
    public TextView getNotClockInOnWrokTv() {
        return mNotClockInOnWork;
    }

    @Override
    public TextView getNotClockInLeaveWorkTv() {
        return mNotClockInLeaveWork;
    }

    @Override
    public TextView getLeaveBeforeTv() {
        return mLeaveBefore;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    /**
     * Besides the dialog, this hides the load-more footer; hideLoaddin leaves the footer as it is.
     */
    @Override
    public void closeDialog() {
        super.dismissDialog();
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }


    @Override
    public LinearLayout getArcLayout() {
        return mArc;
    }

    @Override
    public TextView getDateTv() {
        return dateTv;
    }

    @Override
    public void setCustomDatePicker(CustomDatePicker picker) {
        this.customDatePicker = picker;
    }

    /**
     * Stores the presenter's list as the current data and hands the same list to the adapter, so
     * getData returns what the list shows.
     */
    @Override
    public void setData(List<Map<String, String>> list) {
        this.list = list;
        mMyAdapter.setData(list);
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoaddin() {
        super.dismissDialog();
    }

    @Override
    public ListView getListView() {
        return mList;
    }


    @Override
    public View getLoadMoreView() {
        return loadMoreView;
    }

    /**
     * This equals the first visible position. For example, onScroll with firstVisibleItem 3 and 5
     * visible rows sets the last index to 7, and 7 - 5 + 1 gives back 3. Position 0 is the header.
     */
    @Override
    public int getPosition() {
        return visibleLastIndex - visibleItemCount + 1;
    }

    @Override
    public void setTotalCount(int count) {
        totalCount = count;
    }

    @Override
    public int getCurrPage() {
        return currPage;
    }

    @Override
    public void setCurrPage(int page) {
        currPage = page;
    }

    @Override
    public void setTotalPage(int page) {
        totalPage = page;
    }

    @Override
    public List<Map<String, String>> getData() {
        return list;
    }

    @Override
    public LinearLayout getKaoQinLayout() {
        return mLayoutKaoQin;
    }

    @Override
    public TextView getNullTv() {
        return mNullListTv;
    }

    @Override
    public TextView getClockInByHandTv() {
        return mClockInByHandTv;
    }

    @Override
    public TextView getAbsenteeismTv() {
        return mAbsenteeismTv;
    }

    @OnClick(R.id.date_tv)
    public void onViewClicked() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Matches the registration in initReceiver so that no further broadcast reaches this
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionVisitorReceiver);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 计算底部
        int buttom = mMyAdapter.getCount() + 1;
        //新的状态为不滚动状态并且最后一个可见项是最后一项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == buttom) {
            // Reached when scrolling stops with the footer (adapter count + 1) as the last visible
            // item; with 10 rows that is index 11. currPage goes up by one but never past
            // totalPage, so with currPage 3 and totalPage 3 it stays 3.
            if (currPage < totalPage) {
                currPage++;
            } else {
                currPage = totalPage;
            }
            // The server has more rows than the adapter holds, so the footer is shown and the next
            // page is requested.
            if (mMyAdapter.getCount() < totalCount) {
                loadMoreView.setVisibility(View.VISIBLE);
                long time = 0l;
                // Before any calendar tap the request uses CommonUtil.getZeroTimeStamps(). After
                // one, it uses the tapped day's dateToStamp value divided by 1000. If parsing
                // fails, time stays 0 and the request is still sent.
                if (mCurrCalBean == null) {
                    time = Long.parseLong(CommonUtil.getZeroTimeStamps() + "");
                } else {
                    try {
                        time = Long.parseLong(CommonUtil.dateToStamp(mCurrCalBean.toString2())) / 1000;
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                mPresenter.getServiceReportList(time, currPage);
            } else {
                // All rows are loaded, so the footer is hidden and the no-more message goes
                // through onFailed.
                loadMoreView.setVisibility(View.GONE);
                onFailed(getString(R.string.no_more));
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores what onScrollStateChanged and getPosition read. For example, firstVisibleItem 4
        // with 6 visible rows gives a last index of 9.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


}
