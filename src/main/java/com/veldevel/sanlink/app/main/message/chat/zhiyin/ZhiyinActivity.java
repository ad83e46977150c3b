/*
 * Chat screen for one room: it takes the room id and type from its intent, passes loading, paging,
 * sending, resending and FAQ requests to ZhiyinPresenter, and shows what comes back through a
 * NewChatAdapter inside a pull-to-refresh list. The presenter drives the screen through the
 * IZhiyinView methods, where setAdapter replaces the whole list and addAdapter adds a page at
 * either end. Local broadcasts bring in send responses, room updates and file download results.
 * The adapter only exists after the first setAdapter, so most callbacks check it for null.
 */
package com.veldevel.sanlink.app.main.message.chat.zhiyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.util.Log;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.base.BaseAdapter;
import com.veldevel.sanlink.app.dialog.CustomDialogFragment;
import com.veldevel.sanlink.app.main.MainActivity;
import com.veldevel.sanlink.app.main.message.chat.NewChatAdapter;
import com.veldevel.sanlink.entity.ZhiyinResult;
import com.veldevel.sanlink.entity.chat.BaseChat;
import com.veldevel.sanlink.manager.view.ChatMoreManager;

import java.util.List;

/**
 * 描述：智音机器人界面
 */
public class ZhiyinActivity extends BaseActivity implements View.OnClickListener, IZhiyinView {
	private static final String TAG = "ZhiyinActivity";
	private int mRoomId;//会话Id
	private int mRoomType;//会话类型
	private PullRefreshLayout mRefreshLayout;//刷新布局
	private XRecyclerView mRecyclerView;//消息窗口
	private LinearLayout mContentLayout;//输入框布局
	private ClearEditText mContentEt;//输入框
	private ImageView mSendIv;//发送按钮
	private TextView mFAQTv;//弹出意见库问题
	private LinearLayoutManager mManager;
	private ZhiyinPresenter mPresenter;
	private ChatMoreManager<BaseChat> mChatMoreManager;//更多操作窗
	private NewChatAdapter mAdapter;//消息适配器
	private boolean mKeyboardShown = false;

	/**
	 * 打开活动，默认进入智音
	 *
	 * @param context  上下文
	 * @param roomId   会话Id
	 * @param roomType 会话类型
	 */
	public static void startActivity(Context context, int roomId, int roomType) {
		context.startActivity(getNewIntent(context, roomId, roomType));
	}

	/**
	 * 打开活动，默认进入智音
	 *
	 * @param context  上下文
	 * @param roomId   会话Id
	 * @param roomType 会话类型
	 * @param date     跳转的时间
	 */
	public static void startActivity(Context context, int roomId, int roomType, long date) {
		// initData reads this extra with -1 as its default, so without it the presenter gets -1.
		Intent intent = getNewIntent(context, roomId, roomType);
		intent.putExtra("date", date);
		context.startActivity(intent);
	}

	/**
	 * 获得活动启动的Intent
	 *
	 * @param context  上下文
	 * @param roomId   会话Id
	 * @param roomType 会话类型
	 */
	public static Intent getNewIntent(Context context, int roomId, int roomType) {
		Intent intent = new Intent(context, ZhiyinActivity.class);
		intent.putExtra("room_id", roomId);
		intent.putExtra("room_type", roomType);
		return intent;
	}

	/**
	 * The presenter is closed before the room fields are replaced, then the new room loads with
	 * -1, the same value initData uses when no date extra was sent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPresenter.close();
		mRoomId = intent.getIntExtra("room_id", 0);
		mRoomType = intent.getIntExtra("room_type", 0);
		mPresenter.initData(-1L);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zhiyin);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.chat_refresh_layout);
		mRecyclerView = (XRecyclerView) findViewById(R.id.chat_refresh_rv);
		mContentLayout = (LinearLayout) findViewById(R.id.chat_content_layout);
		mContentEt = (ClearEditText) findViewById(R.id.chat_content_et);
		mSendIv = (ImageView) findViewById(R.id.chat_send_iv);
		mFAQTv = (TextView) findViewById(R.id.chat_faq_tv);
	}

	@Override
	protected void initListener() {
		// Uses the views found in initView, so that must have run first.
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		mRefreshLayout.setOnLoadListener(mLoadListener);
		// Watching global layout of the root view is how the keyboard opening is detected; see
		// isKeyboardShown.
		mBaseView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		mContentEt.addTextChangedListener(mTextWatcher);
		mSendIv.setOnClickListener(this);
		mFAQTv.setOnClickListener(this);
	}

	@Override
	protected void saveData(Bundle outState) {

	}

	@Override
	protected void initReceiver() {
		// The three actions match the branches in mChatReceiver; LocalBroadcastManager delivers
		// only broadcasts sent inside this process.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qhcloud.qlink.send.message.response");
		intentFilter.addAction("com.qhcloud.qlink.chat.update");
		intentFilter.addAction("com.qhcloud.qlink.file.download.response");
		LocalBroadcastManager.getInstance(this).registerReceiver(mChatReceiver, intentFilter);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setTitleText(R.string.qh_zhiyin);
		Intent intent = getIntent();
		mRoomId = intent.getIntExtra("room_id", 0);
		mRoomType = intent.getIntExtra("room_type", 0);
		long date = intent.getLongExtra("date", -1L);
		mRecyclerView.setLoad(true);
		mManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mManager);
		// mChatMoreManager is only created here, which is why dispatchTouchEvent checks it for
		// null.
		mChatMoreManager = new ChatMoreManager<>(this);
		mChatMoreManager.setOnMoreLongClickListener(mMoreLongClickListener);
		mPresenter = new ZhiyinPresenter(this, this);
		mPresenter.initData(date);
	}

	private boolean isKeyboardShown(View view) {
		// the keyboard counts as shown when more than 100dp of the window is covered
		Rect r = new Rect();
		// r.bottom shrinks by the keyboard height; with density 3 the limit is 300 px, so a view
		// bottom of 1920 and a visible bottom of 1100 give 820 > 300 and count as shown.
		view.getWindowVisibleDisplayFrame(r);
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		return view.getBottom() - r.bottom > 100 * metrics.density;
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			boolean isShown = isKeyboardShown(mBaseView.getRootView());
			// Only the change from hidden to shown scrolls to the last message; global layout
			// fires often, and mKeyboardShown keeps the last state so later layouts with the
			// keyboard open don't scroll again.
			if (isShown && !mKeyboardShown && mAdapter != null) {
				mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
			}
			mKeyboardShown = isShown;
		}
	};
	private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPresenter.onRefresh();
		}
	};
	private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
		@Override
		public void onLoad() {
			mPresenter.onLoad();
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The selected state of the send icon marks that there is text to send.
			mSendIv.setSelected(!TextUtils.isEmpty(mContentEt.getText().toString()));
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * 更多操作弹出窗口长按回调
	 */
	private ChatMoreManager.OnMoreLongClickListener<BaseChat> mMoreLongClickListener = new ChatMoreManager.OnMoreLongClickListener<BaseChat>() {
		@Override
		public void onDelete(long type, int position, BaseChat baseChat) {
			// A non-positive type, a missing chat or a missing adapter all report failure;
			// otherwise the chat is removed from the adapter's own list in place.
			if (type <= 0 || baseChat == null || mAdapter == null) {
				onFailed(R.string.qh_failed);
			} else {
				List<BaseChat> list = mAdapter.getList();
				if (list != null) {
					list.remove(baseChat);
					mAdapter.notifyItemRemoved(position);
					// Rebinds the row that moved into the removed slot, if one exists: removing
					// position 3 of 5 rebinds the new position 3, while removing position 4 of 5
					// leaves 4 rows and skips it.
					if (mAdapter.getItemCount() > position) {
						mAdapter.notifyItemRangeChanged(position, 1);
					}
				}
			}
		}
	};
	/**
	 * 适配器长按回调事件
	 */
	private BaseAdapter.OnLongItemClickListener<BaseChat> mLongItemListener = new BaseAdapter.OnLongItemClickListener<BaseChat>() {
		@Override
		public boolean onLongItemClick(View view, int position, BaseChat data) {
			// Value 4 is set for every message, 1 for types 0 and 99, and 2 only when the state is
			// 2 or 4 and the type is in the list below; e.g. type 0 in state 2 gives 7, type 5 in
			// state 4 gives 4.
			int flag = 4;
			int type = data.getType();
			if (type == 0 || type == 99) {
				flag |= 1;
			}
			if (data.getState() == 4 || data.getState() == 2) {
				switch (type) {
					case 0:
					case 2:
					case 3:
					case 6:
					case 20:
					case 21:
					case 23:
					case 99:
						flag |= 2;
						break;
					default:
						break;
				}
			}
			mChatMoreManager.showPop(mBaseView, position, data, flag);
			return true;
		}
	};
	/**
	 * 适配器状态栏点击回调事件
	 */
	private NewChatAdapter.OnStateClickListener mStateListener = new NewChatAdapter.OnStateClickListener() {
		@Override
		public void onState(View view, final BaseChat baseChat) {
			// state 3: sending failed, offer to resend
			if (baseChat.getState() == 3) {
				// Confirming hands the same chat object to the presenter to resend it; cancelling
				// does nothing.
				CustomDialogFragment.Builder(getString(R.string.qh_retry_message_), new CustomDialogFragment.DialogListener() {
					@Override
					public void onConfirm(View view) {
						mPresenter.resend(baseChat);
					}

					@Override
					public void onCancel(View view) {

					}
				}).showDialog(getSupportFragmentManager());
			}
		}
	};

	/**
	 * 适配器点击回调
	 */
	private NewChatAdapter.OnZhiyinItemClickListener mZhiyinListener =new NewChatAdapter.OnZhiyinItemClickListener() {
		@Override
		public void onItemClick(View view, ZhiyinResult zhiyinResult) {
			mPresenter.showZhiyinItem(zhiyinResult);
		}
	};
	/**
	 * 广播
	 */
	private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.qhcloud.qlink.send.message.response".equals(action)) {
				// A send response carries the chat as a parcelable and is passed straight to the
				// presenter.
				BaseChat baseChat = intent.getParcelableExtra("base_chat");
				mPresenter.recvMessage(baseChat);
			} else if ("com.qhcloud.qlink.chat.update".equals(action)) {
				int roomId = intent.getIntExtra("room_id", 0);
				int roomType = intent.getIntExtra("room_type", 0);
				// Updates for any other room are ignored; a match reloads with -1, like
				// onNewIntent.
				if (roomId == mRoomId && roomType == mRoomType) {
					mPresenter.initData(-1L);
				}
			} else if ("com.qhcloud.qlink.file.download.response".equals(action)) {
				int result = intent.getIntExtra("result", -1);
				int fileType = intent.getIntExtra("file_type", -1);
				Log.i(TAG, "mChatReceiver,result=" + result + ",fileType=" + fileType);
				// Missing extras default to -1, so only an explicit file type 2 with result 0
				// redraws the list.
				if (fileType == 2) {
					if (result == 0 && mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the more-window manager before normal dispatch, and the result of
		// super is returned unchanged.
		if (mChatMoreManager != null) {
			mChatMoreManager.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_send_iv://发送
				mPresenter.sendText();
				break;
			case R.id.chat_faq_tv://意见库
				mPresenter.faq();
				break;
		}
	}

	@Override
	public int getRoomId() {
		return mRoomId;
	}

	@Override
	public int getRoomType() {
		return mRoomType;
	}

	@Override
	public String getContent() {
		return mContentEt.getText().toString();
	}

	@Override
	public void setContent(String content) {
		mContentEt.setText(content);
	}

	@Override
	public List<BaseChat> getList() {
		// null until the first setAdapter creates the adapter.
		return mAdapter != null ? mAdapter.getList() : null;
	}

	@Override
	public NewChatAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(List<BaseChat> list, boolean isSend) {
		mRefreshLayout.stopRefreshAndLoad();
		// The first call builds the adapter and attaches the long-press, state and Zhiyin item
		// listeners; later calls only swap its list.
		if (mAdapter == null) {
			mAdapter = new NewChatAdapter(this, list, mRoomType);
			mAdapter.setOnLongItemClickListener(mLongItemListener);
			mAdapter.setOnStateClickListener(mStateListener);
			mAdapter.setOnZhiyinItemClickListener(mZhiyinListener);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(list);
		}
		Log.i(TAG,"move="+isSend+",can="+!mRecyclerView.canScrollVertically(1));
		// Scrolls to the last message after a send, or when canScrollVertically(1) is false,
		// meaning the list can't move further down because its end is in view.
		if (isSend || !mRecyclerView.canScrollVertically(1)) {
			mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
		}
	}

	@Override
	public void addAdapter(List<BaseChat> list, boolean isRefresh) {
		// The indicators are stopped before the early return below, so an empty page still ends
		// the pull.
		mRefreshLayout.stopRefreshAndLoad();
		// With no adapter or list the page is shown as a whole new list, without a forced scroll.
		if (mAdapter == null || mAdapter.getList() == null) {
			setAdapter(list, false);
		} else {
			if (list == null || list.isEmpty()) {
				return;
			}
			List<BaseChat> mainList = mAdapter.getList();
			if (isRefresh) {
				mainList.addAll(0, list);
			} else {
				mainList.addAll(list);
			}
			mAdapter.notifyDataSetChanged();
			if (isRefresh) {
				// Keeps the first previously shown message at the top: with 20 loaded and 10
				// prepended, that message moves to index 10, which scrollToPositionWithOffset(10,
				// 0) puts at the top.
				mManager.scrollToPositionWithOffset(list.size(), 0);
			}
		}
	}

	@Override
	public void notifyData() {
		// Does nothing before the adapter exists; otherwise every row rebinds and the list scrolls
		// smoothly toward the end.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mRecyclerView.smoothScrollToPosition(mAdapter.getCount());
		}
	}

	@Override
	public void notifyDataByPosition(int position) {
		if (mAdapter != null) {
			mAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onSuccess() {
		// Both results also stop the pull indicators before the base class handles them.
		mRefreshLayout.stopRefreshAndLoad();
		super.onSuccess();
	}

	@Override
	public void onFailed(String failed) {
		mRefreshLayout.stopRefreshAndLoad();
		super.onFailed(failed);
	}

	@Override
	public void onBack(View view) {
		MainActivity.startActivity(this);
	}

	/**
	 * Both title-bar back and the system back key start MainActivity; super.onBackPressed isn't
	 * called, so this method does not finish the activity itself.
	 */
	@Override
	public void onBackPressed() {
		MainActivity.startActivity(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Closes the presenter, dismisses any open more window and unregisters the receiver added
		// in initReceiver.
		mPresenter.close();
		mChatMoreManager.dismissPop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mChatReceiver);
		super.onDestroy();
	}
}
