/*
 * Shows a paged, searchable list of push records with pull-to-refresh, load-more on scroll and an
 * empty-state panel. Every load goes through the presenter's getList with the shared Page and
 * keyword. The presenter answers through the view interface: it writes back the record list and
 * page counters, then calls updateUI and onFinishRequest. A search submit, a cleared search box
 * and a refresh all restart at page 1, while reaching the footer requests the next page. Tapping a
 * record opens its detail screen and closes this one, and leaving by back opens the main MPS
 * screen.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.adapter.MPSRecordAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.detail.RecordDetailActivity;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.List;

public class MPSPushRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IMPSPushRecordView {

    @Bind(R.id.header_back_iv)
    ImageView mLeftImbt;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.et_mps_record_search)
    EditText mEtMpsRecordSearch;
    @Bind(R.id.et_mps_record_search_header)
    FrameLayout mEtMpsRecordSearchHeader;
    @Bind(R.id.lv_mps_record)
    ListView mLvMpsRecord;
    @Bind(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mMSwipeRefreshLayout;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;

    private static final String TAG = "MPSPushRecordActivity";
    private MPSPushRecordPresenter mPresenter;
    private MPSRecordAdapter mMPSRecordAdapter;
    private View loadMoreView;
    /**
     * Adapter position of the last row on screen, refreshed by onScroll; the footer counts as a
     * row, so this can equal the record count.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount = 0;          //当前窗口可见项总数
    private Page mPage;
    /**
     * Starts null, so the first request in initData sends a null keyword; later loads take it from
     * the search box.
     */
    private String keyword;
    /**
     * List handed to the adapter; the presenter replaces it for page 1 and appends to it for later
     * pages.
     */
    private List<BusinessPushRecord> pushDataList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mpspush_record);
        ButterKnife.bind(this);
        // The footer is inflated without a parent and hidden; it is shown only while a next page
        // loads, and onFinishRequest hides it again.
        loadMoreView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        loadMoreView.setVisibility(View.GONE);
        // Adding the footer puts it at the list position right after the last record, which
        // onScrollStateChanged and onItemClick rely on.
        mLvMpsRecord.addFooterView(loadMoreView);
        mLvMpsRecord.setFooterDividersEnabled(false);
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_CHAKANTUISONGJILU, this);
    }

    @Override
    protected void initListener() {
        mLvMpsRecord.setOnItemClickListener(this);
        mLvMpsRecord.setOnScrollListener(this);
        mMSwipeRefreshLayout.setOnRefreshListener(this);
        mEtMpsRecordSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the box is emptied, then resets to page 1 with an empty keyword
                // and reloads the unfiltered list.
                if (s.length() == 0) {
                    showDialog();
                    mPage.setCurrentPage(1);
                    mPage.setTotalPage(0);
                    keyword = "";
                    // The watcher is detached while setText runs, since setText fires
                    // afterTextChanged again and would re-enter this branch.
                    mEtMpsRecordSearch.removeTextChangedListener(this);
                    mEtMpsRecordSearch.setText("");
                    if (!NetworkUtil.isConnected(MPSPushRecordActivity.this)) {
                        onFailed(getString(R.string.network_error));
                        // keep watching so that a later clear still reloads the list
                        mEtMpsRecordSearch.addTextChangedListener(this);
                        return;
                    }
                    if (mPresenter != null) {
                        mPresenter.getList(mPage, keyword);
                    }
                    // Hides the cursor until one of the search views is tapped, which turns it
                    // back on in onClick.
                    mEtMpsRecordSearch.setCursorVisible(false);
                    mEtMpsRecordSearch.addTextChangedListener(this);
                    KeyboardUtil.hideSoftInput(MPSPushRecordActivity.this);
                }
            }
        });
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化界面文字
        setTitleText(getString(R.string.mps_push_record));
        //设置adapter
        mMPSRecordAdapter = new MPSRecordAdapter(MPSPushRecordActivity.this);
        mLvMpsRecord.setAdapter(mMPSRecordAdapter);
        //设置请求参数
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(MPSUtils.PAGE_SIZE);
        mPage.setTotalCount(0);
        mPage.setTotalPage(0);
        //初始化P层，发送请求
        mPresenter = new MPSPushRecordPresenter(this, this);
        // The response comes back through the presenter's calls to setList and updateUI, after it
        // updates the Page in place.
        mPresenter.getList(mPage, keyword);
        mEtMpsRecordSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On the keyboard's search action, restarts at page 1 with the box's text as the
                // keyword; unlike onRefresh and load-more, this text is not trimmed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_SOUSUO, MPSPushRecordActivity.this);
                    KeyboardUtil.hideSoftInput(MPSPushRecordActivity.this);
                    if (!NetworkUtil.isConnected(MPSPushRecordActivity.this)) {
                        onFailed(getString(R.string.network_error));
                    } else {
                        showDialog();
                        mPage.setCurrentPage(1);
                        keyword = textView.getText().toString();
                        mPresenter.getList(mPage, keyword);
                        // Reports the action as handled only when a request was sent; offline it
                        // falls through and returns false.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields, so later callbacks see null views; onFinishRequest and
        // updateUI check for that.
        ButterKnife.unbind(this);
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped at once through onFinishRequest, since no request will
        // arrive to end it.
        if (!NetworkUtil.isConnected(MPSPushRecordActivity.this)) {
            showMsg(getString(R.string.network_error));
            onFinishRequest();
        } else {
            mPage.setCurrentPage(1);
            // Reloads page 1 with the trimmed search text, so a refresh keeps the current filter.
            keyword = mEtMpsRecordSearch.getText().toString().trim();
            mPresenter.getList(mPage, keyword);
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The footer sits at position getCount(), so this matches once the footer is the last
            // visible row; e.g. 10 records, first visible 3 and 8 visible rows give 3 + 8 - 1 =
            // 10.
            if (visibleLastIndex == mMPSRecordAdapter.getCount() - 1 + 1) {
                if (!NetworkUtil.isConnected(MPSPushRecordActivity.this)) {
                    showMsg(getString(R.string.network_error));
                } else {
                    // Asks for more only while pages remain and at least one record is shown; e.g.
                    // current page 2 of 3 requests page 3, while page 3 of 3 requests nothing.
                    if (mPage.getCurrentPage() < mPage.getTotalPage() && mMPSRecordAdapter.getCount() > 0) {
                        loadMoreView.setVisibility(View.VISIBLE);
                        // currentPage is advanced before the request, and the presenter later
                        // overwrites it with the page_index the server returns.
                        mPage.setCurrentPage(mPage.getCurrentPage() + 1);
                        keyword = mEtMpsRecordSearch.getText().toString().trim();
                        mPresenter.getList(mPage, keyword);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Last visible adapter position, footer included, kept for the check in
        // onScrollStateChanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from the record count upward belong to the footer, so tapping the footer does
        // nothing.
        if (position >= mMPSRecordAdapter.getCount()) {
            return;
        }
        if (!NetworkUtil.isConnected(MPSPushRecordActivity.this)) {
            showMsg(getString(R.string.network_error));
        } else {
            BusinessPushRecord item = mMPSRecordAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putLong("mpsPushTime", item.getPushTime());
            bundle.putString("mpsPushTitle", item.getName());
            bundle.putInt("mpsPushType", item.getType());
            bundle.putInt("mpsPushStatus", item.getStatus());
            bundle.putInt("mpsPushId", item.getId());
            bundle.putString("mpsPushDids", item.getDids());
            bundle.putString("mpsPushTaskId", item.getTaskId());
            Intent i = new Intent(this, RecordDetailActivity.class);
            i.putExtras(bundle);
            startActivity(i);
            // The list closes when a detail screen opens, so its loaded pages and scroll position
            // are not kept.
            finish();
        }
    }

    @Override
    public void setList(List<BusinessPushRecord> tempList) {
        // Stores the reference without copying; for later pages the presenter passes back the same
        // list it appended to.
        pushDataList = tempList;
    }

    @Override
    public void setPage(Page page) {
        mPage = page;
    }

    @Override
    public void updateUI() {
        // The adapter exists only after initData, so an earlier call does nothing.
        if (mMPSRecordAdapter != null) {
            mMPSRecordAdapter.setList(pushDataList);
            mMPSRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinishRequest() {
        // Called on both success and failure; it stops the refresh spinner and hides the load-more
        // footer, with null checks for views that are already unbound.
        if (mMSwipeRefreshLayout != null) {
            mMSwipeRefreshLayout.setRefreshing(false);
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public Page getPage() {
        return mPage;
    }

    @Override
    public List<BusinessPushRecord> getList() {
        return pushDataList;
    }

    @Override
    public ListView getListView() {
        return mLvMpsRecord;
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
    public MPSRecordAdapter getAdapter() {
        return mMPSRecordAdapter;
    }

    @OnClick({R.id.et_mps_record_search, R.id.et_mps_record_search_header, R.id.header_back_iv, R.id.right_imbt})
    public void onClick(View view) {
        // Both search views only re-show the cursor that a cleared search hid. Back opens the main
        // MPS screen and closes this one. The right button passes this screen's name to the
        // presenter to open the upload screen.
        switch (view.getId()) {
            case R.id.et_mps_record_search:
            case R.id.et_mps_record_search_header:
                mEtMpsRecordSearch.setCursorVisible(true);
                break;
            case R.id.header_back_iv:
                startActivity(new Intent(this, MPSMainActivity.class));
                finish();
                break;
            case R.id.right_imbt:
                // The presenter finishes this activity after starting the upload screen.
                mPresenter.toUploadingPage("MPSPushRecordActivity");
                break;
            default:
                break;
        }

    }

    @Override
    public void onBack(View view) {
        // onBack and the back key both leave through finishActivity, which opens the main MPS
        // screen rather than only closing this one.
        super.onBack(view);
        finishActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        // Returning false leaves every key unconsumed, back included.
        return false;
    }

    private void finishActivity() {
        startActivity(new Intent(this, MPSMainActivity.class));
        finish();
    }
}
