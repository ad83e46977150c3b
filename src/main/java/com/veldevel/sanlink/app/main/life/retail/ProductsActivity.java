/*
 * Lists retail products and, beside them, devices that can be multi-selected before a sync.
 * initData creates ProductsPresenter with this activity as its IProductsView and asks it for data.
 * The presenter answers through setAdapter, updateDeviceRecyclerView and hideRobotLayout.
 * Pull-to-refresh and the UPDATE_PRODUCT_LIST local broadcast both re-query, while broadcast
 * action "26" hands its parceled response to the presenter. mPresenter is assigned only in
 * initData, and the refresh, broadcast and several click handlers call it.
 */
package com.veldevel.sanlink.app.main.life.retail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.retail.product.ProductActivity;
import com.veldevel.sanlink.app.main.life.retail.service.ServiceActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ProductsActivity 产品列表
 */

public class ProductsActivity extends BaseActivity implements View.OnClickListener, IProductsView,
        DeviceListAdapter.OnDeviceItemclickListener {

    /**
     * tip_layout shows when there are no products, and robot_tip shows when there are no devices.
     */
    private LinearLayout tip_layout,robot_tip;
    private RelativeLayout homePageLt,robot_bar;
    private Button leftBtn,rightBtn;
    private Button synBtn;
    /**
     * The device list; mRecyclerView below is the product list.
     */
    private RecyclerView mRecycleView;
    private DeviceListAdapter mDeviceAdapter;

    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;
    /**
     * Created on the first setAdapter call and reused afterwards.
     */
    private RetailAdapter mAdapter;
    private ProductsPresenter mPresenter;

    /**
     * Senders must post through LocalBroadcastManager, since the receiver is registered there.
     */
    public static final String UPDATE_PRODUCT_LIST = "com.sanlink.update_product";

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ProductsActivity.class));
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull re-runs the same query as the first load, and its result comes back through
            // setAdapter.
            mPresenter.queryData();
        }
    };

    /**
     * 接收广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but used only for action "26".
            JniResponse response = intent.getParcelableExtra("response");
            if (UPDATE_PRODUCT_LIST.equals(action)) {
                mPresenter.queryData();
            } else if(String.valueOf(26).equals(action)){
                mPresenter.handlerResponse(response);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_products);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
        leftBtn = (Button) findViewById(R.id.product_add);
        rightBtn = (Button) findViewById(R.id.product_service);
        tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
        robot_tip = (LinearLayout) findViewById(R.id.robot_tip);
        homePageLt = (RelativeLayout) findViewById(R.id.homepage_lt);
        synBtn = (Button) findViewById(R.id.syn_data);
        robot_bar = (RelativeLayout) findViewById(R.id.robot_bar);
        mRecycleView = (RecyclerView) findViewById(R.id.device_list_id);
        // The device list's layout manager is set here; the product list gets its own in initData.
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The device list starts empty and is filled later through updateDeviceRecyclerView (the
        // presenter already does so when initData creates it). Row clicks come back to this activity.
        mDeviceAdapter = new DeviceListAdapter(this, new ArrayList<UserInfo>(), true);
        mRecycleView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.setClickListener(this);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        homePageLt.setOnClickListener(this);
        synBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions share one filter and one receiver, so onReceive tells them apart by action
        // string.
        intentFilter.addAction(UPDATE_PRODUCT_LIST);//更新商品列表
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The divider is added once here; setAdapter only swaps the data.
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        setTitleText(R.string.retail_products);
        mPresenter = new ProductsPresenter(this, this);
        mPresenter.queryData();
        // Starts with the empty-state tip shown and the product list hidden; setAdapter switches
        // both according to whether the list it gets is empty.
        tip_layout.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before initData assigned the presenter.
        if (mPresenter != null)
            mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        super.showDialog();
    }

    @Override
    public void hideLoading() {
        super.dismissDialog();
    }

    @Override
    public void setAdapter(List<ProductItem> mProductList) {
        // A null or empty list shows the tip and hides the list, while three items hide the tip
        // and show the list.
        tip_layout.setVisibility((mProductList == null || mProductList.isEmpty()) ? View.VISIBLE : View.GONE);
        mRefreshLayout.setVisibility((mProductList == null || mProductList.isEmpty()) ? View.GONE : View.VISIBLE);
        // Ends any pull-to-refresh indicator, whichever way the query was started.
        mRefreshLayout.stopRefreshAndLoad();
        // The first call builds the adapter and attaches both item listeners; later calls only
        // replace its list.
        if (mAdapter == null) {
            mAdapter = new RetailAdapter(this, mProductList);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnLongItemClickListener(mLongItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mProductList);
        }
    }

    @Override
    public void updateDeviceRecyclerView(ArrayList<UserInfo> deviceList) {
        // A null list shows the tip but leaves the previous devices in the adapter.
        if(deviceList == null){
            robot_tip.setVisibility(View.VISIBLE);
            return;
        }
        robot_tip.setVisibility(!deviceList.isEmpty() ? View.GONE : View.VISIBLE);
        mDeviceAdapter.setDataList(deviceList);
    }

    @Override
    public DeviceListAdapter getAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public void hideRobotLayout(boolean hide) {
        robot_bar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private BaseAdapter.OnItemClickListener<ProductItem> mItemClickListener = new BaseAdapter.OnItemClickListener<ProductItem>() {
        @Override
        public void onItemClick(View view, int position, ProductItem productItem) {
            // The chosen item is passed to ProductActivity through a static field that is set
            // before launching.
            ProductActivity.productItem = productItem;
            ProductActivity.startActivity(ProductsActivity.this);
        }
    };

    private BaseAdapter.OnLongItemClickListener<ProductItem> mLongItemClickListener = new BaseAdapter.OnLongItemClickListener<ProductItem>() {
        @Override
        public boolean onLongItemClick(View view, int position, ProductItem productItem) {
            // The item is stored before the popup opens so the popup acts on the long-pressed
            // product, and returning true consumes the press.
            mPresenter.setProductItem(productItem);
            mPresenter.showPopWindow(view);
            return true;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_add:
                ProductActivity.startActivity(this);
                break;
            case R.id.syn_data:
                mPresenter.synData();
                break;
            case R.id.product_service:
                // The popup is anchored at the pressed button.
                mPresenter.showPopWindow2(v);
                break;
            case R.id.homepage_lt:
                ServiceActivity.startActivity(this);
                break;
        }

    }

    @Override
    public void onClickDeviceItem(int position) {
        // After the toggle the button text follows the selection: choosing one device shows
        // retail_products_sys_finish, and deselecting the last one shows cancel.
        mDeviceAdapter.selectRobot(position);
        Map<Integer,UserInfo> list = mDeviceAdapter.getChooseList();
        synBtn.setText(list.isEmpty() ? R.string.cancel : R.string.retail_products_sys_finish);
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }
}
