/*
 * Hosts a friend picker whose mode comes from an integer type extra: creating a group, adding or
 * removing group members, or forwarding a message. The static starters put a group id, type,
 * parcelable message or default user into the intent, and initData reads them back into fields
 * that the view interface getters expose to the presenter built from this view. The presenter
 * supplies rows through setAdapter, and the adapter reports selection counts back to update the
 * confirm label. Confirm hands the selected users to the presenter, local broadcasts carrying
 * JniResponse payloads go to presenter callbacks, and onDestroy closes the presenter and
 * unregisters the receiver.
 */
package com.veldevel.sanlink.app.main.message.friend.select;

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
import android.widget.TextView;

import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.IndexView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.List;
import java.util.Locale;

/**
 * 选择好友的界面
 */
public class SelectFriendActivity extends BaseActivity implements View.OnClickListener, ISelectFriendView {

    private static final String TAG = "SelectFriendActivity";

    private TextView mConfirmTv;
    private ClearEditText mSearchEt;
    private RecyclerView mRecyclerView;
    private IndexView mIndexView;

    /* 创建群 */
    public static final int TYPE_CREATE = 1;
    /* 添加群员 */
    public static final int TYPE_ADD = 2;
    /* 删除群组群员 */
    public static final int TYPE_REMOVE = 3;
    /* 转发 */
    public static final int TYPE_RELAY = 4;
    /* 创建失败 */
    public static final int TYPE_CREATE_FAILED = 5;
    /* *****参数************************************************ */
    /* 群编号 */
    private int mGroupId;
    /* 类型 */
    private int mType;
    /* 转发的消息 */
    private BaseChat mBaseChat;
    /*创建群 默认选中人*/
    private UserInfo mDefaultUserInfo;
    /* 控制器 */
    private SelectFriendPresenter mPresenter;
    /* 适配器 */
    private SelectFriendAdapter mAdapter;
    /* 滑动控制 */
    private LinearLayoutManager mManager;


    /**
     * 跳转到邀请朋友
     *
     * @param context Context
     * @param groupId 群编号
     * @param type    类型
     */
    public static void startActivity(Context context, int groupId, int type) {
        // The group_id and type keys must match the ones read in initData; a missing group_id
        // reads back as 0 there.
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 跳转到邀请朋友
     *
     * @param context  Context
     * @param baseChat 转发的消息
     */
    public static void startActivityByRelay(Context context, BaseChat baseChat) {
        // No group id is put here, so relay mode falls back to 0 for group_id in initData.
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("base_chat", baseChat);
        intent.putExtra("type", TYPE_RELAY);
        context.startActivity(intent);
    }

    /**
     * 跳转到邀请朋友,选择默认用户
     *
     * @param context  Context
     * @param type     类型
     * @param userInfo 默认选中的用户
     */
    public static void startActivity(Context context, int type, UserInfo userInfo) {
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("type", type);
        // When userInfo is null the extra is left out, getParcelableExtra later yields null, and
        // getDefaultUserInfo returns null.
        if (userInfo != null) {
            intent.putExtra("default_user", userInfo);
        }
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_friend);
        mConfirmTv = (TextView) findViewById(R.id.select_friend_confirm_tv);
        mSearchEt = (ClearEditText) findViewById(R.id.select_friend_search_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.select_friend_rv);
        mIndexView = (IndexView) findViewById(R.id.select_friend_letter_iv);
    }


    @Override
    protected void initListener() {
        mConfirmTv.setOnClickListener(this);
        mSearchEt.addTextChangedListener(mTextWatcher);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The actions are the string forms of numeric codes, so onReceive compares against
        // String.valueOf of the same numbers; both places must stay in step.
        intentFilter.addAction(String.valueOf(62));
        intentFilter.addAction(String.valueOf(73));
        intentFilter.addAction(String.valueOf(76));
        intentFilter.addAction("com.qhcloud.qlink.get.group.info.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSelectFriendReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mGroupId = intent.getIntExtra("group_id", 0);
        // A missing type defaults to TYPE_CREATE, so an intent without it opens the create-group
        // flow.
        mType = intent.getIntExtra("type", TYPE_CREATE);
        mBaseChat = intent.getParcelableExtra("base_chat");
        mDefaultUserInfo = intent.getParcelableExtra("default_user");
        // Only removal mode uses the members title; every other type, relay included, shows the
        // friends title.
        if (mType == TYPE_REMOVE) {
            setTitleText(getString(R.string.select_members));
        } else {
            setTitleText(getString(R.string.select_friends));
        }
        //控制器
        mManager = new LinearLayoutManager(SelectFriendActivity.this);
        //滑动布局
        mRecyclerView.setLayoutManager(mManager);
        //分割线
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(SelectFriendActivity.this, LinearLayoutManager.VERTICAL));
        // The presenter is created last and is given this view, whose getters expose the intent
        // fields stored above.
        mPresenter = new SelectFriendPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.select_friend_confirm_tv) {
            // The adapter exists only after the first setAdapter call, so a tap before the list
            // arrives does nothing and shows no dialog.
            if (mAdapter == null) {
                return;
            }
            //显示对话框
            showDialog();
            //当前列表中所有选中的用户
            List<UserInfo> selectList = mAdapter.getSelectList(mPresenter.getAllList());
            mPresenter.confirm(selectList);
        }
    }

    @Override
    public void setConfirm(int num) {
        // For example, num 3 shows the confirm text followed by "(3)"; zero or a negative count
        // shows the bare label.
        if (num > 0) {
            mConfirmTv.setText(String.format(Locale.getDefault(),
                    "%s(%d)", getString(R.string.qh_confirm), num));
        } else {
            mConfirmTv.setText(R.string.qh_confirm);
        }
    }


    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public BaseChat getBaseChat() {
        return mBaseChat;
    }

    @Override
    public UserInfo getDefaultUserInfo() {
        return mDefaultUserInfo;
    }

    @Override
    public void setAdapter(List<UserInfo> list, List<UserInfo> deleteList) {
        // Only the first call builds the adapter with the default list; later calls just swap rows
        // through setList, so their deleteList is ignored and the adapter keeps its selection
        // sets.
        if (mAdapter == null) {
            mAdapter = new SelectFriendAdapter(this, list, deleteList, mType);
            mAdapter.setOnSelectItemListener(mSelectItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void onSuccess() {
        // A successful operation closes the picker.
        super.onSuccess();
        finish();
    }

    @Override
    public void onFailed(String rCode) {
        super.onFailed(rCode);
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // The null check covers teardown before initData has created the presenter.
            mPresenter.close();
        }
        //反注册广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSelectFriendReceiver);
        super.onDestroy();
    }

    /**
     * 输入监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field text rather than the changed range, so every edit runs a fresh
            // search.
            mPresenter.searchFriend(mSearchEt.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Item 选择事件
     */
    private SelectFriendAdapter.OnSelectItemListener mSelectItemListener = new SelectFriendAdapter.OnSelectItemListener() {
        @Override
        public void onSuccess(View v, int selectNum) {
            setConfirm(selectNum);
        }

        @Override
        public void onError(View v, int selectNum) {
            // The adapter raises this when relay mode reaches its selection cap; the count
            // argument is not used here.
            onFailed(R.string.qh_choose_too_many_friends);
        }
    };

    /**
     * 字母
     */
    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter == null || mManager == null) {
                return;
            }
            // Returns -1 when no row has that letter, which the next check skips; an empty letter
            // yields 0 and scrolls to the top.
            int position = mAdapter.StringToPosition(letter);
            if (position < 0) {
                return;
            }
            // Offset 0 puts the matching row at the top of the list instead of only bringing it
            // into view.
            mManager.scrollToPositionWithOffset(position, 0);
        }
    };

    /**
     * 广播接收
     */
    private BroadcastReceiver mSelectFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // The three numeric actions act only when a JniResponse extra is present; the
            // group-info branch below ignores it and reads plain result and seq extras instead.
            if (String.valueOf(62).equals(action) && response != null) {
                //创建群
                mPresenter.createGroupResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(73).equals(action) && response != null) {
                //添加群员
                mPresenter.addMemberToGroupResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(76).equals(action) && response != null) {
                //删除群员
                mPresenter.delMemberToGroupResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.qhcloud.qlink.get.group.info.response".equals(action)) {
                //获取群组信息
                dismissDialog();
                // Missing extras fall back to result -1 and seq 0 before they are passed to the
                // presenter.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.jumpChatActivity(result, seq);
            }
        }
    };
}
