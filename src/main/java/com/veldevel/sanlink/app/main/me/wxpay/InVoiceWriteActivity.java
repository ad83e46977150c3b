/*
 * Screen listing order items that the user picks for an invoice. Pull-to-refresh asks the
 * presenter to load, and the result comes back through setAdapter. Tapping a row toggles its check
 * and makes the presenter re-evaluate the selection; select-all and next are handed to the
 * presenter. A local broadcast receiver, registered in initReceiver and removed in onDestroy,
 * forwards user-info responses to the presenter. The list stays hidden behind the tip layout until
 * a non-empty list arrives.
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
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class InVoiceWriteActivity extends BaseActivity implements View.OnClickListener, IMemberView {
    private String TAG = "InVoiceWriteActivity";
    private PullRefreshLayout mRefreshLayout;
    private InVoiceWritePresenter mPresenter;
    private XRecyclerView mRecyclerView;
    private InvoiceInfoAdapter mOrderAdapter;
    private TextView mRightTv;
    private TextView mSelectAllTv;
    private Button addBtn;
    /**
     * Only the user-info response action is acted on. When the extras are absent, result defaults
     * to -1 and seq to 0, and all three values are passed to the presenter unchanged.
     */
    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {//获取亲友信息
                int result = intent.getIntExtra("result", -1);
                ArrayList list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result, list, seq);
            }
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InVoiceWriteActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.add.be.friend.response");
        // Registered on the local broadcast manager, so only broadcasts sent within this app reach
        // it. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(InVoiceWriteActivity.this).registerReceiver(mSearchFriendReceiver, filter);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_in_voice_write);
        mRightTv = (TextView) findViewById(R.id.save_btn);
        mSelectAllTv = (TextView) findViewById(R.id.selectall_tv);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
        addBtn = (Button) findViewById(R.id.addBtn);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRightTv.setOnClickListener(this);
        mSelectAllTv.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_get_invoice);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mPresenter = new InVoiceWritePresenter(this, this);
        // Until setAdapter delivers a non-empty list, the list is hidden and the inherited tip
        // layout is shown instead.
        mRefreshLayout.postRefresh(false);
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
        // The right-hand text view becomes the entry to the invoice list, which the save_btn case
        // in onClick opens.
        if (mRightTv != null) {
            mRightTv.setText(R.string.pay_get_invoice_list);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                InvoiceHistoryActivity.startActivity(this);
                break;
            case R.id.selectall_tv:
                mPresenter.selectAll();
                break;
            case R.id.addBtn:
                mPresenter.doNextStep();
                break;
            default:
                break;
        }
    }

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View v, int position, Object data) {
            // Only OrderItem rows react. The check flag is flipped on the item itself, only that
            // row is redrawn, and then the presenter recomputes the selection state.
            if (data instanceof OrderItem) {
                OrderItem item = (OrderItem) data;
                item.setCheck(!item.isCheck());
                mOrderAdapter.notifyItemChanged(position);
                mPresenter.checkSelectStatus();
                Log.i(TAG, "" + item.getPayTime());
            }
        }
    };

    @Override
    public void setAdapter(List<Object> list) {
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter is created on the first call, and the item listener is attached only then;
        // later calls just swap the list. Because of this, getInvoiceAdapter returns null until
        // the first load.
        if (mOrderAdapter == null) {
            mOrderAdapter = new InvoiceInfoAdapter(this, list);
            mOrderAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mOrderAdapter);
        } else {
            mOrderAdapter.setList(list);
        }
        // For example, a load with zero items hides the list and shows the tip, and a later load
        // with three items reverses both.
        if (list == null || list.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
        }
        // Runs after the list is in place, so the select status reflects the new items.
        mPresenter.checkSelectStatus();
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public InvoiceInfoAdapter getInvoiceAdapter() {
        return mOrderAdapter;
    }

    /**
     * This screen has no robot or order adapter, so both getters return null.
     */
    @Override
    public RobotAdapter getAdapter() {
        return null;
    }

    @Override
    public OrderAdapter getOrderAdapter() {
        return null;
    }

    @Override
    public TextView getSelectView() {
        return mSelectAllTv;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initReceiver, so the receiver does not stay on the
        // manager after the activity is destroyed.
        LocalBroadcastManager.getInstance(InVoiceWriteActivity.this).unregisterReceiver(mSearchFriendReceiver);
    }
}
