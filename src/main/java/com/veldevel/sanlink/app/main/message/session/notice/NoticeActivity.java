/*
 * Shows notices in a pull-to-refresh list and hands user actions to NoticePresenter, which answers
 * through setAdapter, notifyDataByPosition and notifyData. initData builds the two popup managers
 * and the presenter, then posts a refresh whose listener calls mPresenter.onRefresh. A tap on a
 * row's button leads to a join-company agreement or a friend request, with an optional permission
 * popup first. Results come back as local broadcasts and are passed to the presenter with their
 * seq. onDestroy closes the presenter and unregisters the receiver.
 */
package com.veldevel.sanlink.app.main.message.session.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.Notice;
import com.veldevel.sanlink.manager.BroadcastManager;
import com.veldevel.sanlink.manager.RecyclerViewDivider;
import com.veldevel.sanlink.manager.view.ChatMoreManager;
import com.veldevel.sanlink.manager.view.NoticePermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 *
 */

public class NoticeActivity extends BaseActivity implements View.OnClickListener, INoticeView {

	private static final String TAG = "SessionFragment";

	private PullRefreshLayout mRefreshLayout;
	private XRecyclerView mRecyclerView;
	private NoticeAdapter mAdapter;

	/**
	 * Returns true only when there is a notice, so the press is consumed. The ChatMoreManager
	 * popup it opens reports a delete to mMoreLongClickListener.
	 */
	private NoticeAdapter.OnLongItemClickListener<Notice> mLongItemClickListener = new NoticeAdapter.OnLongItemClickListener<Notice>() {

		@Override
		public boolean onLongItemClick(View view, int position, Notice notice) {
			if (notice != null) {
				mChatMoreManager.showPop(mBaseView, view, position, notice);
				return true;
			}

			return false;
		}
	};
	private ChatMoreManager.OnMoreLongClickListener<Notice> mMoreLongClickListener = new ChatMoreManager.OnMoreLongClickListener<Notice>() {

		@Override
		public void onDelete(long id, int position, Notice notice) {
			// A positive id with a notice and an adapter counts as a deleted row. The update
			// action it then sends is the same one mNoticeReceiver answers with a refresh.
			if (id > 0 && notice != null && mAdapter != null) {
				List<Notice> list = mAdapter.getList();
				if (list != null) {
					mAdapter.notifyItemRemoved(position);
					list.remove(notice);

					BroadcastManager.sendAction(NoticeActivity.this, "com.qhcloud.qlink.notice.update");
				}
			} else {
				// A zero or negative id, a null notice or no adapter yet all end here.
				onFailed(R.string.qh_failed);
			}
		}
	};
	private NoticePresenter mPresenter;
	private ChatMoreManager<Notice> mChatMoreManager;

	private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The presenter later calls setAdapter, which stops the refresh animation.
			mPresenter.onRefresh();
		}
	};

	private NoticeAdapter.OnItemClickListener<Notice> mItemClickListener = new NoticeAdapter.OnItemClickListener<Notice>() {

		@Override
		public void onItemClick(View view, int position, Notice notice) {
            // Type 3 goes straight to agreeJoinCompany. Other types with a nonzero device id need
            // a permission choice, so the notice waits in mNotice until mPermissionListener sends
            // the request. Without a device id the request goes out at once with permission 0.
            if (notice.getType() == 3) {
                mPresenter.agreeJoinCompany(notice);
            } else {
				if (notice.getDevId() != 0) {
					mNotice = notice;
					mNoticePermissionManager.showPop(mBaseView);
				} else {
					mPresenter.beFriendRequest(notice, 0);
				}
			}
		}
	};

	private NoticePermissionManager mNoticePermissionManager;
	private View.OnClickListener mPermissionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed before the switch so that cancel also closes the popup. Cancel returns
			// without a request, the other three buttons map to 2, 3 and 4, and an unlisted id
			// would send 0.
			mNoticePermissionManager.dismissPop();

			int permission = 0;
			switch (v.getId()) {
			case R.id.pop_notice_permission_cancel_tv:
				return;
			case R.id.pop_notice_permission_family_tv:
				permission = 2;
				break;
			case R.id.pop_notice_permission_friend_tv:
				permission = 3;
				break;
			case R.id.pop_notice_permission_other_tv:
				permission = 4;
				break;
			}
			mPresenter.beFriendRequest(mNotice, permission);
		}
	};
	/**
	 * Set only by the item click path that opens the permission popup, and read when a permission
	 * button is pressed.
	 */
	private Notice mNotice;
	private BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The numeric actions carry a JniResponse under "response". The 7 and 129 branches
			// skip a null response, while the 173 branch passes it on as is.
			JniResponse response = intent.getParcelableExtra("response");

			if ("com.qhcloud.qlink.notice.update".equals(action)) {
				mRefreshLayout.postRefresh(false);
			} else if (String.valueOf(7).equals(action) && (response != null)) {
				mPresenter.beFriendResponse(response.getResult(), response.getSeq());
			} else if (String.valueOf(129).equals(action) && (response != null)) {
                mPresenter.agreeJoinCompany(response.getResult(), response.getSeq());
            } else if (action.equals("com.qhcloud.qlink.get.user.info.response")) {
				// Missing extras default to result -1 and seq 0.
				int result = intent.getIntExtra("result", -1);
				long seq = intent.getLongExtra("seq", 0);
				ArrayList userInfos = intent.getParcelableArrayListExtra("list");
				mPresenter.handUserInfo(result, seq, userInfos);
			} else if (action.equals(String.valueOf(173))) {
				mPresenter.setPermissionResponse(response);
			}
		}
	};

	/**
	 * @param context 上下文只有activity是ok的，否则报错
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, NoticeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_notice);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.notice_refresh_layout);
		mRecyclerView = (XRecyclerView) findViewById(R.id.notice_refresh_rv);
	}

	@Override
	protected void saveData(Bundle outState) {
	}

	@Override
	protected void initListener() {
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		// Tapping the tip layout shown for an empty list posts a new refresh through onClick.
		mTipLayout.setOnClickListener(this);
	}

	@Override
	protected void initReceiver() {
		// Every action the receiver branches on must be added here. LocalBroadcastManager delivers
		// only broadcasts sent inside this process.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qhcloud.qlink.notice.update");
		intentFilter.addAction("com.qhcloud.qlink.get.user.info.response");
		intentFilter.addAction(String.valueOf(7));
        intentFilter.addAction(String.valueOf(129));
		intentFilter.addAction(String.valueOf(173));
		LocalBroadcastManager.getInstance(this).registerReceiver(mNoticeReceiver, intentFilter);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.qh_new_friend);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
		mRecyclerView.setLayoutManager(layoutManager);

		mNoticePermissionManager = new NoticePermissionManager(this);
		mNoticePermissionManager.setOnClickListener(mPermissionListener);

		mChatMoreManager = new ChatMoreManager<>(this);
		mChatMoreManager.setOnMoreLongClickListener(mMoreLongClickListener);

		// The tip stays visible until the first setAdapter call decides between the list and the
		// tip.
		if (mTipLayout != null) {
			mTipLayout.setVisibility(View.VISIBLE);
		}

		// Created before the refresh is posted, since mRefreshListener calls into it.
		mPresenter = new NoticePresenter(this, this);
		mRefreshLayout.postRefresh(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tip_layout:
			mRefreshLayout.postRefresh(false);
			break;
		}
	}

	@Override
	public void setAdapter(List<Notice> list) {
		mRefreshLayout.stopRefreshAndLoad();
		if (mAdapter == null) {
			mAdapter = new NoticeAdapter(this, list);
			mAdapter.setOnItemClickListener(mItemClickListener);
			mAdapter.setOnLongItemClickListener(mLongItemClickListener);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}

		if (list == null || list.isEmpty()) {
			mRefreshLayout.setVisibility(View.GONE);
			mTipLayout.setVisibility(View.VISIBLE);
			Log.e(getClass().getSimpleName(), "list is empty");
		} else {
			mRefreshLayout.setVisibility(View.VISIBLE);
			mTipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// Stops the refresh animation whether the presenter reports success or failure.
		mRefreshLayout.stopRefreshAndLoad();
	}

	@Override
	public void onFailed(String error) {
		super.onFailed(error);
		mRefreshLayout.stopRefreshAndLoad();
	}

	@Override
	public void notifyDataByPosition(int position) {
		// Before the first setAdapter there is no adapter, so row updates are ignored.
		if (mAdapter != null) {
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
		// The presenter is closed and the receiver removed before super runs, so no broadcast
		// reaches a finished screen.
		mPresenter.close();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoticeReceiver);
		super.onDestroy();
	}
}
