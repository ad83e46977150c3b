/*
 * Shows a paged, checkable list of businesses of one type and loads the pages through
 * PushFragmentPresenter, which calls back through the IPushFragmentView methods this class
 * implements. initView inflates the layout, reads the type from the arguments and adds a hidden
 * load-more footer; initData builds the adapter and a first Page and requests page 1. Scrolling
 * the footer into view while idle advances the page and requests again; the presenter then
 * replaces or appends the list through setList and getList and calls updateUI. Each check toggle
 * sends the count and the checked items to the host activity when it implements PushCallBack.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.main.me.mps.adapter.PushListAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;

import java.util.ArrayList;
import java.util.List;

import lib.homhomlib.design.SlidingLayout;

public class PushFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IPushFragmentView {

    private Context mContext;
    private ArrayList<Business> mBusinessList;

    private Page mPage;
    /**
     * Set by onScroll and compared in onScrollStateChanged with the footer's position to decide
     * whether to load the next page.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount = 0;       // 当前窗口可见项总数
    /**
     * Null unless the host activity implements PushCallBack; updatePushButtonStatus then skips
     * reporting.
     */
    private PushCallBack mCallBack;

    /**
     * Footer shown while a further page is loading and hidden again by onFinishRequest.
     */
    private View loadMoreView;
    /**
     * Stays 0 when no arguments are given; the presenter sends it as the request's "type", and
     * setBusinessType can change it later.
     */
    private int businessType;

    /**
     * Root of the inflated layout, kept so updateUI can look the list up again.
     */
    private View view;
    @Bind(R.id.lv_businessList)
    ListView mLvBusinessList;
    private PushListAdapter mPushListAdapter;
    @Bind(R.id.slidingLayout)
    SlidingLayout mSlidingLayout;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;
    /**
     * Created in initData, or lazily by getPresenter if that is called first.
     */
    private PushFragmentPresenter mPresenter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof PushCallBack) {
            mCallBack = (PushCallBack) context;
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_push, container, false );
        //获取业务类型
        Bundle arguments = getArguments();
        if (arguments != null) {
            businessType = arguments.getInt("business_type");
        }
        // Binding fills mLvBusinessList and the empty-state views; the footer setup below would
        // dereference a null list without it.
        ButterKnife.bind(this, view);
        // The footer is inflated with no parent and starts hidden, so an idle list shows no
        // loading row.
        loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        loadMoreView.setVisibility(View.GONE);
        mLvBusinessList.addFooterView(loadMoreView);
        mLvBusinessList.setFooterDividersEnabled(false);


        return view;
    }


    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        mLvBusinessList.setOnScrollListener(this);
        mLvBusinessList.setOnItemClickListener(this);

    }



    @Override
    protected void initData() {

        // Starts empty so getList and updatePushButtonStatus never see null before the first
        // response arrives.
        mBusinessList = new ArrayList<>();
        mPushListAdapter = new PushListAdapter(getActivity());
        if (mLvBusinessList != null) {
            mLvBusinessList.setAdapter(mPushListAdapter);
        }

        // Page 1 of a total of 1 lets the presenter's "current page not past total page" check
        // pass for the first request; the real total is filled in from the reply.
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(MPSUtils.PAGE_SIZE);
        mPage.setTotalCount(0);
        mPage.setTotalPage(1);

        // The presenter's constructor also switches the screen to the empty-state layout until
        // data arrives.
        mPresenter = new PushFragmentPresenter(getActivity(), this);
        mPresenter.getBusinessList(businessType, mPage);

        // On a checkbox click the rows are redrawn and the current checked selection is sent to
        // the host again.
        mPushListAdapter.setCallback(new PushListAdapter.Callback() {
            @Override
            public void onClickCheckBox(View v) {
                int position = (Integer) v.getTag();
                mPushListAdapter.notifyDataSetChanged();
                updatePushButtonStatus();
            }
        });


    }

    /**
     * Takes the count from the adapter and the items from mBusinessList; for example 5 items with
     * 2 checked sends those 2 items.
     */
    private void updatePushButtonStatus() {
        int checkedCount = mPushListAdapter.getCheckedCount(mBusinessList);
        List<Business> data = new ArrayList<>();
        for (Business business:mBusinessList){
            if(business.isChecked()){
                data.add(business);
            }
        }

        if(null != mCallBack){
            mCallBack.updatePushButton(checkedCount,data);
        }
    }


    @Override
    protected void initReceiver() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The -1 +1 leaves lastIndex equal to the adapter count, which is the footer's
            // position after the data rows: with 20 rows the footer sits at 20, so loading starts
            // only when the footer itself is the last visible row.
            int lastIndex = mPushListAdapter.getCount() - 1 + 1;
            if (visibleLastIndex == lastIndex) {
                // Offline, the page number is left unchanged so the same page is asked for on the
                // next scroll.
                if (!NetworkUtil.isConnected(getActivity())) {
                    showMsg(getActivity().getString(R.string.network_error));
                    return;
                }
                // With a total of 3 pages, current page 3 becomes 4 and the presenter sends no
                // request for it; a later scroll finds 4 past 3 and sets it back to 3.
                if (mPage.getCurrentPage() <= mPage.getTotalPage()) {
                    loadMoreView.setVisibility(View.VISIBLE);
                    mPage.setCurrentPage(mPage.getCurrentPage() + 1);
                } else {
                    //当加载的页数大于总页数
                    mPage.setCurrentPage(mPage.getTotalPage());
                    loadMoreView.setVisibility(View.VISIBLE);
                }
                // The request is made in both branches; the presenter decides whether the page is
                // in range.
                mPresenter.getBusinessList(businessType, mPage);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example first visible row 15 with 6 visible rows gives a last visible index of 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer's position equals the list size, so this check ignores clicks on the footer.
        if (position < mBusinessList.size()) {
            Business business = mBusinessList.get(position);
            business.setChecked(!business.isChecked());
            if (business != null) {
                // Removing and re-adding at the same position keeps the order while handing the
                // adapter the updated item.
                mBusinessList.remove(position);
                mBusinessList.add(position, business);
                mPushListAdapter.setList(mBusinessList);
                mPushListAdapter.notifyDataSetChanged();
                updatePushButtonStatus();
            }

        }
    }

    @Override
    public void onRefresh() {
        // onFinishRequest hides the footer so no loading row is left showing after the offline
        // message.
        if (!NetworkUtil.isConnected(getActivity())) {
            showMsg(getActivity().getString(R.string.network_error));
            onFinishRequest();
            return;
        }
        // Going back to page 1 makes the presenter replace the list rather than append to it.
        mPage.setCurrentPage(1);
        mPresenter.getBusinessList(businessType,mPage);
    }


    @Override
    public void setList(ArrayList<Business> businessList) {
        // Only swaps the reference; the adapter sees the new list when updateUI runs.
        mBusinessList = businessList;
    }

    @Override
    public ArrayList<Business> getList() {
        return mBusinessList;
    }

    @Override
    public void updateUI() {
        if(mPushListAdapter != null){
            // Looks the list up again from the root view and reattaches the adapter before feeding
            // it the new data.
            mLvBusinessList = (ListView) view.findViewById(R.id.lv_businessList);
            if(mLvBusinessList!=null){
                mLvBusinessList.setAdapter(mPushListAdapter);
            }
            mPushListAdapter.setList(mBusinessList);
            mPushListAdapter.notifyDataSetChanged();
            // Scrolls to the first row of the current page counting 20 rows per page: page 3
            // selects row 40, page 1 selects row 0.
            mLvBusinessList.setSelection((mPage.getCurrentPage() - 1) * 20);
        }

    }

    @Override
    public void onFinishRequest() {
        // loadMoreView is null until initView has run, so calls arriving earlier are ignored.
        if(loadMoreView != null){
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public Page getPage() {
        return mPage;
    }

    @Override
    public void setBusinessType(int businessType) {
            this.businessType = businessType;
    }

    @Override
    public ListView getListView() {
        return mLvBusinessList;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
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
    public PushListAdapter getAdapter() {
        return mPushListAdapter;
    }

    @Override
    public SlidingLayout getSlidingLayout() {
        return mSlidingLayout;
    }

    public PushFragmentPresenter getPresenter() {
        // Creates the presenter on demand, so callers get one even before initData has run.
        if(mPresenter == null){
            mPresenter = new PushFragmentPresenter(getActivity(),this);
        }
        return mPresenter;
    }
}
