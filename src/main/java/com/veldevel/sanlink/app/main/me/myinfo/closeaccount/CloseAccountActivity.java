/*
 * Shows the list of account-closing reasons and a button that continues to the verification step.
 * The activity wires the views and creates a CloseAccountPresenter, which fetches the reasons and
 * hands them back through setAdapter. Item taps and the button press are forwarded to that
 * presenter. Checked state lives on the ReasonItem objects held by the adapter, and the presenter
 * reads those objects both to enable the button and to build the request.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class CloseAccountActivity extends BaseActivity implements View.OnClickListener, ICloseAccountView {
    private CloseAccountPresenter mPresenter;
    private Button mLogoutBtn;
    private XRecyclerView mRecyclerView;
    private ReasonAdapter mAdapter;
    private PullRefreshLayout mRefreshLayout;

    /**
     * Starts the screen with no extras; all reason data is fetched after launch.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CloseAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_close_account);
        mLogoutBtn = (Button) findViewById(R.id.logoutBtn);
        mRefreshLayout = ((PullRefreshLayout) findViewById(R.id.session_refresh_layout));
        mRecyclerView = ((XRecyclerView) findViewById(R.id.session_refresh_rv));
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter is created here and onLoad starts the network fetch, so mAdapter stays
        // null until the first setAdapter call arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1));
        setTitleText("Logout");
        mPresenter = new CloseAccountPresenter(this, this);
        mPresenter.onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logoutBtn:
                mPresenter.closeAccount();
                break;
        }
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Runs on the main thread with the parsed reasons and first stops the pull-refresh
        // indicators. The first call creates the adapter, attaches the click listener and sets it
        // on the list; later calls pass the new list to the existing adapter.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new ReasonAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public ReasonAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public Button getButton() {
        return mLogoutBtn;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoadding() {
        super.dismissDialog();
    }

    @Override
    public void onSuccess() {
        // After the base success handling runs, the screen closes.
        super.onSuccess();
        finish();
    }

    /**
     * 点击切换原因选中状态
     */
    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object object) {
            // Only ReasonItem rows toggle; any other object in the list is ignored.
            if (object instanceof ReasonItem) {
                ReasonItem item = (ReasonItem) object;
                item.setChecked(!item.isChecked());
                // When the row at position 5 toggles, the row at position 6 is given the same
                // checked state, so checking position 5 also checks position 6 and unchecking it
                // clears both.
                if (position == 5) {
                    ReasonItem item1 = (ReasonItem) mAdapter.get(6);
                    item1.setChecked(item.isChecked());
                }
                // Redraws every row so the check images and the free-text area match, then lets
                // the presenter re-evaluate whether the logout button is enabled.
                mAdapter.notifyDataSetChanged();
                mPresenter.checkReason();
            }
        }
    };


}
