/*
 * Department picker screen, opened through startActivity with a company id and the currently
 * chosen department id. initData reads both extras, creates the presenter and asks the pull layout
 * to refresh. Each refresh calls DepartSelectPresenter.onRefresh, which loads the list and returns
 * it through setAdapter. The chosen entry is handed on through the static MorningCheckActivity
 * field rather than an activity result.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassTypeAdapter;
import com.veldevel.sanlink.app.main.life.kindergarten.course.ClassesInfo;
import com.veldevel.sanlink.manager.BroadcastManager;

import java.util.List;

/**
 * Lists an "all" entry followed by the company's departments. Tapping an entry stores it in
 * MorningCheckActivity.currentClassInfo, broadcasts "com.veldevel.data_requeset" and closes the
 * screen.
 */
public class DepartSelectActivity extends BaseActivity implements IDepartSelectView {

    private LinearLayout emptyTip;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private DepartSelectPresenter mPresenter;
    private ClassTypeAdapter mAdapter;
    /**
     * The id to highlight; -1 matches the presenter's "all" entry. initData overwrites it with the
     * extra, which falls back to 0 when absent.
     */
    private int currentGroupId = -1;
    /**
     * Read by the presenter's background query through getCompanyId; it is 0 when the extra is
     * missing.
     */
    private int mCompany = 0;

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    /**
     * Both ids are put in as int extras under the same keys that initData reads back.
     */
    public static void startActivity(Context context, int companyId, int departId) {
        Intent intent = new Intent(context, DepartSelectActivity.class);
        intent.putExtra("companyId", companyId);
        intent.putExtra("departId", departId);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_depart_select);
        emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    /**
     * Does nothing until setAdapter has created the adapter. The highlight is updated before
     * finish, and the static field is written before the broadcast is sent.
     */
    private BaseAdapter.OnItemClickListener<ClassesInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<ClassesInfo>() {

        @Override
        public void onItemClick(View itemView, int position, ClassesInfo info) {
            if (mAdapter != null) {
                mAdapter.setCurrentId(info.getClassId());
                MorningCheckActivity.currentClassInfo = info;
                BroadcastManager.sendAction(DepartSelectActivity.this, "com.veldevel.data_requeset");
                finish();
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.baby_attendance_view_by_group);
        mCompany = getIntent().getIntExtra("companyId", 0);
        currentGroupId = getIntent().getIntExtra("departId", 0);
        mPresenter = new DepartSelectPresenter(this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Placed after the presenter is created because the refresh listener calls
        // mPresenter.onRefresh.
        mRefreshLayout.postRefresh(false);
    }

    @Override
    public int getCurrentDepartId() {
        return currentGroupId;
    }

    /**
     * The first call creates the adapter, attaches the click listener and highlights
     * currentGroupId; later calls only swap the list and keep the adapter and its highlight. The
     * refresh indicator is stopped on every call. The presenter's list always holds at least the
     * "all" entry, so its results never show the empty tip.
     */
    @Override
    public void setAdapter(List<ClassesInfo> list) {
        if (mAdapter == null) {
            mAdapter = new ClassTypeAdapter(list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setCurrentId(currentGroupId);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        mRefreshLayout.stopRefreshAndLoad();
        emptyTip.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getCompanyId() {
        return mCompany;
    }
}
