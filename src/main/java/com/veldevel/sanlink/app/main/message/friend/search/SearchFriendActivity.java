/*
 * Screen for finding a user or robot by account text and sending an add request for the result. A
 * search starts from the keyboard search action, from a tap on the tip layout, or from an initial
 * "search" extra. The presenter does the lookup, and later replies arrive as local broadcasts that
 * mSearchFriendReceiver routes by action to the matching presenter method. Results come back
 * through setAdapter, which switches between the list and the tip layout, and tapping an item's
 * add button hands that UserInfo to the presenter. The receiver is registered in initReceiver and
 * unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.message.friend.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：添加好友界面
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener,
        ISearchFriendView {

    private static final String TAG = "SearchFriendActivity";

    /**
     * Search input; getView also returns it so the presenter can anchor its company popup to it.
     */
    private ClearEditText mSearchEt;
    private TextView mCancelTv;
    private RecyclerView mRecyclerView;

    /**
     * Created in initData; the listeners and the receiver all call into it, and onDestroy closes
     * it.
     */
    private SearchFriendPresenter mPresenter;
    /**
     * Built on the first non-empty result list and reused after that; until then it is null, which
     * notifyData and notifyDataByPosition check.
     */
    private SearchFriendAdapter mAdapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SearchFriendActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param search 默认搜索
     */
    public static void startActivity(Context con, String search) {
        Intent intent = new Intent(con, SearchFriendActivity.class);
        // The "search" extra is read back in initData, where a non-empty value fills the field and
        // starts a search at once.
        intent.putExtra("search", search);
        con.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_friend);
        mSearchEt = (ClearEditText) findViewById(R.id.search_friend_et);
        mCancelTv = (TextView) findViewById(R.id.search_friend_cancel_tv);

        mRecyclerView = (RecyclerView) findViewById(R.id.search_friend_recycler);
    }

    @Override
    protected void initListener() {
        mSearchEt.setOnEditorActionListener(mEditorListener);

        mCancelTv.setOnClickListener(this);
        // The tip layout shown for empty or failed results also acts as a retry button, handled in
        // onClick.
        mTipLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The two named actions carry result and seq extras; the numeric actions carry a
        // JniResponse under "response".
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.add.be.friend.response");
        filter.addAction(String.valueOf(169));
        filter.addAction(String.valueOf(172));
        // Registered with LocalBroadcastManager, so only in-process broadcasts arrive; onDestroy
        // must unregister this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.get_friend_title));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // Building the presenter also builds its company popup, with this activity as context.
        mPresenter = new SearchFriendPresenter(this, this);

        String search = getIntent().getStringExtra("search");
        // A null or empty extra leaves the field blank and runs no search, since search would only
        // report the empty text.
        if (!TextUtils.isEmpty(search)) {
            mSearchEt.setText(search);
            mPresenter.search();
        }
    }

    @Override
    public String getSearchText() {
        return mSearchEt.getText().toString();
    }

    @Override
    public void setAdapter(List<UserInfo> list) {
        // Null or empty results hide the list and show the tip layout, and any existing adapter is
        // left untouched.
        if(list == null || list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mTipLayout.setVisibility(View.GONE);
        // The first results create the adapter and wire item clicks; later results go to the same
        // adapter through setList.
        if(mAdapter == null) {
            mAdapter = new SearchFriendAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void notifyDataByPosition(int position) {
        if(mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void notifyData() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ClearEditText getView() {
        // Used by the presenter as the anchor view for its popup window.
        return mSearchEt;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    private BaseAdapter.OnItemClickListener<UserInfo> mItemListener = new BaseAdapter.OnItemClickListener<UserInfo>() {

        @Override
        public void onItemClick(View v, int position, UserInfo data) {
            // The presenter uses the item's account to choose between a friend request and the
            // robot company flow.
            mPresenter.addBeFriendRequest(data);
        }
    };

    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action triggers a search; returning false leaves other actions
            // to their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPresenter.search();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_friend_cancel_tv:
                finish();
                break;

            // Tapping the tip layout repeats the search with the current text.
            case R.id.tip_layout:{
                mPresenter.search();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
        // After the base handling, a list that is empty or was never created falls back to the tip
        // layout so the user can retry; results already shown stay visible.
        if(mAdapter == null || mAdapter.getItemCount() <= 0) {//搜索失败且当前数据未空
            mRecyclerView.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        }
    }

    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qhcloud.qlink.get.user.info.response".equals(action)) {// 查找消息 好友信息
                // A missing result defaults to -1, which the presenter treats as a failure and
                // turns into an error message.
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                // The presenter uses seq to match this reply to the request it sent and drops
                // replies for other seqs.
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result, list, seq);
            } else if ("com.qhcloud.qlink.add.be.friend.response".equals(action)) {// 添加好友响应
                int result = intent.getIntExtra("result", -1);
                // A missing seq defaults to -1 here, unlike the 0 used for user info replies.
                long seq = intent.getLongExtra("seq", -1);
                mPresenter.addBeFriendResponse(result, seq);
            } else if (String.valueOf(133).equals(action)) {//添加参加
                JniResponse value = intent.getParcelableExtra("response");
                mPresenter.addRobotToCompanyResponse(value);
            } else if (String.valueOf(169).equals(action)) {//查询公司是否存在机器人
                JniResponse value = intent.getParcelableExtra("response");
                mPresenter.queryRobotCompanyResponse(value);
            } else if (String.valueOf(172).equals(action)) {//加入公司
                JniResponse value = intent.getParcelableExtra("response");
                mPresenter.joinRobotCompanyResponse(value);
            }
        }
    };

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if(mPresenter != null) {
            // The presenter is closed first; once unregisterReceiver runs, no further onReceive
            // calls reach it.
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(SearchFriendActivity.this).unregisterReceiver(mSearchFriendReceiver);
        super.onDestroy();
    }
}
