/*
 * Screen that lists acquaintance visitor records with pull-to-refresh, driven by
 * AcquaintancePresenter. initData creates the presenter and calls onLoad while a progress dialog
 * shows. The presenter answers through setAdapter, which dismisses the dialog, fills the list and
 * stops the refresh animation. Pull-to-refresh and both local broadcasts reload through onLoad.
 * Clicking a row passes its VisitorInfo to AddVisitorActivity through a static field, and a long
 * click asks the presenter to confirm deletion.
 */
package com.veldevel.sanlink.app.main.life.visitor.acquaintance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.visitor.VisitorAdapter;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;
import com.veldevel.sanlink.app.main.life.visitor.add.AddVisitorActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

public class AcquaintanceActivity extends BaseActivity implements View.OnClickListener, IAcquaintanceView {
    private XRecyclerView mRecyclerView;
    private PullRefreshLayout mRefreshLayout;
    private AcquaintanceItemAdapter mAdapter;
    private AcquaintancePresenter mPresenter;
    private Button addBtn;
    private LinearLayout checkFunctionBar;
    private Button enableBtn;

    private int currPage = 1;
    private int totalCount = 0;
    private int totalPage;
    private int visibleItemCount;
    private int visibleLastIndex = 0;
    private TextView nullTv;
    private LinearLayout tip_layout;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AcquaintanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_acquaintance);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
        addBtn = (Button) findViewById(R.id.add_button);

        enableBtn = (Button) findViewById(R.id.enabled_button);
        tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
        checkFunctionBar = (LinearLayout) findViewById(R.id.checkFunctionBar);

        // The tip stays visible until setAdapter receives a non-empty list.
        tip_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
        addBtn.setOnClickListener(this);
        enableBtn.setOnClickListener(this);

        checkFunctionBar.setOnClickListener(this);
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent through it inside this process arrive;
     * the receiver is unregistered in onDestroy.
     */
    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldevel.company.feature");
        filter.addAction("com.veldevel.company.feature.reload_img");
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.visitor_title);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        mPresenter = new AcquaintancePresenter(this, this);
        // The dialog shown here is dismissed when the presenter calls setAdapter.
        showDialog();
        mPresenter.onLoad();
    }

    @Override
    public void setAdapter(List<VisitorInfo> list) {
        dismissDialog();
        // The adapter and its listeners are created on the first call; later calls only swap the
        // list through setList.
        if (mAdapter == null) {
            mAdapter = new AcquaintanceItemAdapter(this, list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnLongItemClickListener(mItemLongClickListener);
        }

        mAdapter.setList(list);
        if (nullTv != null) {
            nullTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // Ends both the pull-to-refresh and the load-more animation on every call.
        mRefreshLayout.stopRefreshAndLoad();

        tip_layout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public VisitorAdapter getAdapter() {
        return null;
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
    public void showActivateView(boolean isShow) {
        // true shows the add button and hides the check bar; false does the opposite.
        if (checkFunctionBar != null) {
            checkFunctionBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        if (addBtn != null) {
            addBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onLoad();
        }
    };

    /**
     * Load-more only stops the animation; no further page is requested from here.
     */
    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mRefreshLayout.stopRefreshAndLoad();
        }
    };

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse resp = intent.getParcelableExtra("response");
            // Both actions trigger the same full reload.
            if ("com.veldevel.company.feature".equals(action)) {
                mPresenter.onLoad();
            } else if ("com.veldevel.company.feature.reload_img".equals(action)) {
                mPresenter.onLoad();
            }
        }
    };


    private BaseAdapter.OnItemClickListener<VisitorInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<VisitorInfo>() {
        @Override
        public void onItemClick(View itemView, int position, VisitorInfo data) {
            // AddVisitorActivity reads the clicked record from this static field, so it has to be
            // set before the activity is started.
            AddVisitorActivity.visitorInfo = data;
            AddVisitorActivity.startActivity(AcquaintanceActivity.this);
        }
    };

    private BaseAdapter.OnLongItemClickListener<VisitorInfo> mItemLongClickListener = new BaseAdapter.OnLongItemClickListener<VisitorInfo>() {
        @Override
        public boolean onLongItemClick(View itemView, int position, VisitorInfo data) {
            mPresenter.deleteConfirm(data);
            // Returning true consumes the long press.
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                AddVisitorActivity.startActivity(this);
                break;
            case R.id.enabled_button:
                mPresenter.enabledFaceService();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initReceiver, then calls the presenter's close.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
        mPresenter.close();
    }
}
