/*
 * A search screen where the user types a keyword and SearchPresenter finds matching chats and
 * friends. Pressing the keyboard's search key, or tapping the tip layout, starts a fresh search.
 * Pulling to load asks for the next page. The presenter reads the keyword, the type and the number
 * of rows of each kind already shown back through the ISearchView methods. It then passes results
 * to setAdapter to replace the list or to addAdapter to append to it. The adapter is created only
 * when the first non-empty result arrives, so getCount, notifyData and notifyDataByPosition return
 * 0 or do nothing before then.
 */
package com.veldevel.sanlink.app.main.message.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.List;

/**
 * 查找
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, ISearchView {
    private static final String TAG = "SearchActivity";

    /**
     * 启动跳转
     *
     * @param context 上下文对象
     * @param type    1.全部 2.好友 3.消息
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The "type" extra is read back in initData; if it is missing, TYPE_ALL is used.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * These values are what getType hands to the presenter. TYPE_ALL makes it run both the chat
     * query and the friend query, with chats listed first.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FRIEND = 2;
    public static final int TYPE_CHAT = 3;

    private int mType;
    private ClearEditText mSearchEt;
    private TextView mCancelTv;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;

    private SearchPresenter mPresenter;
    private SearchAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        mSearchEt = (ClearEditText) findViewById(R.id.search_et);
        mCancelTv = (TextView) findViewById(R.id.search_cancel_tv);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.search_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.search_refresh_rv);
        setCanCancelToast(false);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mLoadListener);
        mSearchEt.setOnEditorActionListener(mEditorListener);
        mCancelTv.setOnClickListener(this);
        // The inherited mTipLayout is both the empty-result view and a retry button; see onClick.
        mTipLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // An intent without the extra falls back to TYPE_ALL, so both chats and friends are
        // searched.
        mType = getIntent().getIntExtra("type", TYPE_ALL);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        // The activity is both the Context and the view for the presenter; the presenter is closed
        // in onDestroy.
        mPresenter = new SearchPresenter(this, this);
        setTitleText(R.string.search);

        DataStatisticsUtil.writeFunctionToDB(4, 1025, this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getText() {
        // The text is not trimmed, so a keyword of only spaces passes the presenter's empty check
        // and is searched as typed.
        return mSearchEt.getText().toString();
    }

    @Override
    public int getCount(Class<?> kind) {
        // Before any result has been shown, both counts are 0, so a load then queries from the
        // start, just as a refresh does.
        return mAdapter != null ? mAdapter.getCount(kind) : 0;
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Both indicators are stopped before the empty check, so an empty result also ends the
        // spinner.
        mRefreshLayout.stopRefreshAndLoad();
        // For an empty result only the list is hidden. The adapter keeps its previous rows, and
        // getCount still counts them.
        if (list == null || list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.GONE);
        // A new search's first page: its end loads again, and its list shows from the top.
        mRefreshLayout.setNoMore(false);
        // The adapter is created lazily. Later searches reuse it and jump back to the first row.
        if (mAdapter == null) {
            mAdapter = new SearchAdapter(this, list);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void addAdapter(List<Object> list) {
        // An empty page turns loading off until the next refresh or a non-empty page; any rows
        // returned turn it back on.
        if (list == null || list.isEmpty()) {
            mRefreshLayout.setNoMore(true);
        } else {
            mRefreshLayout.setNoMore(false);
            if (mAdapter == null) {
                mAdapter = new SearchAdapter(this, list);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.addList(list);
            }
        }
        // The spinner stops only after the rows are in the adapter.
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action starts a search. Other actions return false, so the
            // default handling still applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPresenter.onRefresh();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty or error tip runs the same search again as a retry.
            case R.id.tip_layout:
                mPresenter.onRefresh();
                break;
            case R.id.search_cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void onFailed(String reason) {
        super.onFailed(reason);
        mRefreshLayout.stopRefreshAndLoad();
        // The tip is shown only when no rows are listed, so a failed load-more keeps the existing
        // results visible.
        if (mAdapter == null || mAdapter.getItemCount() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The null check covers an activity destroyed before initData created the presenter.
        if (mPresenter != null) {
            mPresenter.close();
        }
        super.onDestroy();
    }
}
