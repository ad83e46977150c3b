/*
 * Shows the user's group chats in a pull-to-refresh list with a search box, and opens a chat when
 * a group is tapped. initData builds the presenter, whose constructor already pushes the locally
 * stored groups through setAdapter, and then starts a refresh. The refresh listener asks the
 * presenter for the network list. Results come back as local broadcasts that mGroupReceiver
 * forwards to the presenter, which answers through setAdapter, onSuccess, onFailed and the
 * loading-dialog callbacks. Scroll state is passed to the adapter so that avatars load only while
 * the list is still.
 */
package com.veldevel.sanlink.app.main.message.friend.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.chat.ChatActivity;
import com.veldevel.sanlink.entity.GroupChatInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.List;

/**
 * 群组列表界面
 */
public class GroupActivity extends BaseActivity implements IGroupView, View.OnClickListener {
    private final static String TAG="GroupActivity";
    private GroupPresenter mPresenter;
    private ClearEditText mSearchEt;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private GroupAdapter mAdapter ;
    /**
     * Each pull-to-refresh resets this to false, and onSuccess sets it once it has stopped the
     * refresh animation, so later onSuccess calls in the same cycle leave the layout alone.
     */
    private boolean isRefreshLayout=false;
    private ListViewOnscrollLister listViewOnscrollLister;
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group);
        mSearchEt = (ClearEditText) findViewById(R.id.group_search_et);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.group_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.group_refresh_rv);
        // Avatar loading depends on scroll state. The adapter is marked idle only when scrolling
        // stops (state 0 is RecyclerView's idle state), and notifyDataSetChanged then rebinds the
        // visible rows so their avatars load. mAdapter already exists by then, because building
        // the presenter in initData calls setAdapter.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG,"-----------onScrollStateChanged-----------");
                Log.i(TAG,"newState: "+newState);
                // 0: idle
                if(newState==0){
                    mAdapter.isIdle=true;
                    mAdapter.notifyDataSetChanged();
                }else{
                    mAdapter.isIdle=false;
                }
            }


        });

    }

    @Override
    protected void initListener() {
        // Expects initView to have run first, since mSearchEt and mRefreshLayout are assigned
        // there.
        mSearchEt.addTextChangedListener(mTextWatcher);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mTipLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Group list responses arrive under this numeric action and group info responses under the
        // string action below. Both go to mGroupReceiver, which onDestroy unregisters.
        filter.addAction(String.valueOf(63));
        filter.addAction("com.qhcloud.qlink.get.group.info.response");

        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The user cannot cancel the loading dialog shown by showLoadding.
        setIsCanCancelDialog(false);
        setTitleText(R.string.qh_my_group_chat);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.setLoad(false);
        // The presenter's constructor already calls setAdapter with the stored groups, so the list
        // appears before postRefresh starts a network refresh.
        mPresenter = new GroupPresenter(this, this);
        mRefreshLayout.postRefresh(true);
        DataStatisticsUtil.writeFunctionToDB(4, 1027, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setAdapter(List<GroupChatInfo> list) {
        // The first call creates the adapter and wires item clicks; later calls, from search or
        // reloads, only swap the list. In both cases any running refresh animation is stopped.
        if (mAdapter == null) {
            mAdapter = new GroupAdapter(this,list);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        if (!isRefreshLayout){
            mRefreshLayout.stopRefreshAndLoad();
            isRefreshLayout=true;
        }
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
        mRefreshLayout.stopRefreshAndLoad();
        // The list is swapped for the tip layout only when no rows are shown; otherwise the old
        // rows stay visible.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_layout:
                // Tapping the tip layout starts another refresh.
                mRefreshLayout.postRefresh(false);
                break;
        }
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
    }

    @Override
    protected void onDestroy() {
        // The presenter is closed and the receiver unregistered before the superclass teardown, so
        // broadcasts sent later no longer reach this screen.
        mPresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupReceiver);
        super.onDestroy();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke; an empty query restores the full list.
            mPresenter.search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private BaseAdapter.OnItemClickListener<GroupChatInfo> mItemListener = new BaseAdapter.OnItemClickListener<GroupChatInfo>() {
        @Override
        public void onItemClick(View convertView, int pos, GroupChatInfo item) {
            // Opens the chat for the tapped group, identified by its group id.
            ChatActivity.startActivity(GroupActivity.this, item.getGroupId(), 2);
        }
    };

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            isRefreshLayout=false;
            // The pull animation stops at once and the presenter's loading dialog shows progress
            // instead.
            mRefreshLayout.stopRefreshAndLoad();
            mPresenter.onRefresh();
        }
    };

    private BroadcastReceiver mGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            Log.i(TAG,"action="+action);
            // The list response is handled only when it carries a JniResponse; its result, payload
            // and seq are passed on so the presenter can match the seq.
            if (String.valueOf(63).equals(action) && response != null) {
                //获取群列表
                mPresenter.getGroupListResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.get.group.info.response".equals(action)) {
                //获取群详细信息
                Log.i(TAG,"群信息更新");
                // Missing extras default to result 0 and seq 0.
                int result = intent.getIntExtra("result", 0);
                long seq = intent.getLongExtra("seq", 0L);
                mPresenter.getGroupInfoResponse(result, seq);
            }
        }
    };
}
