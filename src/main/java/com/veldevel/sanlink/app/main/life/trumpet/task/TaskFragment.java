/*
 * Fragment hosting one day's list of timed tasks, with pull-to-refresh and load-more. It inflates
 * and binds its layout, then in initData builds a first page and a TaskPresenter that requests the
 * list for the day offset given in its arguments. The presenter drives the fragment back through
 * ITaskFragmentView: it reads the page, widgets and offset, stores the sequence tag and device
 * info, and calls onFinishRequest to stop the spinners and dismiss the progress dialog. Refresh
 * and load-more gestures reach the presenter through getPresenter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.entity.UserInfo;

/**
 * 定时任务
 * <p/>
 */

public class TaskFragment extends BaseFragment implements View.OnClickListener, ITaskFragmentView {
    private static final String TAG = "TaskFragment";

    @Bind(R.id.task_list)
    XRecyclerView mTaskList;//任务列表

    @Bind(R.id.refresh_task)
    PullRefreshLayout mRefreshTask;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;

    private Context mContext;

    private TaskPresenter mPresenter;

    private UserInfo mDeviceInfo;

    /**
     * Sequence tag of the last request; the presenter overwrites it with offset plus 2017 before
     * each list or delete request.
     */
    private long seq = 2017;

    /**
     * Page size for every Page this fragment creates, both in initData and in the getPage
     * fallback.
     */
    private int pageSize = 20;

    /**
     * Day offset read from the arguments' "index" key, 0 when there are no arguments; the
     * presenter adds it to today's date and to the sequence tag.
     */
    private int INDEX;

    /**
     * Shared paging state: the presenter moves currentPage on refresh and load-more and fills the
     * totals from each response.
     */
    private Page mPage;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            INDEX = bundle.getInt("index");
        }
        // Fills the @Bind fields from the freshly inflated view; they stay null until this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initListener() {
        mRefreshTask.setOnRefreshListener(mRefreshListener);
        mRefreshTask.setOnLoadListener(mLoadMoreListener);
        mTaskList.addOnScrollListener(mScrollerListener);
    }


    @Override
    protected void initData() {
        // Offline, neither the page nor the presenter is made here; getPage and getPresenter
        // create them lazily later.
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        showDialog();
        this.mPage = new Page();
        this.mPage.setCurrentPage(1);
        this.mPage.setPageSize(pageSize);
        this.mPage.setTotalCount(0);
        this.mPage.setTotalCount(0);
        // Creating the presenter also attaches its adapter to the list and shows the empty state
        // until records arrive.
        mPresenter = new TaskPresenter(mContext, this);
        mPresenter.requestList(INDEX, mPage);
        Log.i(TAG, "initData: index:" + INDEX);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is only assigned here, and both the presenter and the toasts depend on it.
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views, so the widget getters below may return null from now on.
        ButterKnife.unbind(this);
    }

    @Override
    public XRecyclerView getHornList() {
        return mTaskList;
    }

    @Override
    public void onFinishRequest() {
        // A response can arrive after the views are unbound, hence the null check; the progress
        // dialog is dismissed either way.
        if (mRefreshTask != null) {
            mRefreshTask.stopRefreshAndLoad();
        }
        dismissDialog();
    }

    @Override
    public PullRefreshLayout getRefreshLayout() {
        return mRefreshTask;
    }

    @Override
    public int getOffSet() {
        return INDEX;
    }

    @Override
    public Page getPage() {
        // Fallback for when initData returned early: page 1, 20 items and zero totals, so
        // load-more reports no more until a response fills the totals.
        if (mPage == null) {
            mPage = new Page();
            mPage.setPageSize(pageSize);
            mPage.setCurrentPage(1);
            mPage.setTotalCount(0);
            mPage.setTotalPage(0);

        }
        return mPage;
    }

    @Override
    public void setPage(Page page) {
        this.mPage = page;
    }

    @Override
    public void setSEQ(long seq) {
        this.seq = seq;
    }

    @Override
    public long getSEQ() {
        return seq;
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    /**
     * 刷新列表回调
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new
            PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Goes through getPresenter because mPresenter is still null if initData
                    // bailed out without a network.
                    getPresenter().doRefresh();
                }
            };

    /**
     * 加载更多的回调
     */
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new
            PullRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    getPresenter().doLoadMore();

                }
            };

    /**
     * XrecycleView的监听器
     */
    private RecyclerView.OnScrollListener mScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * 获取mPresenter，为空时先创建
     *
     * @return mPresenter
     */
    public TaskPresenter getPresenter() {
        // Lazy creation runs the presenter's doInit, which attaches a fresh adapter to the list.
        if (mPresenter == null) {
            mPresenter = new TaskPresenter(mContext, this);
        }
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.close();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setUserInfo(UserInfo info) {
        mDeviceInfo = info;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullText;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    @Override
    public boolean showToast() {
        // Uses visibility so the presenter shows delete errors only while this fragment is on
        // screen.
        return super.isVisible();
    }
}
