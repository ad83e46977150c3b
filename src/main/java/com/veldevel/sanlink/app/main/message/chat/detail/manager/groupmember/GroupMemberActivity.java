/*
 * Shows a group's or company's members in a searchable, letter-indexed list. The user either picks
 * one to remind or picks one to become the new group owner. Launch extras set the mode, group and
 * company. The presenter built in initData loads the list and pushes it back through setAdapter.
 * Typing filters the list through the presenter's search, and touching the side index scrolls to
 * the first member with that letter. In transfer mode, a confirmed choice sends a request. The
 * result comes back as a local broadcast, which the presenter matches by seq before this screen
 * finishes with RESULT_OK.
 */
package com.veldevel.sanlink.app.main.message.chat.detail.manager.groupmember;

import android.app.Activity;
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
import com.veldevel.lib.view.IndexView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;

/**
 * 群成员：转让群主或选择提醒对象
 */
public class GroupMemberActivity extends BaseActivity implements IGroupMemberView {

    private static final String TAG = "GroupMemberActivity";

    /**
     * 转让群主的类型
     */
    public static final int TYPE_CHANGE_ADMIN = 1;
    /**
     * 提醒的类型
     */
    public static final int TYPE_REMIND = 2;

    private GroupMemberPresenter mPresenter;
    private ClearEditText mSearchEt;
    private RecyclerView mRecyclerView;
    private IndexView mIndexView;
    private GroupMemberAdapter mAdapter;
    private LinearLayoutManager mManager;

    /**
     * These are read from the launch extras in initData and default to 0 when absent. A company id
     * of 0 makes the presenter load the group's members instead of a company's.
     */
    private int mGroupId;
    private int mCompanyId;
    private int mType;

    /**
     * Each edit re-runs the search on the field's full current text; an empty field makes the
     * presenter restore the unfiltered list.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mPresenter.search(mSearchEt.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * In remind mode the tapped member goes back to the caller under the extra "user_info" and the
     * screen closes. In any other mode the tap starts an owner transfer: the current user
     * (Constant.UID) is refused, and the request is sent only after the dialog is confirmed.
     */
    private BaseAdapter.OnItemClickListener<UserInfo> mItemClickListener = new BaseAdapter.OnItemClickListener<UserInfo>() {
        @Override
        public void onItemClick(View v, final int position, final UserInfo userInfo) {
            if (userInfo == null) {
                return;
            }
            if (mType == TYPE_REMIND) {
                Intent intent = new Intent();
                intent.putExtra("user_info", userInfo);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            // uid is final so the dialog's confirm callback can use it after this method has
            // returned.
            final int uid = userInfo.getUid();
            if (uid == Constant.UID) {
                onFailed(R.string.qh_can_not_choose);
                return;
            }
            String content = getString(R.string.qh_group_manage_transfer_);
            CustomDialogFragment.Builder(content, new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm(View view) {
                    mPresenter.changeAdminRequest(uid);
                }

                @Override
                public void onCancel(View view) {

                }
            }).showDialog(getSupportFragmentManager());
        }
    };
    /**
     * Scrolls so the first member with the touched letter sits at the top. StringToPosition gives
     * -1 when no member has that letter, and then the list stays where it is.
     */
    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            // The adapter exists only after the first setAdapter call, so touches before the list
            // loads are ignored.
            if (mAdapter == null || mManager == null) {
                return;
            }
            final int position = mAdapter.StringToPosition(letter);
            Log.i(TAG, "position=" + position);
            if (position < 0) {
                return;
            }
            mManager.scrollToPositionWithOffset(position, 0);
        }
    };
    //转让群主结果的广播
    private BroadcastReceiver mSelectFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final JniResponse response = intent.getParcelableExtra("response");
            // Only the action registered in initReceiver with a non-null response is passed on;
            // the presenter itself drops replies whose seq it did not issue.
            if (String.valueOf(68).equals(action)
                    && response != null) {
                mPresenter.changeAdminResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    /**
     * 启动群成员
     *
     * @param activity
     */
    public static void startActivity(Context activity, int groupId, int type) {
        // No company id is put here, so the screen opens with company id 0 and lists the group's
        // members.
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, int groupId, int companyId, int type, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        intent.putExtra("companyId", companyId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_group_member);
        mSearchEt = (ClearEditText) findViewById(R.id.group_member_search_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.group_member_rv);
        mIndexView = (IndexView) findViewById(R.id.group_member_letter_iv);
    }

    @Override
    protected void initListener() {
        mSearchEt.addTextChangedListener(mTextWatcher);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
    }

    @Override
    protected void initReceiver() {
        // Registered with the local broadcast manager and unregistered in onDestroy, so the
        // receiver lives only as long as this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(68));
        LocalBroadcastManager.getInstance(this).registerReceiver(mSelectFriendReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_group_manage_transfer);
        Intent intent = getIntent();
        mGroupId = intent.getIntExtra("group_id", 0);
        mType = intent.getIntExtra("type", 0);
        mCompanyId = intent.getIntExtra("companyId", 0);
        if (mType == TYPE_REMIND) {
            setTitleText(R.string.qh_group_remind);
        } else if (mType == TYPE_CHANGE_ADMIN) {
            setTitle(R.string.qh_group_manage_transfer);
        }
        // The layout manager is kept in a field so the letter index can scroll to a position.
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        // Built last because its constructor calls onRefresh, which reads the group id, type and
        // company id back through this view. The extras must already be read by then.
        mPresenter = new GroupMemberPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * Called on the main thread with either the full list or the search results. The first call
     * creates the adapter and sets its click listener once; later calls only swap its data.
     */
    @Override
    public void setAdapter(List<UserInfo> mList) {
        if (mAdapter == null) {
            mAdapter = new GroupMemberAdapter(this, mList);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mList);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        showMsg(R.string.qh_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSelectFriendReceiver);
        super.onDestroy();
    }
}
