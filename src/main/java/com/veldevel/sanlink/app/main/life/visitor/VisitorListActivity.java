/*
 * Lists visitor records for a chosen day and hour range, lets the user pick records, and pages
 * through results. The VisitorPresenter built in initData does the loading and passes results back
 * through setAdapter; this screen only sets the time range and page on it and calls onRefresh.
 * Tapping a calendar day sets a one-hour range for that day, or the whole day when the hour is 0,
 * and reloads from page 1. Scrolling to the last row asks for the next page. The selection lives
 * in VisitorAdapter and is toggled by row clicks.
 */
package com.veldevel.sanlink.app.main.life.visitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.view.calendar.CaledarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 访客
 */

public class VisitorListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IVisitorView {

    private VisitorPresenter mPresenter;
    private ListView mRecyclerView;
    private LinearLayoutManager manager;
    private VisitorAdapter mAdapter;
    private Button addBtn;
    private TextView nullTv;
    private TextView timeTv;
    private TextView mDateTv;
    private CalendarDateView mCalendarDateView;
    /**
     * Every calendar cell the adapter builds appends its day here, so the list grows with each
     * redraw.
     */
    private List<CalendarBean> calendarBeanList = new ArrayList<>();
    /**
     * CalendarView Map
     */
    private HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
    int lastVisibleItem;
    /**
     * The day last tapped; it stays null until a day is picked and is what getCalendarBean
     * returns.
     */
    private CalendarBean calendarBean;
    /**
     * Page counter for load-more, re-read from the presenter before each use.
     */
    private int currPage=1;

    private int totalPage;

    private int totalCount=0;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VisitorListActivity.class));
    }

    /**
     * Adapter position of the last visible row, updated by onScroll and compared with the last row
     * in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_visitor_list);
        mDateTv = (TextView) findViewById(R.id.date_tv);
        mRecyclerView = (ListView) findViewById(R.id.session_refresh_rv);
        mCalendarDateView = (CalendarDateView) findViewById(R.id.calendarDateView);
        addBtn = (Button) findViewById(R.id.add_button);
        // Two headers are added: the time row first, then the row holding the empty-data text, so
        // the first visitor sits at list position 2.
        View viewHeaderVisitor = getLayoutInflater().inflate(R.layout.item_inventory_header, null);
        View viewHeader = getLayoutInflater().inflate(R.layout.item_visitor_search_time, null);
        timeTv = (TextView) viewHeader.findViewById(R.id.item_time_tv);
        // Clicks on the time header go to onClick, which acts only on the ids it lists.
        viewHeader.setOnClickListener(this);
        mRecyclerView.addHeaderView(viewHeader, null, true);
        mRecyclerView.addHeaderView(viewHeaderVisitor, null, true);
        nullTv = ((TextView) viewHeaderVisitor.findViewById(R.id.tv_null_data));
        mRecyclerView.setHeaderDividersEnabled(false);
        mRecyclerView.setFooterDividersEnabled(false);
        initCalendarDateView();
    }

    @Override
    protected void initListener() {
        addBtn.setOnClickListener(this);
        mRecyclerView.setOnScrollListener(this);
    }

    /**
     * 初始化日历
     */
    private void initCalendarDateView() {
        mCalendarDateView.setAdapter(new CaledarAdapter() {

            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> hashMap = new HashMap<>();


            int index = 0;

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean, CalendarView calendarView) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView chinaTv = (TextView) convertView.findViewById(R.id.chinaText);
                TextView dayTv = (TextView) convertView.findViewById(R.id.text);
                dayTv.setText("" + bean.day);
                if (bean.mothFlag != 0) {
                    dayTv.setTextColor(0xFF9299A1);
                } else {//当前月信息显示
                    dayTv.setTextColor(0xFF444444);
                }
                chinaTv.setText(bean.chinaDay);
                // Once index reaches 41 (keys 0 to 40 filled), mHashMap is pointed at this same
                // map, so later puts also show up in it.
                hashMap.put(index, calendarView);
                calendarBeanList.add(bean);
                index++;
                if (index == 41) {
                    mHashMap = hashMap;
                }
                //设置字体颜色
                int textColor = 0xFF444444;
                // Selected cells override the colour set above; other cells with a non-zero
                // mothFlag keep the same colour as above.
                if (calendarView.isSelected()) {
                    textColor = 0xffffffff;
                } else if (bean.mothFlag != 0) {
                    textColor = 0xFF9299A1;
                }
                dayTv.setTextColor(textColor);
                return convertView;
            }
        });
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CalendarBean bean, boolean isClick) {
                // The header shows the tapped day's year and month as a zero-padded four-digit
                // year and two-digit month.
                mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", bean.year, bean.moth));

                // Taps made before the presenter exists only update the month label.
                if (mPresenter != null) {
                    int hour=mPresenter.getHour();
                    // With hour 9 the range is 09:00:00 to 09:59:59 of the tapped day; with hour 0
                    // the end becomes 23:59:59, covering the whole day.
                    String beginTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", bean.year, bean.moth, bean.day,hour, 0,0);
                    String endTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", bean.year, bean.moth, bean.day,
                            hour <= 0 ? 23 : hour, 59,59);

                    showDialog();
                    calendarBean=bean;
                    // Range and page are set before onRefresh so the reload uses the new day
                    // starting from page 1.
                    mPresenter.setStartTime(beginTime);
                    mPresenter.setEndTime(endTime);
                    mPresenter.setStartPage(1);
                    mPresenter.onRefresh();
                }
            }
        });
        // Fills the month label from today's date so it shows before any day is tapped.
        int[] ymd = CalendarUtil.getYMD(new Date());
        mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", ymd[0], ymd[1]));
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.visitor_title);

        mPresenter = new VisitorPresenter(this, this);
        // The dialog shown here is dismissed by setAdapter or hideLoadding when the presenter
        // reports back.
        showDialog();
        mPresenter.onLoad();

    }


    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Same reset to page 1 as a calendar tap, keeping the current time range.
            mPresenter.setStartPage(1);
            mPresenter.onRefresh();
        }
    };

    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {

        }
    };

    private BaseAdapter.OnItemClickListener<VisitorInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<VisitorInfo>() {
        @Override
        public void onItemClick(View view, int position, VisitorInfo info) {
        }
    };


    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public void setAdapter(List<VisitorInfo> messageList) {
        // The adapter is made on the first delivery only; later calls just swap its list, which
        // must not be null because isEmpty is called on it.
        dismissDialog();
        if (mAdapter == null) {
            mAdapter = new VisitorAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setOnItemClickListener(this);
        }

        mAdapter.setList(messageList);
        if(nullTv!=null){
            nullTv.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public VisitorAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public TextView getTimeTv() {
        return timeTv;
    }

    @Override
    public CalendarBean getCalendarBean() {
        return calendarBean;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Exposes this activity as the click handler through the view interface.
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                // Finishes the screen only when examine returns false; otherwise it shows the
                // selection hint and stays.
                if (mPresenter.examine()) {
                    onFailed(R.string.visitor_select_hint);
                } else {
                    finish();
                }
                break;
            case R.id.check_time_rl:
                mPresenter.showTimeWheel();
                break;
        }
    }

    /**
     * Loading more triggers only when scrolling stops with visibleLastIndex on the last row (the
     * list's positions count the headers too). mAdapter is set only after the first setAdapter
     * call. The page goes on from the presenter's, which a refresh sets back to 1.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 10 visitors and 2 headers give 11, which is reached when onScroll reports first
        // row 5 with 7 rows visible.
        int itemsLastIndex = mAdapter.getCount() + mRecyclerView.getHeaderViewsCount() - 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            //加载更多功能的代码
            currPage = mPresenter.getStartPage();
            totalPage = mPresenter.getTotalPage();
            // Example: on page 3 of 3 this clamps, shows the no-more message and sends nothing.
            if(currPage>=totalPage){
                currPage=totalPage;
                onFailed(getString(R.string.no_more));
                return;
            }
            // From page 2 of 3 this asks for page 3; the next idle scroll at the bottom then hits
            // the clamp above.
            ++currPage;

            // The page advances first, and a request is sent while currPage is within totalPage.
            if(currPage<=totalPage){
                mPresenter.setStartPage(currPage);
                mPresenter.onRefresh();
            } else{
                if(totalCount>0){
                    onFailed(getString(R.string.no_more));
                }

            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // The index counts header rows, matching how itemsLastIndex is computed.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no VisitorInfo tag, so clicks on them fail the instanceof check and
        // are ignored.
        Object tag = view.getTag();
        if(tag instanceof VisitorInfo){
            VisitorInfo info = (VisitorInfo) tag;
            mAdapter.selectTarget(info);
        }
    }
}
