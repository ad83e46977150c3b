/*
 * Shows the user's companies as a list and opens a company's team screen when a row is tapped.
 * CompanyPresenter reads the rows from the local database and hands them back through setAdapter
 * on the main thread. A local broadcast with the company-refresh action makes the presenter query
 * again, so edits made elsewhere show up here. The first setAdapter call creates the adapter, and
 * later calls only swap its list. Views are looked up in initView, and the presenter is created
 * and makes its first query in initData.
 */
package com.veldevel.sanlink.app.main.message.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.company.member.TeamManagerActivity;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class CompanyActivity extends BaseActivity implements ICompanyView {

    private CompanyPresenter   mPresenter;
    private PullRefreshLayout  mRefreshLayout;
    private XRecyclerView      mRecyclerView;
    private CompnayAdapter     mAdapter;
    private LinearLayoutManager mManager;

    /**
     * Only the company-refresh action starts a new query. The other registered action ("135")
     * matches no branch, so it does nothing here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals("com.qhcloud.dabao.get.company")) {
               mPresenter.queryCompany();
             }
         }
    };


    /**
     * Launches this screen with no extras, since the list is always read from the database.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context , CompanyActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_company);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.group_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.group_refresh_rv);
    }
    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(135));
        filter.addAction("com.qhcloud.dabao.get.company");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_company_title);
         mManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this , LinearLayoutManager.VERTICAL));
         mRecyclerView.setLayoutManager(mManager);
         mRecyclerView.setLoad(false);

        mPresenter = new CompanyPresenter(this , this);
        mPresenter.queryCompany();
    }
    @Override
    protected void initListener() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * Creates the adapter and attaches the click listener once. Later reloads, such as those
     * started by the broadcast, only replace the rows through setList, so the listener and the
     * RecyclerView binding stay as they are.
     */
    @Override
    public void setAdapter(List<DBCompanyInfo> list) {
        if (mAdapter ==null) {
            mAdapter = new CompnayAdapter(list);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }
    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    /**
     * Closes the presenter and unregisters the receiver. After that, no refresh broadcast can
     * start a query for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
     }

    /**
     * Passes the tapped company's id and name to TeamManagerActivity. The position argument is not
     * needed because the item itself is supplied.
     */
    private BaseAdapter.OnItemClickListener<DBCompanyInfo> mItemListener = new BaseAdapter.OnItemClickListener<DBCompanyInfo>() {
        @Override
        public void onItemClick(View itemView, int position, DBCompanyInfo item) {
            TeamManagerActivity.startActivity(CompanyActivity.this , item.getCompanyId() , item.getName());
        }
    };
}
