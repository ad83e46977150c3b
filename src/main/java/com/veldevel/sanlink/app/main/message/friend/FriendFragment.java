/*
 * Hosts the contact list screen: a pull-to-refresh RecyclerView fed by FriendAdapter, an IndexView
 * letter bar, and a FriendPresenter that loads and deletes friends and reports back through the
 * IFriendView callbacks. Views are looked up in initView, listeners are wired in initListener, a
 * local broadcast receiver is registered in initReceiver, and the layout manager, popup manager
 * and presenter are built in initData. Data arrives through setAdapter, which creates the adapter
 * on its first call and replaces its list afterwards. Broadcasts turn server events into refreshes
 * or presenter response calls, and onDestroy closes the presenter and unregisters the receiver.
 */
package com.veldevel.sanlink.app.main.message.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.base.BaseFragment;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.message.company.member.TeamManagerActivity;
import com.veldevel.sanlink.app.main.message.friend.detail.FriendDetailActivity;
import com.veldevel.sanlink.entity.Constant;
import com.veldevel.sanlink.entity.DBCompanyInfo;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.manager.view.ChatMoreManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.List;
import java.util.Locale;

public class FriendFragment extends BaseFragment implements IFriendView {
    private static final String TAG = "FriendFragment";

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private IndexView mIndexView;
    private RelativeLayout header;

    private FriendAdapter mAdapter;
    private LinearLayoutManager mManager;

    private FriendPresenter mPresenter;

    /**
     * Popup shown on a long press of a friend; its delete action reports back through
     * mMoreLongClickListener.
     */
    private ChatMoreManager<UserInfo> mChatMoreManager;

    //刷新监听
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // No null check; this relies on the presenter having been created in initData before a
            // refresh fires.
            mPresenter.onRefresh();
        }
    };

    //点击事件监听
    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View v, int position, Object object) {
            // Users open the detail screen and companies open the team manager, each recording a
            // statistic with its own code.
            if (object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                FriendDetailActivity.startActivity(getActivity(), userInfo);
                DataStatisticsUtil.writeFunctionToDB(4, 1029, getContext());
            }else if (object instanceof DBCompanyInfo){
                DBCompanyInfo companyInfo = (DBCompanyInfo) object;
                TeamManagerActivity.startActivity(getContext(), companyInfo.getCompanyId(), companyInfo.getName());
                DataStatisticsUtil.writeFunctionToDB(4, 1028, getContext());
            }

        }
    };

    //长按监听
    private BaseAdapter.OnLongItemClickListener<Object> mItemLongClickListener = new BaseAdapter.OnLongItemClickListener<Object>() {
        @Override
        public boolean onLongItemClick(View v, int position, Object object) {
            if (object instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) object;
                // The popup is offered only for users whose uid differs from Constant.UID and
                // whose letter is not the fixed escaped string; returning true consumes the press,
                // otherwise false lets it through.
                if (userInfo != null && userInfo.getUid() != Constant.UID && !"\u5171\u4eab\u673a\u5668\u4eba".equals(userInfo.getLetter())) {
                    mChatMoreManager.showPop(mBaseView, v, position, userInfo);
                    return true;
                }
            }
            return false;
        }
    };

    //IndexView监听
    private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterTouch(String letter) {
            if (mAdapter == null || mManager == null) {
                return;
            }
            // The result is already an adapter position that includes the fixed rows; -1 leaves
            // the list where it is, and an offset of 0 puts the row at the top.
            int position = mAdapter.StringToPosition(letter);
            if (position < 0) {
                return;
            }
            mManager.scrollToPositionWithOffset(position, 0);
        }
    };

    //更多监听
    private ChatMoreManager.OnMoreLongClickListener<UserInfo> mMoreLongClickListener = new ChatMoreManager.OnMoreLongClickListener<UserInfo>() {
        @Override
        public void onDelete(long msgId, int position, final UserInfo userInfo) {
            if (userInfo == null) {
                return;
            }
            String nickname = userInfo.getNickname();
            String remark = userInfo.getRemark();
            // The dialog names the friend by remark when one is set, otherwise by nickname,
            // matching the list label.
            nickname = !TextUtils.isEmpty(remark) ? remark : nickname;
            CustomDialogFragment.Builder(String.format(Locale.getDefault(), getString(R.string.qh_delete_friend_tip1), nickname), new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm(View v) {
                    // Without a network connection, confirming only shows a toast; otherwise a
                    // progress dialog is shown and the delete request goes to the presenter, whose
                    // result comes back through mFriendReceiver.
                    if (!NetworkUtil.isConnected(getActivity())) {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.network_error), 0);
                        return;
                    }
                    showDialog();
                    mPresenter.deleteFriend(userInfo);
                }

                @Override
                public void onCancel(View v) {

                }
            }).showDialog(getChildFragmentManager());
        }
    };

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide requests are paused while the list moves and resumed once it is idle, so
            // images are not fetched mid-scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(getContext()).resumeRequests();
            } else {
                Glide.with(getContext()).pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive before initData has created the presenter.
            if (mPresenter == null) {
                return;
            }
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Update and relogin actions start a refresh through the refresh layout's postRefresh;
            // the friend and user-info responses forward result and seq to the presenter, each
            // defaulting to -1 when the extra is missing.
            if ("com.qhcloud.qlink.friend.update".equals(action) || "com.veldevel.relogin_update".equals(action)) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.postRefresh(false);
                }
            } else if ("com.qhcloud.qlink.get.friend.response".equals(action) || "com.qhcloud.qlink.get.user.info.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                if (mPresenter != null) {
                    mPresenter.getFriendsResponse(result, seq);
                }
            } else if ((String.valueOf(9)).equals(action) && response != null) {//删除好友
                mPresenter.deleteFriendResponse(response.getResult(),response.getSeq());
            } else if ("com.qhcloud.dabao.get.company".equals(action)){
                mPresenter.refreshData();
            }
        }
    };

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_friend, container, false);
        mRefreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.friend_refresh_layout);
        mRecyclerView = (XRecyclerView) contentView.findViewById(R.id.friend_refresh_rv);
        mIndexView = (IndexView) contentView.findViewById(R.id.friend_letter_v);
        header =  (RelativeLayout) contentView.findViewById(R.id.header_layout);
        header.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mIndexView.setOnLetterTouchChangeListener(mLetterListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qhcloud.qlink.get.user.info.response");
        filter.addAction("com.qhcloud.qlink.get.friend.response");
        filter.addAction("com.qhcloud.qlink.friend.update");
        filter.addAction("com.veldevel.relogin_update");
        // The action string "9" must match the check in the receiver's delete branch.
        filter.addAction(String.valueOf(9));
        filter.addAction("com.qhcloud.dabao.get.company");
        // Registered with LocalBroadcastManager, so only in-process local broadcasts arrive; the
        // matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFriendReceiver, filter);

    }

    @Override
    protected void initData() {
        mManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL));
        // A second scroll listener: when scrolling settles it sets the adapter's isIdle flag and
        // rebinds every row so that avatar loading runs with the flag true.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.isIdle = true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mChatMoreManager = new ChatMoreManager<>(getActivity());
        mChatMoreManager.setOnMoreLongClickListener(mMoreLongClickListener);
        // The presenter receives this fragment as its view and calls back into setAdapter and the
        // notify methods.
        mPresenter = new FriendPresenter(getContext(), this);
        setTitleText(R.string.qh_contacts);
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Stops the refresh indicator on every data delivery. The adapter is built once, with this
        // fragment and both item listeners; later calls only swap its list through setList.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new FriendAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mAdapter.setOnLongItemClickListener(mItemLongClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void onFailed(String msg) {
        super.onFailed(msg);
        mRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void notifyDataByPosition(int position) {
        if (mAdapter != null) {
            // The position goes straight to the adapter, so callers must pass an adapter position
            // that includes the fixed rows.
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void notifyData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the presenter and unregisters the receiver before the base class finishes
        // destroying the fragment.
        if (mPresenter != null) {
            mPresenter.close();
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFriendReceiver);
        super.onDestroy();
    }
}
