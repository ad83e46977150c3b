/*
 * Order list screen that plays the view role for OrderPresenter. initData builds the RecyclerView
 * and the presenter. A pull refresh asks the presenter to load orders, which return through
 * setAdapter, and a local broadcast carrying user info lets the presenter fill in device names and
 * icons afterwards. The adapter is created on the first setAdapter call and reused after that.
 * Tapping an item opens OrderDetailActivity for that order.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:订单列表
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, IMemberView {

    private TextView mRightTv;
    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;
    private OrderAdapter mOrderAdapter;

    private OrderPresenter mPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {
        // Two actions are registered on the local broadcast manager, but onReceive acts only on
        // the user-info response.
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.qhcloud.qlink.get.user.info.response");// 获取用户资料
        intent.addAction("com.qhcloud.qlink.add.be.friend.response");//被加好友
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchFriendReceiver, intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_list);
        mRightTv = (TextView) findViewById(R.id.save_btn);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRightTv.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_order_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        mPresenter = new OrderPresenter(this, this);

        // The list starts hidden behind the tip layout; setAdapter switches to the list only when
        // a non-empty list arrives.
        mRefreshLayout.postRefresh(false);
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
        // The invoice button gets its label but stays hidden; tapping it opens the invoice form.
        if (null != mRightTv) {
            mRightTv.setText(R.string.pay_get_invoice);
            mRightTv.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
                // A missing result reads as -1; updateUserInfo acts only on 0, so such a broadcast
                // changes no rows.
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result, list, seq); // 获取用户信息回调（昵称头像地址）
            }
        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void setAdapter(List<Object> list) {
        // The refresh and load state is stopped first, whatever list arrives.
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter and its click listener are created once and later calls swap the list in
        // place, so getOrderAdapter returns null only before the first load.
        if (mOrderAdapter == null) {
            mOrderAdapter = new OrderAdapter(this, list);
            mOrderAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mOrderAdapter);
        } else {
            mOrderAdapter.setList(list);
        }
        // A null list and an empty list both show the tip layout in place of the list.
        if (list == null || list.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This screen supplies only the order adapter; the other IMemberView accessors here return
     * null.
     */
    @Override
    public RobotAdapter getAdapter() {
        return null;
    }

    @Override
    public InvoiceInfoAdapter getInvoiceAdapter() {
        return null;
    }

    @Override
    public OrderAdapter getOrderAdapter() {
        return mOrderAdapter;
    }

    @Override
    public TextView getSelectView() {
        return null;
    }

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View v, int position, Object object) {
            if (object instanceof OrderItem) {
                OrderItem item = (OrderItem) object;
                // The tapped row is rebound before the detail screen opens.
                mOrderAdapter.notifyItemChanged(position);
                OrderDetailActivity.startActivity(OrderListActivity.this, item);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops user-info broadcasts from reaching the presenter after the screen is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchFriendReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                InVoiceWriteActivity.startActivity(this);
                break;
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }
}
