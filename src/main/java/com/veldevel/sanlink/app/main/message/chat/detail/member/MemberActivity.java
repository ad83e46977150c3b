/*
 * Shows a group's members in a five-column grid with a search box, and opens a member's detail
 * screen when one is tapped. The group id arrives as an intent extra. The presenter reads it back
 * through getGroupId as soon as it is built, loads the members, and pushes lists into setAdapter.
 * It does that once after loading and again on every edit of the search field.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.veldevel.lib.view.ClearEditText;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

public class MemberActivity extends BaseActivity implements IMemberView {

    private static final String TAG = "MemberActivity";

    private ClearEditText mSearchEt;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mManager;
    private MemberAdapter mAdapter;

    private MemberPresenter mPresenter;

    private int mGroupId;

    /**
     * Filters on every edit by passing the whole current text, not just the changed slice, to the
     * presenter; an empty field restores the full list there.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            mPresenter.search(mSearchEt.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The null guard skips opening a detail screen when the clicked position yields no user.
     */
    private BaseAdapter.OnItemClickListener<UserInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<UserInfo>() {
        @Override
        public void onItemClick(View view, int position, UserInfo data) {
            if (data == null) {
                return;
            }
            FriendDetailActivity.startActivity(MemberActivity.this, data);
        }
    };

    /**
     * The extra key must match the one read in initData; a missing extra falls back to 0, which
     * the presenter treats as no group.
     */
    public static void startActivity(Context context, int groupId) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_member);
        mSearchEt = (ClearEditText) findViewById(R.id.member_search_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.member_rv);
    }

    @Override
    protected void initListener() {
        mSearchEt.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle bundle) {
        setTitleText(R.string.qh_group_member);
        Intent intent = getIntent();
        mGroupId = intent.getIntExtra("group_id", 0);
        mManager = new GridLayoutManager(this, 5);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1));
        // Must run after mGroupId is set, because the presenter constructor immediately calls
        // getGroupId to start loading.
        mPresenter = new MemberPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    /**
     * The first list builds the adapter and attaches the click listener; every later list, from
     * searching, only swaps the data in the existing adapter.
     */
    @Override
    public void setAdapter(List<UserInfo> uidList) {
        if (mAdapter == null) {
            mAdapter = new MemberAdapter(this, uidList);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(uidList);
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because the presenter only exists once initData has run.
        if (mPresenter != null) {
            mPresenter.close();
        }
        super.onDestroy();
    }
}
