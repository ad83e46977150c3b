/*
 * Shows the friends of one device in an indexed, searchable list with pull-to-refresh and
 * load-more, and hands all data work to DevFriendPresenter. User actions such as refresh, load,
 * search, click and long click go to the presenter. The presenter calls back through
 * IDevFriendView to fill the list, report search hits and stop the refresh spinner. Local
 * broadcasts with actions 29, 34 and 31 are also forwarded to it. mList is the list that click
 * positions and searches read, and setDataList keeps it pointed at the adapter's list.
 */
package com.veldevel.sanlink.app.main.life.devicefriends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.me.mypermission.permissiontransfer.DeviceFriendsAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.ReloadMoreListener;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.WrapLinearLayoutManager;
import com.veldevel.sanlink.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DevFriendActivity extends BaseActivity implements View.OnClickListener, IDevFriendView, ReloadMoreListener {

    private static final String TAG = "-->" + DevFriendActivity.class.getSimpleName();
    //设备好友
    //头部控件
    private ImageButton leftBtn;
    private TextView titleName;
    private TextView robotName;
    //Recyclerview列表
    private XRecyclerView mXRecyclerView;
    //列表adapter
    private DeviceFriendsAdapter mAdapter;
    //布局管理器
    private WrapLinearLayoutManager manager;
    //索引控件
    private IndexView mIndexView;
    //有无好友提示
    private TextView tvNull;
    //搜索框
    private ClearEditText searchTv;
    //取消搜索
    private TextView tvCancle;
    //搜索控件布局
    private LinearLayout searchLayout;
    private RelativeLayout nullLayout;
    //刷新控件，加载控件
    private PullRefreshLayout mRefreshLayout;
    //好友列表
    private List<Object> mList;
    //列表长度，当前长度
    private int mRecordSize = 0;
    /**
     * Paging counters that this activity only stores; the presenter reads and writes them through
     * the view interface.
     */
    private int mCurrentSize = 0;
    //设备信息
    private Object deviceInfo;
    private ImageView imgNull;
    private Context mContext;
    //Presenter中介者
    private DevFriendPresenter mPresenter;
    //广播监听器
    private BroadcastReceiver mDevFriendBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // The filter in initReceiver only admits these three actions, so action is non-null
            // here; the intent's "response" parcelable goes along unchanged.
            if (action.equals(String.valueOf(29)) || action.equals(String.valueOf(34))
                    || action.equals(String.valueOf(31))) {
                mPresenter.handlerDevResponse(action, response);
            }
        }
    };
    //滚动监听
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide rejects requests for a destroyed activity, so pausing or resuming is skipped
            // once the activity is going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Image loads are paused while the list moves and resumed only when scrolling stops,
            // which keeps flinging smooth.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(DevFriendActivity.this).resumeRequests();
            } else {
                Glide.with(DevFriendActivity.this).pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };
    //索引监听器
    private IndexView.OnLetterTouchChangeListener mTouchChangeListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter == null || manager == null) {
                return;
            }
            // The adapter maps a letter to its first list position. A negative result means there
            // is no match and leaves the list where it is.
            int position = mAdapter.StringToPosition(letter);
            if (position < 0) {
                return;
            }
            manager.scrollToPositionWithOffset(position, 0);
            // The manager is only set to stack from the end when there are more than 6 records.
            // Typing in the search box sets it every time.
            if (mRecordSize > 6) {
                manager.setStackFromEnd(true);
            }
        }
    };
    //item点击监听，删除长按监听
    private BaseAdapter.OnItemClickListener mOnItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int pos, Object data) {
            LifeUtil.hideKeyBoard(DevFriendActivity.this);
            // pos indexes mList, which setDataList points at the adapter's list, so the clicked
            // row and the cast UserInfo match.
            mPresenter.onItemClick((UserInfo) mList.get(pos));
        }
    };
    private BaseAdapter.OnLongItemClickListener mOnLongClickListener = new BaseAdapter.OnLongItemClickListener() {
        @Override
        public boolean onLongItemClick(View v, int pos, Object data) {
            mPresenter.deleteFriend((UserInfo) mList.get(pos));
            return true;
        }
    };
    //搜索监听，搜索框文件变化监听
    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The query is trimmed and lower-cased before the presenter searches the current
                // list. A match position comes back through setSearchResult.
                mPresenter.searchDeviceFriend(searchTv.getText().toString().trim().toLowerCase(), mList);
                return true;
            }
            return false;
        }
    };
    private TextWatcher mSearchChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mAdapter == null || manager == null) {
                return;
            }
            // Every edit jumps to whatever position the adapter returns for the whole typed text.
            // Clearing the box with the cancel button also ends up here, with an empty string.
            int position = mAdapter.StringToPosition(s.toString());
            if (position < 0) {
                return;
            }
            manager.scrollToPositionWithOffset(position, 0);
            manager.setStackFromEnd(true);
        }
    };

    @Override
    public void onClick(View v) {
        // searchTv is also registered with this listener, but its id falls through to the default
        // branch.
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.search_cancel:
                // Hides the keyboard and empties the search box but leaves the list order and
                // position as they are.
                LifeUtil.hideKeyBoard(this);
                searchTv.setText("");
                break;
            default:
                break;
        }
    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.refreshDeviceInfo();
        }
    };

    private PullRefreshLayout.OnLoadListener mOnLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.reloadMore();
        }
    };

    @Override
    protected void initView() {
        // Pan mode moves the window up instead of resizing it, so the list and index keep their
        // size while the keyboard is open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.life_device_friend);
        // mContext is assigned here, and initReceiver and initData read it, so this must run
        // before them.
        mContext = this;
        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        mXRecyclerView = (XRecyclerView) findViewById(R.id.device_recycle);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.device_refresh_layout);
        mIndexView = (IndexView) findViewById(R.id.device_index);
        tvNull = (TextView) findViewById(R.id.text_null);
        searchTv = (ClearEditText) findViewById(R.id.search_device);
        tvCancle = (TextView) findViewById(R.id.search_cancel);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout_device);
        imgNull = (ImageView) findViewById(R.id.no_image);
        nullLayout = (RelativeLayout) findViewById(R.id.device_null);

        titleName = (TextView) findViewById(R.id.actionbar_title);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        titleName.setText(getString(R.string.device_friend));
        // The launching intent must carry extras holding "robot_name". initData also reads
        // "deviceinfo" from the same extras.
        robotName.setText(getIntent().getExtras().getString("robot_name"));
        leftBtn.setImageResource(R.mipmap.actionbar_back);
    }

    @Override
    protected void initListener() {
        mXRecyclerView.addOnScrollListener(mScrollListener);
        mIndexView.setOnLetterTouchChangeListener(mTouchChangeListener);
        leftBtn.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        searchTv.addTextChangedListener(mSearchChangeListener);
        searchTv.setOnEditorActionListener(mEditorListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRefreshLayout.setOnLoadListener(mOnLoadListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(34));
        filter.addAction(String.valueOf(31));
        // Uses the local broadcast manager, so only broadcasts sent inside this app arrive. The
        // receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mDevFriendBroadcast, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        deviceInfo = getIntent().getExtras().getParcelable("deviceinfo");
        // The empty-state view shows until the presenter delivers a non-empty list.
        setBackgroundView(false);
        mPresenter = new DevFriendPresenter(mContext, this);
        mList = new ArrayList<>();
        manager = new WrapLinearLayoutManager(mContext);
        mXRecyclerView.setLayoutManager(manager);
        // The adapter starts with the same empty list that mList refers to.
        mAdapter = new DeviceFriendsAdapter(mList);
        mAdapter.setCacheKey(DevFriendActivity.class.getName());
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnLongItemClickListener(mOnLongClickListener);
        mXRecyclerView.setAdapter(mAdapter);
        // Both pull-to-refresh and load-more start enabled. stopRefresh turns load-more off once
        // paging is exhausted.
        mXRecyclerView.setLoad(true);
        mXRecyclerView.setRefresh(true);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void onSuccess() {
        // False means no "no more" notice, so a plain success only stops the spinners.
        stopRefresh(false);
        super.onSuccess();
    }

    @Override
    public void setRecordSize(int record) {
        mRecordSize = record;
    }

    @Override
    public int getRecordSize() {
        return mRecordSize;
    }

    @Override
    public int getCurrentSize() {
        return mCurrentSize;
    }

    @Override
    public void setCurrentSize(int size) {
        mCurrentSize = size;
    }

    @Override
    public void setDataList(final List<Object> list) {
        // A null or empty list only switches to the empty-state view; the adapter keeps whatever
        // it held before.
        if (list != null && list.size() != 0) {
            setBackgroundView(true);
            mAdapter.setList(list);
            mList.clear();
            // Re-points mList at the adapter's list so that clicks and searches read exactly the
            // rows on screen.
            mList = mAdapter.getList();
            // The search bar appears the first time data arrives and stays visible afterwards.
            if (searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
            }
        }else{
            setBackgroundView(false);
        }
    }

    @Override
    public void setSearchResult(int position) {
        if (mAdapter == null || manager == null) {
            return;
        }
        // A negative position means the search found nothing; the user gets a toast and the
        // keyboard stays open.
        if (position < 0) {
            ToastUtil.show(mContext, getString(R.string.search_device_friend_failed));
            return;
        }
        manager.scrollToPositionWithOffset(position, 0);
        manager.setStackFromEnd(true);
        LifeUtil.hideKeyBoard(this);
    }


    /**
     * Despite its name, true means the list has items: the empty layout is hidden and the index
     * shown. False shows the empty layout with a device-specific icon. With no device info nothing
     * changes.
     */
    private void setBackgroundView(boolean isNull) {

        if (deviceInfo == null) {//设备类型
            return;
        }
        if (!isNull) {
            nullLayout.setVisibility(View.VISIBLE);
            UserInfo mUserInfo = (UserInfo) deviceInfo;
            // deviceInfo was already checked for null above, so this cast value is non-null
            // whenever it is reached.
            if(mUserInfo != null){
                mIndexView.setVisibility(View.GONE);
                String type = mUserInfo.getType();
                imgNull.setImageResource(getDeviceIcon(type));
                tvNull.setText(R.string.no_device_friend);
            }
        } else {
            nullLayout.setVisibility(View.GONE);
            mIndexView.setVisibility(View.VISIBLE);
        }

    }

    private int getDeviceIcon(String type){
        // Picks by suffix: "x_de" or "x_b" gives the b icon. "x_e", an empty type or null gives
        // the a icon.
        if(!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be") || type.endsWith("_d") || type.endsWith("_de"))){
            return R.mipmap.b_no_dev_friend;
        }
        return R.mipmap.a_no_dev_friend;
    }
    @Override
    public DeviceFriendsAdapter getDevAdapter() {
        return mAdapter;
    }


    @Override
    public void showDevDialog() {
        showDialog();
    }

    @Override
    public void stopRefresh(boolean hasMore) {
        if (null != mRefreshLayout) {
            // Ends both the refresh and the load animation before any message is chosen.
            mRefreshLayout.stopRefreshAndLoad();
            // Without a network connection, only the network error toast shows and the hasMore
            // case is skipped.
            if (!LifeUtil.getNetworkStatus(mContext)) {
                ToastUtil.show(mContext, getString(R.string.network_error));
                return;
            }
            // Despite the name, true here means there is nothing more to load: the "no more" toast
            // shows and load-more is switched off.
            if (hasMore) {
                ToastUtil.show(mContext, mContext.getString(R.string.no_more));
                mXRecyclerView.setLoad(false);
            }
        }
    }

    @Override
    public void onReloadMore() {

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDevFriendBroadcast);
        // Drops the adapter cache stored under the same key that initData set, then lets the
        // presenter close its own resources before the base class tears down.
        CommonUtil.removeCache(DevFriendActivity.class.getName());
        if (mPresenter != null) {
            mPresenter.close();
        }
        super.onDestroy();
    }
}
