/*
 * Screen that shows the morning check records for the day picked on a calendar, paged in a list
 * under a header with three counters. Lifecycle hooks inflate the views, attach listeners and a
 * local broadcast receiver, and then build MorningCheckPresenter, which loads and fills data back
 * through the IMorningCheckView getters and setters. Tapping a calendar day queries that date, and
 * scrolling to the footer requests the next page until currPage reaches totalPage. Responses
 * arrive as local broadcasts and are passed to the presenter. The static currentClassInfo is
 * shared with the class picker: it sets the right-hand label and scopes data requests.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.CommonUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MorningCheckActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IMorningCheckView {
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.date_tv)
    TextView dateTv;
    @Bind(R.id.list)
    ListView mList;
    private long companyId;
    private String TAG = "AttendanceReportActivity";
    private TextView NormalView;
    private TextView UnnormalView;
    private TextView LaifangNumberText;
    private TextView FangwenshuCountText;
    private TextView JiedaiCountText;
    /**
     * Counter views that getCheckView, getNormalView and getUnNormalView return. initData labels
     * them as the check, normal and abnormal totals.
     */
    private TextView LaifangNumber;
    private TextView FangwenshuCount;
    private TextView JiedaiCount;
    private TextView mNullListTv;
    private MyAdapter mMyAdapter;
    /**
     * Both values are written by onScroll and read by getPosition and onScrollStateChanged. The
     * header sits at list position 0, so data rows start at 1.
     */
    private int visibleItemCount;// 当前窗口可见项总数
    private int visibleLastIndex = 0;//最后的可视项索引
    private View loadMoreView;//显示滚动到底部的布局
    private CustomDatePicker customDatePicker;
    /**
     * Pages are counted from 1. The presenter can reset this through setCurrPage, and
     * onScrollStateChanged advances it.
     */
    private int currPage = 1;//当前页
    private int totalPage;//总页数
    private int totalCount = 0;//记录总条数
    /**
     * Replaced by setData with the reference the presenter passes in. getData hands back that same
     * list.
     */
    private List<RedPointItem> list = new ArrayList<>();
    private MorningCheckPresenter mPresenter;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
    private List<CalendarBean> calendarBeanList = new ArrayList<>();
    /**
     * Stays null until a calendar day is tapped. While it is null, paging starts from
     * CommonUtil.getZeroTimeStamps() rather than from a chosen date.
     */
    private CalendarBean mCurrCalBean;
    private TextView mRightTv;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MorningCheckActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {
        // The layout must be set before ButterKnife.bind, because bind looks up the three @Bind
        // ids in it.
        setContentView(R.layout.activity_attendance_report);
        ButterKnife.bind(this);


        // The footer starts hidden. It is shown only while another page loads, and it is hidden
        // again by closeDialog or when there are no more pages.
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        View header = getLayoutInflater().inflate(R.layout.item_baby_check_header, null);
        loadMoreView.setVisibility(View.GONE);
        // The header and footer are added here, before initData calls setAdapter. The header moves
        // every data row down by one position.
        mList.addFooterView(loadMoreView, null, true);
        mList.addHeaderView(header, null, true);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);
        NormalView = (TextView) header.findViewById(R.id.normal_view);
        UnnormalView = (TextView) header.findViewById(R.id.unnormal_view);
        LaifangNumberText = (TextView) header.findViewById(R.id.laifang_number_text);
        LaifangNumber = (TextView) header.findViewById(R.id.laifang_number);
        FangwenshuCountText = (TextView) header.findViewById(R.id.tv_fangwenshu_count_text);
        FangwenshuCount = (TextView) header.findViewById(R.id.tv_fangwenshu_count);
        JiedaiCountText = (TextView) header.findViewById(R.id.tv_jiedai_count_text);
        JiedaiCount = (TextView) header.findViewById(R.id.tv_jiedai_count);
        mNullListTv = (TextView) header.findViewById(R.id.tv_null_data);
        // This view comes from the activity layout, not from the header, and initData turns it
        // into the class filter label.
        mRightTv = (TextView) findViewById(R.id.save_btn);
        // This call must come after ButterKnife.bind, which sets mCalendarDateView.
        initCalendarDateView();
    }

    private void initCalendarDateView() {
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> hashMap = new HashMap<>();
            int index = 0;

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean, CalendarView calendarView) {
                // A recycled convertView is reused, and only a missing one is inflated from
                // item_calendar.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView china = (TextView) convertView.findViewById(R.id.chinaText);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(bean.day + "");
                if (bean.mothFlag == 0) {
                    text.setTextColor(Color.DKGRAY);
                } else {
                    text.setTextColor(0xff9299a1);
                }

                china.setText(bean.chinaDay);
                hashMap.put(index, calendarView);
                // Every bound bean is appended to calendarBeanList, so a repeated draw of the same
                // day adds it again.
                calendarBeanList.add(bean);
                index++;
                // The swap runs only when index equals exactly 41, which happens once per adapter.
                // After that, the two fields share one map.
                if (index == 41) {
                    Log.i(TAG, "getView: 我执行了");
                    mHashMap = hashMap;
                }
                // A selected cell always shows white text, overriding the month colour set above:
                // DKGRAY when mothFlag is 0 and the grey 0xff9299a1 otherwise.
                if (calendarView.isSelected()) {
                    text.setTextColor(0xffffffff);
                } else {
                    if (bean.mothFlag == 0) {
                        text.setTextColor(Color.DKGRAY);
                    } else {
                        text.setTextColor(0xff9299a1);
                    }
                }
                return convertView;
            }
        });
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, CalendarBean bean, boolean isSelected) {
                // The label shows the tapped day's year and month, zero-padded to four and two
                // digits, so month 3 appears as "03".
                dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", bean.year, bean.moth));
                Log.i(TAG, "onItemClick: " + bean.toString());
                if (mPresenter != null) {
                    try {
                        // If the date cannot be parsed, the exception is only printed. In that
                        // case no loading dialog appears, no query runs and mCurrCalBean keeps the
                        // earlier day.
                        String begin = CommonUtil.dateToStamp(bean.toString2());
                        mCurrCalBean = bean;
                        showLoadding();
                        mPresenter.queryData(begin);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Before any tap, the label shows the current year and month in the same format.
        int[] ints = CalendarUtil.getYMD(new Date());
        dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", ints[0], ints[1]));

    }


    @Override
    protected void initListener() {
        // Relies on initView having run, because these header views and mRightTv are looked up
        // there.
        NormalView.setOnClickListener(this);
        UnnormalView.setOnClickListener(this);
        mList.setOnScrollListener(this);
        mRightTv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action is the text form of 26. onReceive also checks the response sequence before it
        // passes anything on.
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction("com.veldevel.data_requeset");
        // The receiver is unregistered in onDestroy with the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceptionVisitorReceiver, intentFilter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.baby_attendance));
        Intent intent = getIntent();
        // With no intent, the method returns before the adapter and presenter exist. onItemClick
        // guards mPresenter for that case, but the scroll and click handlers do not.
        if (intent == null) {
            return;
        }
        mRightTv.setText(getString(R.string.baby_attendance_view_by_group_all));
        mRightTv.setVisibility(View.VISIBLE);
        LaifangNumberText.setText(R.string.baby_attendance_statistics_check);
        FangwenshuCountText.setText(R.string.baby_attendance_statistics_normal);
        JiedaiCountText.setText(R.string.baby_attendance_statistics_abnormal);
        // This is only the starting value, and the presenter may replace it through setCompanyId.
        companyId = LifeConstant.CURRENT_COMPANY;
        mMyAdapter = new MyAdapter(this, 1);
        mList.setAdapter(mMyAdapter);
        mList.setOnItemClickListener(this);
        mPresenter = new MorningCheckPresenter(this, this);
        boolean isConnected = NetworkUtil.isConnected(this);
        // When offline, the method only shows a message: no loading dialog appears and doInit is
        // not called, so the list stays empty.
        if (!isConnected) {
            showMsg(getString(R.string.network_error));
        } else {
            showLoadding();
            // Highlights the normal tab as selected, with the same colours that onClick applies
            // for normal_view.
            NormalView.setTextColor(getResources().getColor(R.color.color_00BCFC));
            UnnormalView.setTextColor(getResources().getColor(R.color.text_color));
            mPresenter.doInit();
        }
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
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void closeDialog() {
        super.dismissDialog();
        // Hiding the footer here makes the end of any page load also remove the loading row.
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public TextView getDateTv() {
        return dateTv;
    }

    @Override
    public void setCustomDatePicker(CustomDatePicker customDatePicker) {
        this.customDatePicker = customDatePicker;
    }

    @Override
    public void setData(List<RedPointItem> list) {
        this.list = list;
        mMyAdapter.setData(list);
        // updateNullLayout receives true only when the new list has at least one item. It receives
        // false for null or empty.
        mPresenter.updateNullLayout(!(list == null || list.isEmpty()));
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

    @Override
    public int getPosition() {
        // This equals the first visible position. For example, with firstVisibleItem 3 and 5
        // visible rows, onScroll stores visibleLastIndex as 7, and 7 - 5 + 1 gives 3.
        return visibleLastIndex - visibleItemCount + 1;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getCurrPage() {
        return currPage;
    }

    @Override
    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    @Override
    public List<RedPointItem> getData() {
        return list;
    }

    @Override
    public TextView getNullTv() {
        return mNullListTv;
    }

    @Override
    public TextView getCheckView() {
        return LaifangNumber;
    }

    @Override
    public TextView getNormalView() {
        return FangwenshuCount;
    }

    @Override
    public TextView getUnNormalView() {
        return JiedaiCount;
    }

    /**
     * Static so that other screens can set it. It is cleared on every destroy of this activity,
     * and it is read by onClick, onResume and the receiver.
     */
    static public ClassesInfo currentClassInfo;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentClassInfo = null;
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceptionVisitorReceiver);
    }

    @OnClick(R.id.date_tv)
    public void onViewClicked() {
        if (customDatePicker != null) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With the header at 0 and data at 1..count, count + 1 is the footer's position. With 10
        // rows loaded, the footer is at 11, and loading triggers when scrolling stops with
        // position 11 visible last.
        int itemsLastIndex = mMyAdapter.getCount() + 1;    //数据集最后一项的索引
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            //如果是自动加载,可以在这里放置异步加载数据的代码
            if (currPage >= totalPage) {
                currPage = totalPage;
                loadMoreView.setVisibility(View.GONE);
                if (totalCount > 0) {
                    onFailed(getString(R.string.no_more));
                }
            } else {
                // currPage is advanced before the row count is checked, so it stays advanced even
                // when the else branch below makes no request.
                currPage++;
                if (mMyAdapter.getCount() < totalCount) {
                    loadMoreView.setVisibility(View.VISIBLE);
                    // If parsing fails, startStamp stays 0 and the request still goes out with it.
                    long startStamp = 0;
                    if (mCurrCalBean == null) {
                        startStamp = Long.parseLong(String.valueOf(CommonUtil.getZeroTimeStamps
                                ()));
                    } else {
                        try {
                            // The stamp is divided by 1000 here, while the calendar tap passes the
                            // dateToStamp string to queryData without dividing it.
                            startStamp = Long.parseLong(CommonUtil.dateToStamp(mCurrCalBean.toString2()))/1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mPresenter.getDataFromServer(startStamp, currPage);
                } else {
                    if (totalCount > 0) {
                        loadMoreView.setVisibility(View.GONE);
                        onFailed(getString(R.string.no_more));
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Example: firstVisibleItem 4 with 6 visible rows gives visibleLastIndex 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_view:
                NormalView.setTextColor(getResources().getColor(R.color.color_00BCFC));
                UnnormalView.setTextColor(getResources().getColor(R.color.text_color));
                mPresenter.queryNormalData();
                break;
            case R.id.unnormal_view:
                NormalView.setTextColor(getResources().getColor(R.color.text_color));
                UnnormalView.setTextColor(getResources().getColor(R.color.color_00BCFC));
                mPresenter.queryUnNormalData();
                break;
            case R.id.save_btn:
                // -1 is sent when no class has been chosen yet, and onResume treats -1 as the
                // "all" label.
                int classId = -1;
                if (currentClassInfo!=null){
                    classId = currentClassInfo.getClassId();
                }
                DepartSelectActivity.startActivity(this, LifeConstant.CURRENT_COMPANY,classId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentClassInfo !=null){
            // Refreshes the label after returning from the class picker: -1 shows the "all" text,
            // and any other id shows the class title.
            mRightTv.setText(currentClassInfo.getClassId()== -1? getString(R.string.baby_attendance_view_by_group_all):currentClassInfo.getClassTitle());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag under R.id.app_name holds a RedPointItem open the detail screen. The
        // header and footer are skipped.
        Object tag = view.getTag(R.id.app_name);
        if (tag instanceof RedPointItem) {
            RedPointItem item = (RedPointItem) tag;
            // The detail screen and its presenter read this static item, so it must be set before
            // startActivity.
            MorningCheckDetailActivity.redPointItem = item;
            MorningCheckDetailActivity.startActivity(this, item.getName(), item.getTime(), item
                    .getUrl(), item.isPositive(), item.getTemperature());
        }
    }

    private BroadcastReceiver mReceptionVisitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Only responses on action 26 whose sequence is 4097 or 4098 are handled. They close
            // the loading dialog and go to the presenter.
            if (String.valueOf(26).equals(action) && (response != null)
                    && (response.getSeq() == 4097L || response.getSeq() == 4098L)) {
                if (mPresenter != null) {
                    hideLoaddin();
                    mPresenter.handleResponse(response);
                }
            } else if (action.equals("com.veldevel.data_requeset")) {
                if (currentClassInfo != null) {
                    mPresenter.queryData(currentClassInfo.getClassId());
                }
            }
        }
    };

}
