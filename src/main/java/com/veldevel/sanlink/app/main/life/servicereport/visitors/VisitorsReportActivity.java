/*
 * Shows the visitor report for one company: a month calendar on top, then a list whose header
 * holds three visit counters and whose footer is a load-more indicator. Picking a day in the
 * calendar asks the presenter for that day's counters and first page, and scrolling to the footer
 * while idle asks for the next page. The presenter writes rows, totals and page counts back
 * through the IVisitorsReport methods. The activity keeps the paging state that both sides read:
 * currPage, totalPage, totalCount and the scroll indexes.
 */
package com.veldevel.sanlink.app.main.life.servicereport.visitors;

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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.view.calendar.CaledarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.servicereport.attendance.MyAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.CommonUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VisitorsReportActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, IVisitorsReport {

    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.date_tv)
    TextView mDateTv;
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.list)
    ListView mList;

    /**
     * Read from the launch intent, and -1 when the extra is absent; it is sent as comp_id in every
     * request.
     */
    private long companyId;

    // 统计数据
    // 来访人员统计
    private TextView mLaifangNumberTv;
    // 访问人次统计
    private TextView mFangWenCountTv;
    // 接待人次统计
    private TextView mJieDaiTv;
    private TextView mNullTv;
    private LinearLayout mLayoutFangKe;

    private View loadMoreView;

    private MyAdapter mMyAdapter;
    private VisitorsReportPresenter mVisitorsReportPresenter;

    /**
     * Updated by onScroll: the index of the last visible row (the header counts as 0) and the
     * number of visible rows. Together they give getPosition and the end-of-list check.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private int totalPage;
    /**
     * Page most recently requested; it starts at 1 to match the first page the presenter fetches.
     */
    private int currPage = 1;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
    /**
     * Day last picked in the calendar, or null while today is shown; load-more requests use it as
     * their date.
     */
    private CalendarBean mCurrCalBean;

    /**
     * Every getView call of the calendar adapter appends its bean here, so rebinding a cell adds
     * it again.
     */
    private List<CalendarBean> calendarBeanList = new ArrayList<>();
    private List<Map<String, String>> list;
    private int totalCount;

    /**
     * The extra key must stay "companyId" because initData reads the same key.
     */
    public static void startActivity(Context context, long companyId) {
        Intent intent = new Intent(context, VisitorsReportActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_visitors_report);
        ButterKnife.bind(this);

        // The footer starts hidden and is shown only while a further page is fetched. In the list
        // the header sits at position 0, rows at 1..n and the footer at n+1, which
        // onScrollStateChanged relies on.
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        View headView = getLayoutInflater().inflate(R.layout.item_visitors_header, null);
        mLaifangNumberTv = ((TextView) headView.findViewById(R.id.laifang_number));
        mFangWenCountTv = ((TextView) headView.findViewById(R.id.tv_fangwenshu_count));
        mJieDaiTv = ((TextView) headView.findViewById(R.id.tv_jiedai_count));
        mLayoutFangKe = (LinearLayout) headView.findViewById(R.id.layout_fangke);
        mNullTv = (TextView) headView.findViewById(R.id.tv_null_data);
        loadMoreView.setVisibility(View.GONE);
        mList.addFooterView(loadMoreView, null, true);
        mList.addHeaderView(headView, null, true);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);

        initCalendarDateView();
    }

    @Override
    protected void initListener() {
        mList.setOnScrollListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for action 26 on the local broadcast bus only, and onDestroy
        // unregisters it.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mVisitorReceiver, intentFilter);
    }

    private BroadcastReceiver mVisitorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Accepts only action 26 responses whose sequence matches one of the presenter's two
            // request ids, then logs them.
            if (String.valueOf(26).equals(action) &&
                    response != null &&
                    (response.getSeq() == VisitorsReportPresenter.GET_VISITORS_STATUS || response.getSeq() == VisitorsReportPresenter.GET_VISITORS_LIST)) {
                Log.i("visitorsReportResponse", "onReceive: " + response.toString());
                VisitorsReportPresenter presenter = mVisitorsReportPresenter;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            companyId = getIntent().getLongExtra("companyId", -1);
        }
        mMyAdapter = new MyAdapter(this, 2);
        mList.setAdapter(mMyAdapter);
        // Created last because its constructor immediately sets the title and starts both
        // requests, which read companyId and the bound header title view.
        mVisitorsReportPresenter = new VisitorsReportPresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVisitorReceiver);
    }

    @Override
    public TextView getTitleTv() {
        return mHeaderTitleTv;
    }

    @Override
    public TextView getJieDaiTv() {
        return mJieDaiTv;
    }

    @Override
    public TextView getLaiFangTv() {
        return mLaifangNumberTv;
    }

    @Override
    public TextView getFangWenTv() {
        return mFangWenCountTv;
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
        dismissDialog();
    }

    @Override
    public void setData(List<Map<String, String>> list) {
        this.list = list;
        mMyAdapter.setData(list);
    }

    @Override
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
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
        // Equals the first visible position: with first=5 and 8 rows visible, onScroll stores 12,
        // and 12 - 8 + 1 = 5. The presenter selects this after new rows arrive so the list does
        // not jump.
        return visibleLastIndex - visibleItemCount + 1;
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
    public List<Map<String, String>> getData() {
        return this.list;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public LinearLayout getFangKeLayout() {
        return mLayoutFangKe;
    }

    @Override
    public TextView getNullTv() {
        return mNullTv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    private void initCalendarDateView() {
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
            private int index = 0;

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean,
                                CalendarView oneView) {
                // Inflates a cell only when none is recycled; otherwise the recycled view is
                // refilled.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(
                            R.layout.item_calendar, null);
                }
                TextView chinaTv = (TextView) convertView.findViewById(R.id.chinaText);
                TextView tv = (TextView) convertView.findViewById(R.id.text);

                //日期
                tv.setText(bean.day + "");
                //根据组是否为这月的数据,显示字体颜色
                if (bean.mothFlag != 0) {
                    tv.setTextColor(0xff9299a1);
                } else {
                    tv.setTextColor(0xff444444);
                }
                //日期下面的文字
                chinaTv.setText(bean.chinaDay);

                // Cells are keyed by creation order. Once the counter reaches 41 this map object
                // is handed to the activity field, and later puts still land in it because the
                // same instance is shared.
                mHashMap.put(index, oneView);
                calendarBeanList.add(bean);
                index++;
                // all day cells of the month grid have been created
                if (index == 41) {
                    VisitorsReportActivity.this.mHashMap = mHashMap;
                }
                //设置选中的日期的字体颜色
                int textColor = 0;
                if (oneView.isSelected()) {
                    textColor = 0xffffffff;
                } else if (bean.mothFlag != 0) {
                    textColor = 0xff9299a1;
                } else {
                    textColor = 0xff444444;
                }
                tv.setTextColor(textColor);

                return convertView;
            }

        });

        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CalendarBean bean, boolean isSelect) {
                // The label shows year and month only, as four and two zero-padded digits.
                mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", bean.year, bean.moth));

                if (mVisitorsReportPresenter != null) {
                    try {
                        // toString2 is parsed into a millisecond stamp string. On a ParseException
                        // nothing is queried, the dialog is not shown and mCurrCalBean keeps the
                        // previous day.
                        String dateStr = bean.toString2();
                        String s = CommonUtil.dateToStamp(dateStr);
                        mCurrCalBean = bean;
                        showDialog();
                        mVisitorsReportPresenter.queryData(s);
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }


            }
        });
        // Until a day is clicked the label shows the current month.
        int[] ymd = CalendarUtil.getYMD(new Date());
        mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", ymd[0], ymd[1]));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer: the header takes position 0 and adapter rows take 1..count, so
        // with 20 rows the footer is at 21.
        int itemsLastIndex = mMyAdapter.getCount() + 1;
        // Fires only when scrolling has stopped (state 0) with the footer as the last visible row.
        if (scrollState == 0 && visibleLastIndex == itemsLastIndex) {
            // Caps currPage at totalPage: it advances while below it and is otherwise set to
            // totalPage.
            if (currPage < totalPage) {
                currPage++;
            } else {
                currPage = totalPage;
            }
            // More rows exist only while fewer are shown than the server's count; for example, 40
            // shown of 45 moves currPage from 2 to 3 and requests page 3.
            if (mMyAdapter.getCount() < totalCount) {
                loadMoreView.setVisibility(View.VISIBLE);
                long startTime = 0;
                // Times passed to the presenter are seconds. Today's zero stamp is used as is,
                // while the picked day's millisecond stamp is divided by 1000; if parsing fails,
                // startTime stays 0.
                if (mCurrCalBean == null) {
                    startTime = Long.parseLong(String.valueOf(CommonUtil.getZeroTimeStamps()));
                } else {
                    String dateToStamp = null;
                    try {
                        dateToStamp = CommonUtil.dateToStamp(mCurrCalBean.toString2());
                        startTime = Long.parseLong(dateToStamp) / 1000;

                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
                mVisitorsReportPresenter.getVisitorsReportList(startTime, currPage);
            } else {
                loadMoreView.setVisibility(View.GONE);
                // When everything is loaded the footer is hidden and a no-more message is shown
                // instead of a request.
                onFailed(getString(R.string.no_more));
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the values onScrollStateChanged and getPosition need; for example, first=3 with 7
        // rows visible gives visibleLastIndex 9.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
