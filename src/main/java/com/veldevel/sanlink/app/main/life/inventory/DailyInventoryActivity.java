/*
 * Screen listing daily inventory question and answer entries for a day picked on a calendar.
 * initView inflates and binds the layout, adds a list header holding the empty-data text, and sets
 * up the calendar. initData creates the presenter and queries the current day, and tapping a
 * calendar day queries that day. Replies arrive as local broadcasts, the receiver passes them to
 * the presenter, and the presenter calls back setInventory to fill the list. The inventory button
 * opens InventorySettingActivity.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.calendar.CaledarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.inventory.data.InventorySettingActivity;
import com.veldevel.sanlink.app.main.robot.sanboteye.cmdface.FaceImojiIndicatorAdapter;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.CommonUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DailyInventoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, DailyInventoryView {


    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.date_tv)
    TextView mDateTv;
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.list)
    ListView listView;
    private DailyInventoryPresenter mPresenter;
    private TextView nullTv;
    private FaceImojiIndicatorAdapter mIndicatorAdapter;
    private ArrayList<IndicatorBean> mIndicatorList;
    private GridView mIndicatorGridView;
    private InventoryAdapter mAdapter;

    /**
     * Starts this screen with a plain explicit intent from any Context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DailyInventoryActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_daily_inventory);
        ButterKnife.bind(this);

        // The header holds tv_null_data, which setInventory shows when a result list is empty. It
        // is added here, before setInventory first sets the list's adapter.
        View headerView = getLayoutInflater().inflate(R.layout.item_inventory_header, null);
        listView.addHeaderView(headerView, null, true);
        nullTv = (TextView) headerView.findViewById(R.id.tv_null_data);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        initCalendarDateView();
    }

    @Override
    protected void initListener() {


    }


    /**
     * Once 41 cells have been bound, the adapter's own map is assigned here. It is the same
     * object, so later puts stay visible through this field.
     */
    private HashMap<Integer, CalendarView> mHashMap = new HashMap<>();
    /**
     * Grows by one bean on every getView call and is never cleared.
     */
    private List<CalendarBean> calendarBeanList = new ArrayList<>();

    private void initCalendarDateView() {
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> hashMap = new HashMap<>();
            // Counts getView calls across all pages and is never reset, so it only reaches 41
            // once.
            int index = 0;

            @Override
            public View getView(View convertView, ViewGroup parent, CalendarBean bean, CalendarView calendarView) {
                // Reuses a recycled cell view when one is passed in and inflates a new one only
                // when none is available.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView chinaTv = (TextView) convertView.findViewById(R.id.chinaText);
                TextView tv = (TextView) convertView.findViewById(R.id.text);

                tv.setText(bean.day + "");

                // Day text is grey when mothFlag is nonzero and dark when it is zero. The
                // selection check below sets the colour again.
                if (bean.mothFlag != 0) {
                    tv.setTextColor(0xff9299a1);
                } else {
                    tv.setTextColor(0xff444444);
                }

                chinaTv.setText(bean.chinaDay);

                hashMap.put(index, calendarView);

                calendarBeanList.add(bean);
                index++;
                // After the 41st bound cell (index goes from 40 to 41), the map is published to
                // mHashMap.
                if (index == 41) {
                    mHashMap = hashMap;
                }

                // A selected cell gets white text. Otherwise the same mothFlag rule as above is
                // applied again.
                if (calendarView.isSelected()) {
                    tv.setTextColor(0xffffffff);
                } else {
                    tv.setTextColor(bean.mothFlag != 0 ? 0xff9299a1 : 0xff444444);
                }

                return convertView;
            }

        });
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CalendarBean bean, boolean status) {
                // %04d and %02d zero-pad the year to four digits and the month to two, joined by a
                // dash.
                mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", bean.year, bean.moth));

                if (mPresenter != null) {
                    try {
                        // The presenter's queryData(String) divides this stamp by 1000. If parsing
                        // fails, the exception is only printed, and neither the dialog nor the
                        // query happens.
                        String stamp = CommonUtil.dateToStamp(bean.toString2());
                        // Remembers the tapped day before the query is sent.
                        mCurrCalBean = bean;
                        showDialog();
                        mPresenter.queryData(stamp);
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });

        // Until a day is tapped, the header shows the current year and month.
        int[] currentDate = CalendarUtil.getYMD(new Date());
        mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d",
                currentDate[0], currentDate[1]));
    }

    /**
     * Action 26 goes to handlerResponse and action 186 to handlerServerResponse. Broadcasts for
     * the other registered actions reach this receiver but are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read before the action is checked, so it is fetched even for
            // ignored actions.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {//设置/查询
                mPresenter.handlerResponse(response);
            } else if (String.valueOf(186).equals(action)) {
                mPresenter.handlerServerResponse(response);
            }
        }
    };

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(39));
        filter.addAction(String.valueOf(40));
        filter.addAction(String.valueOf(186));
        filter.addAction("com.qhcloud.qlink.file.download.response");
        // LocalBroadcastManager only delivers broadcasts sent within this app process. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.broadcast_inventory_service);

        // The receiver and the calendar click both go through mPresenter, and the calendar click
        // skips the query while it is still null.
        mPresenter = new DailyInventoryPresenter(this, this);

        //默认请求日盘点信息
        mPresenter.queryData(CommonUtil.getZeroTimeStamps());

    }

    @Override
    protected void saveData(Bundle outState) {

    }


    /**
     * Reached through the click listener that ButterKnife binding attaches to inventory_button.
     */
    @Override
    @OnClick({R.id.inventory_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inventory_button:
                InventorySettingActivity.startActivity(this);
                break;
        }
    }


    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    /**
     * The adapter is created and attached on the first call and only gets new data afterwards;
     * type is not used here. The presenter calls this with an empty list at the start of every
     * query, so the list clears and the empty text shows until results arrive.
     */
    @Override
    public void setInventory(List<InventoryInfo> data, int type) {

        if (mAdapter == null) {
            mAdapter = new InventoryAdapter(this);
            listView.setAdapter(mAdapter);
        }
        mAdapter.setData(data);

        if (nullTv != null) {
            nullTv.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }

    }


    @Override
    public GridView getIndicatorGridView() {
        return mIndicatorGridView;
    }

    @Override
    public void setIndicatorList(ArrayList<IndicatorBean> indicatorList) {
        // A null list leaves the current indicators unchanged.
        if (indicatorList == null) return;

        // Replaces the contents of the list the indicator adapter already holds instead of
        // swapping the reference, so a single notifyDataSetChanged refreshes it.
        mIndicatorList.clear();
        mIndicatorList.addAll(indicatorList);

        mIndicatorAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ButterKnife.unbind clears the view fields before the receiver is removed.
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private CalendarBean mCurrCalBean;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a list row only writes a log line.
        Log.i(getClass().getCanonicalName(), "dddddddddddddddddddddddddddddddd");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the indicator at the new page as selected.
        for (int i = 0; i < mIndicatorList.size(); i++) {
            mIndicatorList.get(i).isSelected = i == position;
        }
        mIndicatorAdapter.notifyDataSetChanged();
        // Page index maps to inventory type plus one, so page 0 becomes type 1. The query repeats
        // the presenter's last date with that type.
        mPresenter.setInventoryType(position + 1);
        mPresenter.queryData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
