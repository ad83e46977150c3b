/*
 * Lists medication reminders with pull-to-refresh and load-more, plus a header button for adding
 * one. Refresh and load callbacks call the MedicationReminderPresenter, which sends requests.
 * Replies come back as local broadcasts and are handed to handlerResponse. Results arrive in
 * setAdapter, where the isFirst flag decides whether the new list replaces the rows or is appended
 * to them. A second broadcast action signals that a reminder changed. It either updates that one
 * item or reloads from page one.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class MedicationReminderActivity extends BaseActivity implements View.OnClickListener, MedicationReminderView {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MedicationReminderActivity.class);
        context.startActivity(intent);
    }


    private ImageView addBtn;

    private MedicationReminderPresenter mPresenter;
    private MedicationAdapter mAdapter;

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;

    /**
     * True means the next setAdapter call replaces the rows. False means it appends them.
     * setAdapter clears the flag after each replace or first build.
     */
    private boolean isFirst = true;

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh restarts from page 1 and sets the replace flag, so old rows are dropped
            // rather than added to.
            isFirst = true;
            mPresenter.setPage(1);
            mPresenter.queryMedicationInfo();
        }
    };

    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Load-more leaves isFirst false, so the next page is appended in setAdapter.
            mPresenter.onLoadMore();
        }
    };

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            } else if ("com.veldevel.life.medication.info".equals(action)) {
                // When the presenter's static mMedicationInfo is set, only that item is updated
                // and no query is sent.
                if (MedicationReminderPresenter.mMedicationInfo != null){
                    mPresenter.updateItem(MedicationReminderPresenter.mMedicationInfo);
                    return;
                }
                // Otherwise the whole list is reloaded from page 1 with replace mode on.
                setFirst(true);
                mPresenter.setPage(1);
                mPresenter.queryMedicationInfo();
            }
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_medication_reminder);
        addBtn = (ImageView) findViewById(R.id.header_right_iv);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
        addBtn.setImageResource(R.mipmap.icon_add_white);
        addBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        addBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.veldevel.life.medication.info");
        mIntentFilter.addAction(String.valueOf(26));
        // One receiver handles both the change notice and the action "26" replies.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, mIntentFilter);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1));
        setTitleText(R.string.smartlife_health_remind_medication_title);
        // The presenter must exist before any refresh, load or broadcast callback runs, since all
        // of them call mPresenter without a null check.
        mPresenter = new MedicationReminderPresenter(this, this);
        mRefreshLayout.postRefresh(false);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Stops the refresh and load indicators on every result, whether or not the list is empty.
        mRefreshLayout.stopRefreshAndLoad();

        // The first result builds the adapter directly from the list and wires the item and switch
        // listeners. Later results reuse it.
        if (mAdapter == null) {
            mAdapter = new MedicationAdapter(this, list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnClickListener(mOnClickListener);
            isFirst = false;
        } else {
            int position = 0;
            // Replace mode keeps position 0, so the view scrolls back to the top.
            if (isFirst) {
                mAdapter.setList(list);
                isFirst = false;
            } else {
                // In append mode it scrolls one past the old count. For example, 20 existing rows
                // plus a new page scroll to position 21.
                position = mAdapter.getCount();
                mAdapter.addList(list);
                position += 1;
            }
            mAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(position);
        }

        // The empty tip shows only when this call's list is empty and the adapter holds no items.
        if ((list == null || list.isEmpty()) && mAdapter.getCount() == 0) {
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
    public void setFirst(boolean first) {
        isFirst = first;
    }

    @Override
    public MedicationAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void stopRefreshAndLoad() {
        // Used when a request ends without a list, so both the dialog and the pull indicators
        // close.
        hideLoadding();
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_iv:
                mPresenter.addMedicationInfo();
                break;
        }

    }

    private BaseAdapter.OnClickListener mOnClickListener = new BaseAdapter.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the MedicationInfo set during binding. A null tag means nothing is sent
            // to the presenter.
            MedicationInfo medicationInfo = (MedicationInfo) view.getTag();
            if (medicationInfo != null) {
                mPresenter.updateMedication(medicationInfo);
            }
        }
    };

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object o) {
            // Row clicks on items that are not MedicationInfo are ignored.
            if (o instanceof MedicationInfo) {
                MedicationInfo medicationInfo = (MedicationInfo) o;
                mPresenter.onItemClick(medicationInfo);
            }
        }
    };
}
