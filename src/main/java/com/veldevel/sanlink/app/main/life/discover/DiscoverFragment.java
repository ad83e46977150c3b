/*
 * Shows a paged list of discover items and hands the work of fetching them to DiscoverPresenter,
 * which calls back through IDiscoverView. The presenter fetches on a background thread and
 * delivers each page to setDiscoverItemList on the main thread, where it is appended to the
 * adapter's list. Pull-to-refresh resets the presenter's page to 1 and empties the adapter before
 * querying. Load-more just queries again, because the presenter moves to the next page itself.
 * Tapping an item asks the presenter for the item's video, and the presenter then calls updateItem
 * to show the new read count.
 */
package com.veldevel.sanlink.app.main.life.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, IDiscoverView {

    private ProgressBar progressBar;
    private LinearLayout tip_layout;

    /**
     * Receives local broadcasts for the action registered in initReceiver and reads the url extra,
     * returning early when that extra is null or empty.
     */
    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qhcloud.qlink.send.taobao".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
            }
        }
    };
    private PullRefreshLayout mRefreshLayout;
    /**
     * 列表
     */
    private XRecyclerView mRecyclerView;
    /**
     * 发现内容的适配器
     */
    private DiscoverItemAdapter mAdapter;
    /**
     * 发现内容presenter对象
     */
    private DiscoverPresenter mPresenter;

    /**
     * The indicator is stopped first, then the page goes back to 1 and the adapter gets a new
     * empty list, so setDiscoverItemList appends the first page to nothing and earlier items are
     * not shown twice.
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mRefreshLayout.stopRefreshAndLoad();
            mPresenter.setCurrentPage(1);
            if (mAdapter != null) {
                mAdapter.setList(new ArrayList<DiscoverItemInfo>());
            }
            mPresenter.queryList();
        }
    };

    /**
     * The page is not changed here: after each non-empty page the presenter adds one to
     * currentPage, so this call fetches the next page, or the same page again if the last one came
     * back empty.
     */
    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.queryList();
        }
    };

    /**
     * The tapped item is passed along whole because the presenter later raises its read count and
     * hands it back to updateItem.
     */
    private BaseAdapter.OnItemClickListener<DiscoverItemInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<DiscoverItemInfo>() {
        @Override
        public void onItemClick(View v, int pos, DiscoverItemInfo info) {
            mPresenter.queryFile(info);
        }
    };


    /**
     * progressBar and tip_layout are null-checked wherever they are used later, while
     * mRefreshLayout and mRecyclerView are used without a check.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.session_refresh_rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar3);
        tip_layout = (LinearLayout) view.findViewById(R.id.tip_layout);
        return view;
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qhcloud.qlink.send.taobao");
        // The receiver is registered only on the in-process LocalBroadcastManager, and onDestroy
        // removes it from that same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalMainReceiver, intentFilter);
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // mPresenter is assigned only here, so anything that runs earlier sees null, which is why
        // onHiddenChanged checks it.
        mPresenter = new DiscoverPresenter(getContext(), this);
        mPresenter.queryList();
    }

    @Override
    protected void readData(Bundle bundle) {
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_message:
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again it queries with the presenter's current page,
        // which is not reset, so the result is appended to the items already shown.
        if (hidden) {
            System.gc();
        } else {
            if (mPresenter != null) {
                mPresenter.queryList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy(), while getContext() is still
        // available.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalMainReceiver);
        super.onDestroy();
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void setDiscoverItemList(List<DiscoverItemInfo> list) {
        // The first call builds the adapter from the given list, and later calls append to the
        // adapter's list. For example, 10 shown items plus a 10-item page gives 20, and after a
        // refresh has emptied the list, the same page gives 10.
        List<DiscoverItemInfo> infos = null;
        if (mAdapter == null) {
            mAdapter = new DiscoverItemAdapter(getContext(), list);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(mItemClickListener);
            infos = mAdapter.getList();
        } else {
            infos = mAdapter.getList();
            infos.addAll(list);
            mAdapter.setList(infos);
        }
        // Every result, including the empty list the presenter sends after a failure, passes
        // through here, so the refresh and load indicators and the progress bar are always
        // cleared.
        mRefreshLayout.stopRefreshAndLoad();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (tip_layout != null) {
            // The empty tip depends on the adapter's whole list, not only on the page just
            // received, so an empty later page leaves it hidden.
            tip_layout.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * info.getPosition() is the position the adapter recorded in onBindViewHolder, so the read
     * count is copied onto whichever item is now at that position, and then the whole list is
     * redrawn.
     */
    @Override
    public void updateItem(DiscoverItemInfo info) {
        if (mAdapter != null) {
            DiscoverItemInfo i = mAdapter.get(info.getPosition());
            i.setReadNum(info.getReadNum());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * stopRefreshAndLoad ends both the pull-to-refresh and the load-more indicators at once.
     */
    @Override
    public void stopLoadding() {
        mRefreshLayout.stopRefreshAndLoad();
    }

}
