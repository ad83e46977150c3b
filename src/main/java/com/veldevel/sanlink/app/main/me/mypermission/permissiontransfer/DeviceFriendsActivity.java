/*
 * Shows the friends linked to one device as a letter-indexed list that can load more pages and be
 * filtered through a search box. DeviceFriendsPresenter is given this activity as its view and the
 * launching intent, and it drives the screen through the view methods here: device id, record
 * size, mode, list contents and search state. mDataList is the list handed to DeviceFriendsAdapter
 * and is rewritten in place before each notify. mTempList keeps the last full list without the
 * footer marker and is exposed through getTempList. Local broadcasts route responses to the
 * presenter, and the transfer-success action finishes the activity.
 */
package com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer;

import android.support.v4.content.LocalBroadcastManager;
import com.bumptech.glide.Glide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.KeyboardUtil;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.ReloadMoreListener;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.WrapLinearLayoutManager;
import com.veldevel.sanlink.util.CommonUtil;
import com.veldevel.sanlink.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceFriendsActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        IDeviceFriendsView, ReloadMoreListener {
    /**
     * Static, so one handler is shared by every instance of this activity; it only carries the
     * delayed search runnable, and onDestroy clears all of its pending callbacks and messages.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private DeviceFriendsPresenter mPresenter;
    private WrapLinearLayoutManager mManager;
    private XRecyclerView mRecyclerView;
    private IndexView mIndexView;
    private EditText mSearchEt;
    private LinearLayout mSearchLayout;
    private TextView mSearchCancel;
    /**
     * Backing list of the adapter: UserInfo entries plus, when paging is on, a trailing "footer"
     * string that only reserves the last slot for the load-more row.
     */
    private List<Object> mDataList;
    /**
     * Copy of the latest full list from setDataList, taken before the footer marker is appended.
     */
    private List<Object> mTempList;
    private DeviceFriendsAdapter mAdapter;
    /**
     * Total record count from the presenter; above 15 a footer slot is appended so more pages can
     * be requested.
     */
    private int mRecordSize = 0;
    private int mCurrentPosition = 0;
    /**
     * When true, item clicks stop after logging and never reach the presenter.
     */
    private boolean mJustLook = false;
    private int mDeviceId;
    /**
     * While true, changeDataList appends no footer marker and the adapter hides the footer.
     */
    private boolean mSearchMode = false;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_devicefriend);
        mRecyclerView = (XRecyclerView) findViewById(R.id.friend_refresh_rv);
        mIndexView = (IndexView) findViewById(R.id.friend_letter_v);
        mSearchEt = (EditText) findViewById(R.id.search_device);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchCancel = (TextView) findViewById(R.id.search_cancel);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mDataList = new ArrayList<Object>();
        mTempList = new ArrayList<Object>();
        mManager = new WrapLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        // The adapter receives mDataList, the same list that setDataList and changeDataList
        // rewrite in place before it is notified.
        mAdapter = new DeviceFriendsAdapter(mDataList);
        mAdapter.setReLoadMoreListener(this);
        mAdapter.setOnItemClickListener(mItemClickListener);
        // Same key that onDestroy passes to CommonUtil.removeCache and that the adapter tags on
        // avatar views.
        mAdapter.setCacheKey(DeviceFriendsActivity.class.getName());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoad(true);
        // Refresh is switched off; further pages come through the adapter footer calling
        // onReloadMore.
        mRecyclerView.setRefresh(false);

        mPresenter = new DeviceFriendsPresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    /**
     * 设置监听事件
     */
    @Override
    protected void initListener() {
        mRecyclerView.addOnScrollListener(mScrollListener);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
        mSearchEt.addTextChangedListener(this);
        mSearchCancel.setOnClickListener(this);
    }

    /**
     * 注册广播事件
     */
    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Actions are plain numeric strings; the receiver below sends "29" to solveDeviceFriendId
        // and "34" to solveDeviceFriendInfo.
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(34));
        filter.addAction("com.qihan.cn.qlink_transfer_permission_success");
        // Registered with the local broadcast manager only, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeviceFriendReceiver, filter);
    }

    /**
     * 保存数据
     */
    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * 设置单独数据变化
     */
    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 设置总体数据变化
     */
    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeviceFriendReceiver);
        // Drops the cached entries stored under this activity's class name, the key also set on
        // the adapter.
        CommonUtil.removeCache(DeviceFriendsActivity.class.getName());
        //取消Handler对于Runnable的引用
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mDeviceFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The transfer-success action is checked first and closes the screen without reading
            // any response extra.
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())) {
                LogUtils.e(null, "收到转移成功的广播");
                finish();
                return;
            }
            // Both numeric actions read a parcelable JniResponse under "response" and pass it to
            // the presenter unchanged.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(29).equals(action)) {
                //获取设备对应的好友
                mPresenter.solveDeviceFriendId(response);
            } else if (String.valueOf(34).equals(action)) {
                //获取用户信息
                LogUtils.e(null, "response=" + response);
                mPresenter.solveDeviceFriendInfo(response);
            }
        }
    };

    /**
     * item点击事件
     */
    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View v, int position, Object data) {
            // The position indexes mDataList directly and the entry is cast to UserInfo, so the
            // clicked row must hold a friend entry.
            LogUtils.e(null, "clickItem=" + ((UserInfo) mDataList.get(position)).getAccount());
            if (mJustLook) {
                //只是查看，在这里return
                return;
            }
            mPresenter.onItemclick((UserInfo) mDataList.get(position));
        }
    };

    /**
     * 字母点击事件
     */
    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter == null || mManager == null) {
                return;
            }
            // StringToPosition gives 0 for an empty letter and -1 when no friend matches, so only
            // a miss skips scrolling.
            int position = mAdapter.StringToPosition(letter);
            if (position < 0) {
                return;
            }
            // Puts the matched entry at the top edge with zero offset.
            mManager.scrollToPositionWithOffset(position, 0);
            mManager.setStackFromEnd(true);
        }
    };

    /**
     * 列表滑动监听
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide cannot be given a destroyed activity, so scroll events after finishing are
            // ignored.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Image loads pause while the list moves and resume once it settles, so a fast scroll
            // does not start loads for every row it passes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(DeviceFriendsActivity.this).resumeRequests();
            } else {
                Glide.with(DeviceFriendsActivity.this).pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    /**
     * 设置设备ID
     */
    @Override
    public void setDeviceId(int deviceId) {
        // Stored for the presenter to read back through getDeviceId.
        mDeviceId = deviceId;
    }

    /**
     * 获取设备ID
     */
    @Override
    public int getDeviceId() {
        return mDeviceId;
    }

    /**
     * 设置数据列表
     */
    @Override
    public void setDataList(List<Object> list) {
        // A null or empty result leaves the current list and footer as they are.
        if (list == null || list.size() == 0) {
            return;
        }
        // Old size, footer slot included, used both for the removal notice and as the scroll
        // target.
        int size = mDataList.size();
        mDataList.clear();
        mDataList.addAll(list);

        // mTempList takes the new entries before any footer marker is appended.
        mTempList.clear();
        mTempList.addAll(list);
        // The search box appears once 15 or more entries are loaded and is not hidden here.
        if (mTempList.size() >= 15) {
            mSearchLayout.setVisibility(View.VISIBLE);
        }

        // mRecordSize has to be set before this call, since it decides whether a footer slot is
        // appended.
        if (mRecordSize > 15) {
            mDataList.add("footer");
            mAdapter.setShowFooter(true);
        }
        // Example: 15 friends plus footer (16 rows) replaced by 30 friends plus footer (31 rows)
        // removes 16 rows, inserts 31 and scrolls so position 16 is visible.
        mAdapter.notifyItemRangeRemoved(0, size);
        mAdapter.notifyItemRangeInserted(0, mDataList.size());
        // Only when the list grew; for a list of equal or smaller size no scroll is requested.
        if (size < mDataList.size()) {
            mRecyclerView.scrollToPosition(size);
        }
    }

    /**
     * 获取数据列表
     */
    @Override
    public List<Object> getDataList() {
        return mDataList;
    }

    /**
     * 加载更多
     */
    @Override
    public void onReloadMore() {
        LogUtils.e(null, "加载更多");
        // Reached when the adapter binds the footer or its retry text is tapped.
        mPresenter.loadMore();
    }

    /**
     * 设置列表查询出的长度
     */
    @Override
    public void setRecordSize(int recordSize) {
        // Read by setDataList, changeDataList and setSearchMode to decide on the footer.
        mRecordSize = recordSize;
    }

    /**
     * 设置列表查询的起始位置
     */
    @Override
    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    /**
     * 获取列表数据长度
     */
    @Override
    public int getRecordSize() {
        return mRecordSize;
    }

    /**
     * 获取查询起始位置
     */
    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 获取adapter
     */
    @Override
    public DeviceFriendsAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * 设置当前activity模式
     */
    @Override
    public void setMode(boolean isSelect) {
        // true makes item clicks stop after logging.
        mJustLook = isSelect;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    //搜索框内发生变化，停留500ms后通知activity
    @Override
    public void afterTextChanged(Editable s) {
        // Each edit cancels the pending search and reposts it, so the presenter only runs once
        // typing has paused for 500 ms.
        INTERAL_HANDLER.removeCallbacks(mSearchRunnable);
        INTERAL_HANDLER.postDelayed(mSearchRunnable, 500L);
        if (s != null) {
            // Spaces are stripped first, so text made only of spaces keeps the cancel button
            // invisible.
            mSearchCancel.setVisibility(TextUtils.isEmpty(s.toString().replace(" ", "")) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    //停顿状态下开始触发搜索
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can still fire after finish() and before onDestroy, so a finishing
            // activity does not search.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            mPresenter.whenToggleSearch();
        }
    };

    //搜索状态下通知适配器刷新
    @Override
    public void notifySearchData() {
        // Full refresh, since filtering can change any row.
        mAdapter.notifyDataSetChanged();
    }

    //获取临时的数据列表
    @Override
    public List<Object> getTempList() {
        return mTempList;
    }

    //获取搜索的EditText
    @Override
    public EditText getSearchEt() {
        return mSearchEt;
    }

    //更改数据列表
    @Override
    public void changeDataList(List<Object> newList) {
        // null is ignored and an empty list clears all rows; the adapter is not notified here, so
        // callers follow with notifySearchData or notifyData.
        if (newList == null) {
            return;
        }
        mDataList.clear();
        mDataList.addAll(newList);
        // Leaving search restores the loaded entries, which carry no footer marker.
        if (!mSearchMode && mRecordSize > 15) {
            mDataList.add("footer");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    //当前是否处于搜索状态
    @Override
    public boolean isSearchMode() {
        return mSearchMode;
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        mSearchMode = searchMode;
        // The footer is hidden while searching and turned on again when search mode ends, if the
        // record size allows a footer.
        mAdapter.setShowFooter(!searchMode && mRecordSize > 15);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only hides the keyboard; the search text and any filter stay as they are.
            case R.id.search_cancel: //隐藏软键盘
                KeyboardUtil.hideSoftInput(this);
                break;
        }
    }

    /**
     * Adds no behavior to Handler; being a static nested class, the shared instance holds no
     * reference to an activity.
     */
    private static class InteralHandler extends Handler {

    }
}
