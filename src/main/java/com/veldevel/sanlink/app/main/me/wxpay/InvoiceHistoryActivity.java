/*
 * Shows the invoice history as a pull-to-refresh list of paid orders supplied by
 * InvoiceHistoryPresenter. initData creates the presenter, calls postRefresh on the refresh layout
 * and hides the list behind the tip layout. Each pull calls the presenter's onRefresh, and the
 * result arrives in setAdapter, which switches between the list and the tip depending on whether
 * the list is empty. Tapping an order flips its check mark and opens the history detail screen.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.List;

/**
 * 描述：发票助手：开发票历史
 */
public class InvoiceHistoryActivity extends BaseActivity implements View.OnClickListener, InvoiceHistoryView {

    private String TAG = "InvoiceHistoryActivity";

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private InvoiceHistoryAdapter mAdapter;

    private InvoiceHistoryPresenter mPresenter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InvoiceHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invoice_history);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_get_invoice_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // The refresh listener calls mPresenter.onRefresh, so the presenter has to exist before
        // any refresh fires.
        mPresenter = new InvoiceHistoryPresenter(this, this);
        mRefreshLayout.postRefresh(false);

        // Until a non-empty result arrives, the list stays hidden and the tip layout is shown.
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void onClick(View v) {

    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }

    };

    @Override
    public void showLoadding() {

    }

    @Override
    public void hideLoadding() {

    }

    @Override
    public void setAdapter(List<Object> objectList) {
        // The presenter calls setAdapter on both success and error, so the refresh indicator is
        // stopped in either case.
        mRefreshLayout.stopRefreshAndLoad();

        // The adapter and its click listener are created once; later results only replace its
        // list.
        if (mAdapter == null) {
            mAdapter = new InvoiceHistoryAdapter(this, objectList);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(objectList);
        }

        if (objectList == null || objectList.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            //显示
            mRefreshLayout.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
        }
    }

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object o) {
            if (o instanceof OrderItem) {
                OrderItem orderItem = (OrderItem) o;
                // Flips the item's check flag and redraws only that row; the detail screen is then
                // started without any order data.
                orderItem.setCheck(!orderItem.isCheck());
                mAdapter.notifyItemChanged(position);
                Log.i(TAG, "" + orderItem.getPayTime());

                //订单历史详情
                InvoiceHistoryInfoActivity.startActivity(InvoiceHistoryActivity.this);
            }
        }
    };

}
