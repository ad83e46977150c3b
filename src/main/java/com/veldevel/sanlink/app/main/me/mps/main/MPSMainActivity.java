/*
 * Shows the robots of one group in a paged list, with pull-to-refresh and load-more-on-scroll,
 * while MPSMainPresenter does all data fetching and navigation. initData creates the presenter and
 * adapter, then initToken either loads groups right away when MPSManager already holds a token or
 * first asks the presenter for one. The presenter writes results back through the IMPSMainView
 * setters and updateUi, and onFinishRequest ends the spinner, the dialog and the footer. currGroup
 * and currPage are shared with the presenter; their getters fill them lazily with the first group
 * and the presenter's initial page.
 */
package com.veldevel.sanlink.app.main.me.mps.main;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.MPSManager;
import com.veldevel.sanlink.app.main.me.mps.adapter.DeviceAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.entity.RobotGroup;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.List;

public class MPSMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,IMPSMainView {
    private final static String TAG = "MPSMainActivity";
    private DeviceAdapter adapter = null;
    /**
     * Footer row shown only while a next page is loading; onScrollStateChanged reads its
     * visibility as the "page request in flight" flag.
     */
    private View loadMoreView;
    // 最后一条可视条目号
    private int visibleLastIndex = 0;

    /**
     * 组件
     */
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;

    @Bind(R.id.tv_robot_sort)
    TextView mTvRobotSort;

    @Bind(R.id.tv_robot_count)
    TextView mTvRobotCount;

    @Bind(R.id.lv_robot_list)
    ListView mLvRobotList;

    @Bind(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mMSwipeRefreshLayout;

    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;

    @Bind(R.id.horn_list_null)
    RelativeLayout mNullHornListLayout;

    @Bind(R.id.no_image)
    ImageView mNullImg;

    @Bind(R.id.text_null)
    TextView mNullText;

    @Bind(R.id.ll_mps_business)
    LinearLayout mLlMpsBusiness;

    @Bind(R.id.ll_mps_record)
    LinearLayout mLlMpsRecord;

    /**
     * 变量
     */
    private List<RobotGroup> mRobotGroupList;
    private List<Device> mRobotList;
    private RobotGroup currGroup;
    private Page currPage;
    private MPSMainPresenter mpsMainPresenter;
    @Bind(R.id.mps_business_iv)
    ImageView mMpsBusinessIv;
    @Bind(R.id.mps_record_iv)
    ImageView mMpsRecordIv;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mpsmain);
        // Must come after setContentView, because binding looks up the views in the layout just
        // inflated.
        ButterKnife.bind(this);
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_WODE_MPS, this);
        // The footer takes one extra list position even while GONE, and onScrollStateChanged's
        // index math counts it.
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        loadMoreView.setVisibility(View.GONE);
        mLvRobotList.addFooterView(loadMoreView);
        mLvRobotList.setFooterDividersEnabled(false);
    }

    @Override
    protected void initListener() {
        mMSwipeRefreshLayout.setOnRefreshListener(this);
        mLvRobotList.setOnItemClickListener(this);
        mLvRobotList.setOnScrollListener(this);
        // The binder already attached debouncing listeners to these two icons; if this runs after
        // binding, these calls replace them with plain listeners that call the same onClick.
        mMpsRecordIv.setOnClickListener(this);
        mMpsBusinessIv.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must be created before initToken and before any getCurrPage call, both of which use the
        // presenter.
        mpsMainPresenter = new MPSMainPresenter(this, this);
        setTitleText(getString(R.string.center_mps_string));
        adapter = new DeviceAdapter(this);
        mLvRobotList.setAdapter(adapter);
        initToken();
    }

    private void initToken() {
        // On the offline branch the dialog is dismissed here; otherwise it stays up until
        // onFinishRequest dismisses it.
        showDialog();
        if (!TextUtils.isEmpty(MPSManager.getInstance(this).getMpsToken())) {
            mpsMainPresenter.getRobotGroupData();
        } else {
            if (!NetworkUtil.isConnected(this)) {
                showMsg(getString(R.string.network_error));
                dismissDialog();
                return;
            }
            // With no stored token and a network connection, the presenter first obtains a token
            // rather than loading groups.
            mpsMainPresenter.initToken();
        }
    }

    @Override
    public RobotGroup getCurrGroup() {
        // Defaults to the first group the first time it is read; it returns null while the group
        // list is null or empty, and once set it is not re-picked if the list changes.
        if (currGroup == null && mRobotGroupList != null && mRobotGroupList.size() != 0) {
            currGroup = mRobotGroupList.get(0);
        }
        return currGroup;
    }

    @Override
    public void setCurrGroup(RobotGroup currGroup) {
        this.currGroup = currGroup;
        // A null group is stored, but the label keeps its previous text.
        if (this.currGroup == null) {
            return;
        }
        mTvRobotSort.setText(this.currGroup.getGroupName());
    }

    @Override
    public Page getCurrPage() {
        // Lazily takes the presenter's initial page, so a caller always gets a Page once initData
        // has run.
        if (currPage == null) {
            currPage = mpsMainPresenter.initPage();

        }
        return currPage;
    }

    @Override
    public void setCurrPage(Page currPage) {
        this.currPage = currPage;

    }

    @Override
    public void setRobotGroupInfo(List<RobotGroup> mRobotGroupList) {
        this.mRobotGroupList = mRobotGroupList;
    }

    @Override
    public List<RobotGroup> getRobotGroup() {
        return mRobotGroupList;
    }

    @Override
    public void setCurrentGroupRobotListCount(String count) {
        // After onDestroy has unbound the views this field is null, so a late presenter callback
        // is ignored instead of crashing.
        if (mTvRobotCount != null) {
            mTvRobotCount.setText(count);
        }
    }

    @Override
    public void setRobotList(List<Device> mRobotList) {
        this.mRobotList = mRobotList;
    }

    @Override
    public List<Device> getRobotList() {
        return mRobotList;
    }

    @Override
    public void setGroupButtonEnable(boolean isEnable) {
        mTvRobotSort.setEnabled(isEnable);
    }

    @Override
    public void updateUi() {
        // The adapter receives whatever list was last passed to setRobotList, so setRobotList must
        // come before updateUi.
        if (adapter != null) {
            adapter.setDevices(getRobotList());
            adapter.notifyDataSetChanged();
            mpsMainPresenter.setOnlineAndTotalDevicesData();
        }
    }

    @Override
    public void onFinishRequest() {
        // The dialog is dismissed only while the views are still bound.
        if (mMSwipeRefreshLayout != null) {
            mMSwipeRefreshLayout.setRefreshing(false);
            dismissDialog();
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public ListView getListView() {
        return mLvRobotList;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullHornListLayout;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullText;
    }

    @Override
    public DeviceAdapter getAdapter() {
        // Lazily creates an adapter so this never returns null, even when called before initData.
        if (adapter == null) {
            adapter = new DeviceAdapter(this);
        }
        return adapter;
    }

    @Override
    public TextView getRobotCountTv() {
        return mTvRobotCount;
    }

    @OnClick({R.id.ll_mps_business, R.id.ll_mps_record, R.id.right_imbt, R.id.tv_robot_sort, R.id.mps_business_iv, R.id.mps_record_iv})
    @Override
    public void onClick(View v) {
        // handleException only shows messages and never returns from onClick, so the switch below
        // always runs.
        handleException();
        switch (v.getId()) {
            // Unlike the other branches, this one does not check the network first.
            case R.id.right_imbt:
                mpsMainPresenter.toUploadingPage();
                break;
            case R.id.ll_mps_business:
            case R.id.mps_business_iv:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_YEWU, this);
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                mpsMainPresenter.goIntoBusinessLib();
                break;
            case R.id.ll_mps_record:
            case R.id.mps_record_iv:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_CHAKANTUISONGJILU, this);
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                mpsMainPresenter.goIntoPushRecord();
                break;
            case R.id.tv_robot_sort:
                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                // setCurrGroup is the only place that fills this label, so non-empty text means a
                // group name has been shown.
                if (!TextUtils.isEmpty(mTvRobotSort.getText().toString())) {
                    mpsMainPresenter.showRobotGroupMenu(currGroup.getGroupName());
                }
                break;
            default:
                break;
        }
    }


    public void handleException() {
        if (!NetworkUtil.isConnected(this)) {
            showMsg(getString(R.string.network_error));
            return;
        }
        // A group that exists but has an empty name is reported as a failed fetch.
        if (currGroup != null && TextUtils.isEmpty(currGroup.getGroupName())) {
            showMsg(getString(R.string.net_erro_get_failed));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* 根据点击条目的ID判断具体点击的是哪个listView */
        int viewId = view.getId();
        // Only rows whose root view has this ID open a detail screen. The screen then closes
        // itself after handing the device to the presenter.
        if (viewId == R.id.mps_robot_list) {
            if (adapter == null) {
                return;
            }
            Device device = adapter.getItem(position);
            if (device == null) {
                return;
            }
            mpsMainPresenter.goToDetail(device);
            finish();
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    protected void initReceiver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds after the superclass has run its own teardown; the bound fields are null from
        // here on.
        ButterKnife.unbind(this);
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtil.isConnected(this)) {
            showMsg(getString(R.string.network_error));
            // Ends the spinner the swipe gesture started, since no request will call
            // onFinishRequest.
            onFinishRequest();
            return;
        }
        // The page and group are read through their getters. With no group yet, the refresh just ends.
        RobotGroup group = getCurrGroup();
        if (group == null) {
            onFinishRequest();
            return;
        }
        // Refresh always restarts at page 1: the page counter is reset, then page 1 of the current
        // group is requested with PAGE_SIZE items.
        getCurrPage().setCurrentPage(1);
        mpsMainPresenter.getRobotList(MPSUtils.PAGE_SIZE, group.getGroupId(), 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is decided only when scrolling comes to rest, not during the fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 数据集最后一项的索引
            int itemsLastIndex = adapter.getCount() - 1;
            // 加上底部的loadMoreView项
            int lastIndex = itemsLastIndex + 1;
            // Example: with 20 devices, itemsLastIndex is 19 and lastIndex is 20, the footer's
            // position; a load is tried only when onScroll recorded 20 as the last visible
            // position.
            if (visibleLastIndex == lastIndex) {

                if (!NetworkUtil.isConnected(this)) {
                    showMsg(getString(R.string.network_error));
                    return;
                }
                // A visible footer means a page request is still running, and isRefreshing means a
                // pull-to-refresh is; in either case the user is told to wait instead of starting
                // a second request.
                if (loadMoreView.getVisibility() == View.GONE && !mMSwipeRefreshLayout.isRefreshing()) {
                    // Example: currentPage 2 of totalPage 3 with items in the list sets the
                    // counter to 3 and requests page 3; at 3 of 3 nothing is requested. The
                    // counter moves forward before the request is sent.
                    if (currPage.getCurrentPage() < currPage.getTotalPage() && adapter.getCount() > 0) {
                        loadMoreView.setVisibility(View.VISIBLE);
                        currPage.setCurrentPage(currPage.getCurrentPage() + 1);
                        mpsMainPresenter.getRobotList(MPSUtils.PAGE_SIZE, currGroup.getGroupId(), currPage.getCurrentPage());
                    }
                } else {
                    showMsg(getString(R.string.load_just_wait));
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 with 8 rows shown gives 12; footer positions are counted like
        // rows.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    @Override
    public void onBack(View v) {
        super.onBack(v);
    }
}
