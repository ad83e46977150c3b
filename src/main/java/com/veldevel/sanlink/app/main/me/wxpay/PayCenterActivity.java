/*
 * Lists robots for payment and lets the user search for one by typed text, by the keyboard search
 * key or by scanning a code. PayCenterPresenter runs the queries and returns results through
 * setAdapter. setAdapter fills RobotAdapter and switches between the list and the empty tip.
 * Tapping a robot toggles its check when checkPay allows it, and the pay button passes the adapter
 * to goToPay. Local broadcasts bring user-info replies and the update sent after a payment, which
 * triggers queryStatus.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.support.v4.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.common.qrcode.DecoderActivity;
import com.veldevel.sanlink.app.common.qrcode.DecoderPresenter;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener, IMemberView {

    private PayCenterPresenter mPresenter;

    private Button mPayBtn;
    private XRecyclerView mRecyclerView;
    private RobotAdapter mAdapter;
    private PullRefreshLayout mRefreshLayout;
    private EditText searchAccountEt;
    private ImageView mScan_btn;
    private TextView mRightTv;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PayCenterActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_member_center);
        searchAccountEt = (EditText) findViewById(R.id.searchAccountEt);
        mScan_btn = (ImageView) findViewById(R.id.scan_btn);
        mPayBtn = (Button) findViewById(R.id.payBtn);

        Drawable drawable = getResources().getDrawable(R.mipmap.search_contact);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; here the
        // icon is drawn 40 by 40 pixels.
        drawable.setBounds(0, 0, 40, 40);
        searchAccountEt.setCompoundDrawables(drawable, null, null, null);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
        searchAccountEt.addTextChangedListener(new TextWatcher() {

            // Holds the count from the latest text callback; onTextChanged runs after
            // beforeTextChanged, so afterTextChanged sees how many characters were just inserted.
            private int count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.count = count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the unfiltered list through initDataList.
                if (TextUtils.isEmpty(editable.toString())) {
                    mPresenter.initDataList();
                } else {
                    // Searches when the text is exactly 32 characters long or more than one
                    // character arrived at once, as with a paste or the scan result; typing one
                    // character at a time, e.g. up to a length of 5, searches nothing until the
                    // search key is pressed.
                    if (editable.toString().length() == 32 || count > 1) {
                        mPresenter.onSearch(editable.toString());
                    }
                    // An exact match, ignoring case, calls setDebug on the presenter; this check
                    // runs whether or not a search was started above.
                    if ("#137284#".equalsIgnoreCase(editable.toString())) {
                        mPresenter.setDebug();
                    }
                }
            }
        });
        searchAccountEt.setOnEditorActionListener(mEditorListener);
    }

    @Override
    protected void initListener() {
        mScan_btn.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        //查询机器人信息
        mRefreshLayout.postRefresh(false);
    }

    @Override
    protected void initReceiver() {
        //本地广播接收
        IntentFilter filter = new IntentFilter();
        // The add-friend response is registered, but onReceive acts only on the user-info and
        // update actions.
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.add.be.friend.response");
        filter.addAction("com.qhcloud.qlink.update");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));

        mPresenter = new PayCenterPresenter(this, this);
        //查询机器人信息
        mPresenter.onRefresh();
        setTitleText(R.string.pay_for_robot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_btn:
                // The scan result returns through onActivityResult with this request code.
                DecoderActivity.startActivityForResult(this, DecoderPresenter.REQUEST_CALLBACK);
                break;
            case R.id.payBtn: {
                mPresenter.goToPay(mAdapter);
            }
            break;
            case R.id.save_btn:
                mPresenter.goToOrderList();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the scan request code is handled; every other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == DecoderPresenter.REQUEST_CALLBACK) {
                    String result = data.getStringExtra("result");
                    LogUtils.e(null, "result=" + data.getStringExtra("result"));
                    // Codes starting with dabao_reception carry the account in the second
                    // colon-separated field, e.g. dabao_reception:12345 yields 12345.
                    if (result != null && result.startsWith("dabao_reception")) {
                        String[] split = result.split(":");
                        result = split[1];
                    }
                    // Setting the text fires the watcher with more than one character inserted, so
                    // a search starts; the cursor then moves to the end.
                    searchAccountEt.setText(result);
                    searchAccountEt.setSelection(searchAccountEt.getText().toString().length());
                }
            }
        }
    }

    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {
                // Missing extras give -1 for result and 0 for seq; all three values go to
                // updateUserInfo.
                int result = intent.getIntExtra("result", -1);
                ArrayList list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result, list, seq);
            } else if ("com.qhcloud.qlink.update".equalsIgnoreCase(action)) {
                //查询机器人信息
                mPresenter.queryStatus();
            }
        }
    };

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the keyboard search action is consumed, and it searches whatever is typed, even
            // when it is shorter than 32 characters.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String account = searchAccountEt.getText().toString();
                mPresenter.onSearch(account);
                return true;
            }
            return false;
        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // With no search text the spinner stops at once and only the statuses are queried
            // again; with text the presenter runs a full refresh.
            if (TextUtils.isEmpty(searchAccountEt.getText().toString())) {
                mRefreshLayout.stopRefreshAndLoad();
                //刷新
                mPresenter.queryStatus();
            } else {
                mPresenter.onRefresh();
            }
        }

    };

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {

        @Override
        public void onItemClick(View itemView, int position, Object data) {
            if (data instanceof RobotItemInfo) {
                RobotItemInfo uInfo = (RobotItemInfo) data;
                // The presenter decides whether this robot may be toggled, and only the changed
                // row is redrawn.
                if (mPresenter.checkPay(uInfo)) {
                    uInfo.setCheck(!uInfo.isCheck());
                    mAdapter.notifyItemChanged(position);
                }
            }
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
    public RobotAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public InvoiceInfoAdapter getInvoiceAdapter() {
        // This screen has no invoice list, order list or select view, so these IMemberView getters
        // return null.
        return null;
    }

    @Override
    public OrderAdapter getOrderAdapter() {
        return null;
    }

    @Override
    public TextView getSelectView() {
        return null;
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Stops any pull-to-refresh spinner before the result is shown.
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter and its click listener are made once; later lists replace its contents.
        if (mAdapter == null) {
            mAdapter = new RobotAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        // A null or empty list hides the list and shows the inherited tip view when the layout has
        // one.
        if (null==list || list.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            if (mTipLayout != null) {
                mTipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            if (mTipLayout != null) {
                mTipLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchFriendReceiver);
        super.onDestroy();
    }

}
