/*
 * Shows the user's robots in a list under a banner, or an empty-state layout when there are none.
 * initView binds the widgets and initListener wires the clicks. initData builds the adapter over
 * mDataList and creates the presenter, whose doInit shows any cached banner. Each onResume, and
 * each time the fragment is shown again, asks the presenter to reload robots from the local
 * database. The presenter hands the result to setDataList on the main thread, which fills the list
 * and asks for a banner. Clicks record a statistics entry and are forwarded to the presenter.
 */
package com.veldevel.sanlink.app.main.circle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.BannerLayout;

import java.util.ArrayList;

/**
 * 机器人圈
 *
 */

public class CircleFragment extends BaseFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, ICircleView, DeviceListAdapter.OnDeviceItemclickListener, BannerLayout.OnBannerItemClickListener {

    /**
     * Pull-to-refresh container; onRefresh does nothing, and the presenter can reach it through
     * getFreshLayout.
     */
    private PullRefreshLayout mRefreshLayout;
    private DeviceListAdapter mAdapter;
    private ImageView mAddView;

    /**
     * The same list object the adapter holds; setDataList replaces its contents in place so the
     * adapter keeps seeing the current rows.
     */
    private ArrayList<UserInfo> mDataList;

    /**
     * Static, so one handler is shared by every instance; InternalHandler is a static nested class
     * and keeps no fragment reference.
     */
    public static final InternalHandler INTERNAL_HANDLER = new InternalHandler();
    private XRecyclerView mDeviceListView;
    /**
     * Banner widget that the presenter fills through getViewPager.
     */
    private BannerLayout mBannerPager;

    /**
     * Created in initData; onResume, onHiddenChanged and the click handlers all call it, so they
     * rely on initData having already run.
     */
    private CirclePresenter mPresenter;
    private TextView mRobotListText;

    private TextView mNullTv;
    private ImageView mNullImg;
    /**
     * Empty-state container; setDataList shows it when the robot list is null or empty.
     */
    private RelativeLayout mNullLayout;

    /**
     * Satisfies the view contract's message display by forwarding to the base fragment's showMsg.
     */
    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_circle, container, false);

        mAddView = (ImageView) rootView.findViewById(R.id.header_add_iv);
        mRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mDeviceListView = (XRecyclerView) rootView.findViewById(R.id.device_list_view);
        mBannerPager = (BannerLayout) rootView.findViewById(R.id.banner_page_id);
        mRobotListText = (TextView) rootView.findViewById(R.id.robot_list_text);
        mNullTv = (TextView) rootView.findViewById(R.id.text_null);
        mNullImg = (ImageView) rootView.findViewById(R.id.no_image);
        mNullLayout = (RelativeLayout) rootView.findViewById(R.id.horn_list_null);


        // Turns off the list's own refresh and load-more gestures.
        mDeviceListView.setRefresh(false);
        mDeviceListView.setLoad(false);

        return rootView;
    }

    @Override
    protected void initReceiver() {

    }


    @Override
    protected void initListener() {
        mAddView.setOnClickListener(this);
        mBannerPager.setOnBannerItemClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.circle_title));

        mDataList = new ArrayList<>();
        mAdapter = new DeviceListAdapter(getContext(), mDataList, true);
        mAdapter.setClickListener(this);
        mAdapter.setItemHasMarginLeft(false);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDeviceListView.setAdapter(mAdapter);

        // The presenter gets this fragment as its ICircleView; doInit must run before any banner
        // is shown because it creates the list that initIndicator clears.
        mPresenter = new CirclePresenter(getContext(), this);
        mPresenter.doInit();
    }

    /**
     * This screen uses an XRecyclerView, not a ListView, so callers get null.
     */
    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    public DeviceListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * No-op: list updates go through setDataList, which notifies the adapter itself.
     */
    @Override
    public void notifyData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_add_iv:
                // Records a statistics entry for the add button, then starts QR scanning.
                DataStatisticsUtil.writeFunctionToDB(9, 0x901, getContext());
                mPresenter.addDeviceByQRCode();
                break;
            default:
                break;
        }
    }

    /**
     * Banner click: position indexes the presenter's banner list, and openPageView ignores
     * positions past its end.
     */
    @Override
    public void onItemClick(int position) {
        DataStatisticsUtil.writeFunctionToDB(9, 0x902, getContext());
        mPresenter.openPageView(position);
    }


    /**
     * With a non-empty list, shows the list, copies the rows and requests a banner for the first
     * robot. With a null or empty list, requests a banner with uid 0 and shows the empty state.
     * The language code is "zh" when AndroidUtil.isChinese is true and "en" otherwise.
     */
    @Override
    public void setDataList(ArrayList<UserInfo> list) {
        if (list != null && !list.isEmpty()) {
            int vis = list.size() == 0 ? View.GONE : View.VISIBLE;
            mRobotListText.setVisibility(vis);
            mDeviceListView.setVisibility(vis);
            mNullLayout.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.VISIBLE);
        } else {
            mPresenter.initBanner(0, AndroidUtil.isChinese(getContext()) ? "zh" : "en");
            mNullLayout.setVisibility(View.VISIBLE);
            mDeviceListView.setVisibility(View.GONE);
            mNullImg.setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
            mNullTv.setText(getActivity().getString(R.string.data_is_null));
            // Returning here leaves mDataList and the adapter holding the previous rows, but the
            // list view is hidden.
            return;
        }
        // Clear plus addAll keeps the adapter's list instance.
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        if (mDataList != null && !mDataList.isEmpty())
            mPresenter.initBanner(mDataList.get(0).getUid(), AndroidUtil.isChinese(getContext()) ? "zh" : "en");
    }

    /**
     * position indexes mDataList; the presenter saves that robot's uid as the default before
     * opening its detail page.
     */
    @Override
    public void onClickDeviceItem(int position) {
        DataStatisticsUtil.writeFunctionToDB(9, 0x903, getContext());
        LogUtils.e(null, "mDataList.get(position)=" + mDataList.get(position).toString());
        mPresenter.goDeviceDetail(mDataList.get(position));
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }

    /**
     * No-op; reloading happens in onResume and onHiddenChanged instead.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public PullRefreshLayout getFreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public BannerLayout getViewPager() {
        return mBannerPager;
    }

    @Override
    public Handler getHandler() {
        return INTERNAL_HANDLER;
    }

    private static class InternalHandler extends Handler {

    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message on the shared static handler,
     * including ones posted by other instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        INTERNAL_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullTv;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    /**
     * When the fragment is shown again, for example during hide/show switching, the robot list is
     * reloaded; when it is hidden, a garbage collection is requested.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {//显示
            mPresenter.initDataList();
        } else {
            System.gc();
        }
    }

    /**
     * Reloads on every resume as well, so returning from the detail or scan pages refreshes the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.initDataList();
    }

}
