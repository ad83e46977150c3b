/*
 * Screen for picking members from a letter-grouped list with a search box and a letter index.
 * startActivity puts companyId, departId, type and className into the intent. initData reads them,
 * turns on single selection for the robot and member types, and asks SelectPresenter to query. The
 * presenter answers through setAdapter, setConfirm and the loading methods. Local broadcasts pass
 * some responses on to the presenter. The confirm button either opens the presenter's confirm
 * dialog (member type) or gives the adapter's newly chosen members to confirm. onSuccess closes
 * the screen.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.school.classes.select;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.IndexView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.DBMember;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectActivity extends BaseActivity implements View.OnClickListener, ISelectView {
	public static final int TYPE_TEACHER = 1;
	public static final int TYPE_ROBOT = 2;
	public static final int TYPE_MEMBER = 3;
	/**
	 * Static, so it outlives any single instance. It is read only when the adapter is first
	 * created, where its uids become preselected and locked, and it is emptied in onDestroy.
	 */
	public static List<DBMember> members = new ArrayList<>();
	/**
	 * Set in initData for TYPE_ROBOT and TYPE_MEMBER, and copied into the adapter once, when the
	 * adapter is created.
	 */
	private boolean isSingle = false;
	private int mCompanyId;
	private int mDepartId;
	private String mClassName;
	private int mType;
	private int mGroupId;
	private TextView mConfirmTv;
	private ClearEditText mSearchEt;
	private RecyclerView mRecyclerView;
	private IndexView mIndexView;
	private LinearLayout emptyTip;
	private SelectAdapter mAdapter;
	private LinearLayoutManager mManager;
	private SelectPresenter mPresenter;

	/**
	 * The extra keys written here must match the ones initData reads.
	 */
	public static void startActivity(Context context, int companyId, int departId, int type, String className) {
		Intent intent = new Intent(context, SelectActivity.class);
		intent.putExtra("companyId", companyId);
		intent.putExtra("departId", departId);
		intent.putExtra("className", className);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	private BroadcastReceiver mSelectFriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			JniResponse response = intent.getParcelableExtra("response");
			// Actions are numeric codes compared as strings. Three of them go to modifyMember and
			// one goes to switchAdminResponse. The other actions registered in initReceiver reach
			// this receiver but match neither branch, so nothing happens for them.
			if (String.valueOf(129).equals(action) || String.valueOf(155).equals(action) || String.valueOf(131).equals(action)) {
				mPresenter.modifyMember(response);
			} else if (String.valueOf(179).equals(action)) {
				mPresenter.switchAdminResponse(response);
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_select);
		mConfirmTv = (TextView) findViewById(R.id.header_right);
		mSearchEt = (ClearEditText) findViewById(R.id.select_friend_search_et);
		mRecyclerView = (RecyclerView) findViewById(R.id.select_friend_rv);
		mIndexView = (IndexView) findViewById(R.id.select_friend_letter_iv);
		emptyTip = (LinearLayout) findViewById(R.id.tip_layout);
		mConfirmTv.setText(R.string.qh_confirm);
		mConfirmTv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener() {
		mConfirmTv.setOnClickListener(this);
		mSearchEt.addTextChangedListener(mTextWatcher);
		mIndexView.setOnLetterTouchChangeListener(mLetterListener);
	}

	private IndexView.OnLetterTouchChangeListener mLetterListener = new IndexView.OnLetterTouchChangeListener() {
		@Override
		public void onLetterTouch(String letter) {
			// Letter touches that arrive before the first setAdapter call are ignored.
			if (null == mAdapter || null == mManager) {
				return;
			}
			int position = mAdapter.StringToPosition(letter);
			// StringToPosition returns -1 when no row carries the letter; in that case the list
			// does not scroll.
			if (position < 0) {
				return;
			}
			// An offset of 0 puts the first row of that letter's section at the top of the list.
			mManager.scrollToPositionWithOffset(position, 0);
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke starts a new search with the whole current text of the field.
			mPresenter.searchFriend(mSearchEt.getText()
					.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(String.valueOf(129));
		filter.addAction(String.valueOf(73));
		filter.addAction(String.valueOf(76));
		filter.addAction(String.valueOf(155));
		filter.addAction(String.valueOf(179));
		filter.addAction(String.valueOf(131));
		filter.addAction("com.qhcloud.qlink.get.group.info.response");
		// The receiver is registered with LocalBroadcastManager, so onDestroy must unregister it
		// through the same manager.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(mSelectFriendReceiver, filter);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		mCompanyId = getIntent().getIntExtra("companyId", 0);
		mDepartId = getIntent().getIntExtra("departId", 0);
		mClassName = getIntent().getStringExtra("className");
		// If the type extra is missing, it defaults to TYPE_TEACHER, which keeps multiple
		// selection.
		mType = intent.getIntExtra("type", TYPE_TEACHER);
		if (TYPE_ROBOT == mType || TYPE_MEMBER == mType) {
			isSingle = true;
		}
		setTitleText(getString(TYPE_ROBOT == mType ? R.string.choose_device : R.string.select_friends));
		mManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mManager);
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
		// The presenter is created last, after the extras are stored and the RecyclerView has its
		// layout manager, because query results come back through setAdapter and the getters
		// below.
		mPresenter = new SelectPresenter(this, this);
		mPresenter.query();
	}

	@Override
	protected void saveData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_right) {
			// A tap made before the list has loaded does nothing.
			if (null == mAdapter) {
				return;
			}
			if (getType() == TYPE_MEMBER) {
				mPresenter.showConfirmDialog();
				return;
			}
			// getSelectList leaves out preselected members, so only members the user newly chose
			// are confirmed. It can return null.
			List<DBMember> selectList = mAdapter.getSelectList(mAdapter.getList());
			mPresenter.confirm(selectList);
		}
	}

	@Override
	public void onDestroy() {
		// The presenter is null if initData never ran.
		if (mPresenter != null) {
			mPresenter.close();
		}
		if (members != null) {
			members.clear();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mSelectFriendReceiver);
		super.onDestroy();
	}

	@Override
	public BaseChat getBaseChat() {
		// Returns null. The other group and chat members of ISelectView here likewise return null
		// or 0, or do nothing.
		return null;
	}

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public void setGroupId(int groupId) {

	}

	@Override
	public UserInfo getDefaultUserInfo() {
		return null;
	}

	@Override
	public int getCompanyId() {
		return mCompanyId;
	}

	@Override
	public int getDepartId() {
		return mDepartId;
	}

	@Override
	public void setConfirm(int selectCount) {
		// For example, a count of 3 shows the confirm text followed by "(3)", and a count of 0
		// restores the plain text.
		if (selectCount > 0) {
			mConfirmTv.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.qh_confirm), selectCount));
		} else {
			mConfirmTv.setText(R.string.qh_confirm);
		}
	}

	@Override
	public String getClassName() {
		return mClassName;
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public SelectAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(List<DBMember> list, List<DBMember> defaultList) {
		// The first call builds the adapter with members as the locked defaults. Later calls, such
		// as search results, only swap the list, so the defaults and the current selections carry
		// over.
		if (mAdapter == null) {
			mAdapter = new SelectAdapter(this, list, members, getType());
			mAdapter.setOnSelectItemListener(mSelectItemListener);
			mAdapter.setSingle(isSingle);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}
		if (emptyTip != null) {
			// The empty tip is shown whenever the list is empty, for example after a search that
			// matches nothing.
			emptyTip.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void hideLoadding() {
		dismissDialog();
	}

	@Override
	public void showLoadding() {
		showDialog();
	}

	private SelectAdapter.OnSelectItemListener mSelectItemListener = new SelectAdapter.OnSelectItemListener() {
		@Override
		public void onSuccess(View v, int selectCount) {
			setConfirm(selectCount);
		}

		@Override
		public void onError(View v, int selectCount) {
			// The adapter raises onError both when the single-selection rule refuses a tap and
			// when the type-4 limit of 10 is reached; both cases show the same message.
			onFailed(getString(R.string.qh_select_member_only));
		}
	};

	@Override
	public void onSuccess() {
		// finish runs after the base class has handled success.
		super.onSuccess();
		finish();
	}
}
