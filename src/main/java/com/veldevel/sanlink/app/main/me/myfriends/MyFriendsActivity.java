/*
 * Friend-management screen that hosts the presenter and implements its view contract. It keeps a
 * full friend list and a filtered list that the adapter shows. Typing in the search field waits
 * 500 ms before the presenter filters, and touching a letter on the index bar scrolls to that
 * letter's first row. Each onResume reloads friends from the database, and a local broadcast with
 * action "9" carries the delete response back to the presenter. notifyData switches between the
 * list and an empty-state layout based on the size of the full list.
 */
package com.veldevel.sanlink.app.main.me.myfriends;

import com.bumptech.glide.Glide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.IndexView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;

/*主人-好友管理*/
public class MyFriendsActivity extends BaseActivity implements TextWatcher, IMyFriendView, MyFriendsAdapter.onItemClickListener {
    private MyFriendPresenter mPresenter;
    private EditText mSearchEt;
    /**
     * Static, so a single handler serves every instance of this screen; onDestroy removes all of
     * its pending callbacks and messages.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private ImageView mNullImg;
    private TextView mNullTv;
    private RelativeLayout mNullLayout;
    private MyFriendsAdapter mAdapter;
    /**
     * Filtered rows shown by the adapter; item clicks index into this list, so positions match
     * what is on screen.
     */
    private ArrayList<UserInfo> mFriendList;
    private RecyclerView mListView;
    private LinearLayout mSearchLayout;

    /**
     * Every loaded friend, sorted; searches filter from it, and the empty state is decided by its
     * size.
     */
    private ArrayList<UserInfo> mAllFriendList;

    private LinearLayoutManager mLayoutManager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myfriends);
        mSearchEt = (EditText) findViewById(R.id.et_search_header);
        mListView = (RecyclerView) findViewById(R.id.friend_refresh_rv);
        mIndexView = (IndexView) findViewById(R.id.friend_letter_v);
        mNullTv = (TextView) findViewById(R.id.text_null);
        mNullImg = (ImageView) findViewById(R.id.no_image);
        mNullLayout = (RelativeLayout) findViewById(R.id.horn_list_null);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
    }

    //滚动时暂停图片加载, 停止滚动后恢复
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide is not touched once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(MyFriendsActivity.this).resumeRequests();
                } else {
                    Glide.with(MyFriendsActivity.this).pauseRequests();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    @Override
    protected void initListener() {
        mSearchEt.addTextChangedListener(this);
        mListView.addOnScrollListener(mScrollListener);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Delete responses arrive under this action, and onReceive checks for the same string.
        intentFilter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle bundle) {
        mPresenter = new MyFriendPresenter(this, this);
        mPresenter.doInit();
        // The filtered list is created here and handed to the adapter; setFriendsList refills this
        // same object instead of replacing it.
        mFriendList = new ArrayList<>();
        mAllFriendList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLayoutManager);

        mAdapter = new MyFriendsAdapter(this, mFriendList);
        mAdapter.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }


    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    //输入变化后延迟搜索
    @Override
    public void afterTextChanged(Editable s) {
        // Removing the pending search first restarts the 500 ms wait, so typing "abc" quickly runs
        // a single search 500 ms after the last letter.
        INTERAL_HANDLER.removeCallbacks(mSearchRunnable);
        INTERAL_HANDLER.postDelayed(mSearchRunnable, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mFriendList, the list the adapter was given, so it selects the
        // tapped friend in the current filtered view.
        FriendDetailActivity.startActivity(this, mFriendList.get(position));
    }

    @Override
    public void onItemLongClick(int position) {
        mPresenter.showFriendDeleteDialog(mFriendList.get(position).getUid());
    }


    @Override
    public void setFriendsList(ArrayList<UserInfo> list) {
        if (list == null) {
            return;
        }
        mFriendList.clear();
        mFriendList.addAll(list);
    }

    @Override
    public EditText getSearchEt() {
        return mSearchEt;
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
    public void show(String msg) {
        super.showMsg(msg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens appear when the user comes
        // back.
        mPresenter.getFriendList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Passing null removes every pending callback and message, including a queued search that
        // would otherwise run after destroy.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse jniResponse;
            jniResponse = intent.getParcelableExtra("response");
            // Intents without a "response" extra are ignored.
            if (jniResponse == null) return;

            String action = intent.getAction();
            if (String.valueOf(9).equals(action)) {
                mPresenter.solveDeleteFriend(jniResponse);
            }
        }
    };


    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter == null || mLayoutManager == null) {
                return;
            }
            int position = mAdapter.StringToPosition(letter);
            // A negative position means no row exists for that letter, so the list stays where it
            // is.
            if (position < 0) {
                return;
            }
            // Offset 0 puts the letter's first row at the top of the list.
            mLayoutManager.scrollToPositionWithOffset(position, 0);
            mLayoutManager.setStackFromEnd(false);
        }
    };

    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed search can fire after the user has left the screen; in that case it is
            // dropped.
            if (isFinishing() || isDestroyed()) return;

            mPresenter.whenToggleSearch();
        }
    };


    @Override
    public ArrayList<UserInfo> getUserInfoList() {
        return mFriendList;
    }

    @Override
    public void setAllFriendList(ArrayList<UserInfo> friendList) {
        if (friendList == null) {
            return;
        }
        mAllFriendList.clear();
        mAllFriendList.addAll(friendList);
    }

    @Override
    public ArrayList<UserInfo> getAllFriendList() {
        return mAllFriendList;
    }



    private IndexView mIndexView;

    @Override
    public void notifyData() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        // The search box is hidden only when there are no friends at all, not when a search
        // matches nothing.
        mPresenter.setSearchEtVisible(mAllFriendList.size() == 0 ? View.INVISIBLE : View.VISIBLE);
        // The empty state follows the full list only, so a search with no matches shows an empty
        // list rather than the no-data layout.
        if (mAllFriendList == null || mAllFriendList.size() == 0) {
            mNullLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.GONE);
            mNullImg.setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
            mNullTv.setText(getString(R.string.data_is_null));
        } else {
            mNullLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds nothing to Handler; being a static nested class, it holds no reference to the activity.
     */
    private static class InteralHandler extends Handler {

    }
}
