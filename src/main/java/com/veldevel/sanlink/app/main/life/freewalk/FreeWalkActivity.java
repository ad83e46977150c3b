/*
 * Screen for switching a robot's free-walk mode on or off and for toggling its record option. On
 * start it asks the presenter for the current status, and button taps send switch commands through
 * the presenter. Replies arrive as local broadcasts with action "26" and are passed to the
 * presenter, which posts them back as Handler messages so that doHandler updates the icons on the
 * main thread. The presenter reads and writes the widgets and record_enabled through the
 * IFreeWalkView methods, and both classes share the "freewalk_status" preference.
 */
package com.veldevel.sanlink.app.main.life.freewalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.HashMap;
import java.util.Map;

public class FreeWalkActivity extends BaseActivity implements View.OnClickListener, IFreeWalkView
{
	private final static String TAG = "-->FreeWalkActivity";

	private Context mContext;

	private TextView titleName;
	private ImageButton leftBtn, rightBtn;
	private RelativeLayout recordLayout;
	private ImageView walkBtn, recordBtn, imageWalk;
	private TextView robotName;

	private UserInfo friend;
	private FreeWorkPresenter mPresenter;
	private int mActionType = -1;
	private SharedPreferencesUtil preferences;
	/**
	 * Record option state: -2 until a status reply sets it, and -2 makes the presenter hide
	 * recordLayout; 1 is shown as on and any other value as off.
	 */
	private int record_enabled = -2;

	/**
	 * Extra parameters filled by the record toggle and passed to every sendCmd call; it only ever
	 * holds the "record_enabled" key.
	 */
	private Map<String, Object> mParams = new HashMap<>();


	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_freewalk);

		titleName = (TextView) findViewById(R.id.actionbar_title);
		robotName = (TextView) findViewById(R.id.tv_title_robot);
		imageWalk = (ImageView) findViewById(R.id.image_freewalk);
		recordBtn = (ImageView) findViewById(R.id.image_record);
		walkBtn = (ImageView) findViewById(R.id.image_btn);

		rightBtn = (ImageButton) findViewById(R.id.right_imbt);
		rightBtn.setImageResource(R.mipmap.refresh);
		rightBtn.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.left_imbt);
		leftBtn.setImageResource(R.mipmap.actionbar_back);
		leftBtn.setOnClickListener(this);
		recordLayout = (RelativeLayout) findViewById(R.id.record_layout);

		if (recordBtn != null)
		{
			recordBtn.setOnClickListener(this);
		}

		if (walkBtn != null)
		{
			walkBtn.setOnClickListener(this);
		}

		if (titleName != null)
		{
			titleName.setText(getString(R.string.free_run));
		}

		// The launching Intent must carry extras with "robot_name"; getExtras returns null when
		// there are none, and the next line would then throw.
		Bundle bundle = getIntent().getExtras();
		robotName.setText(bundle.getString("robot_name"));


		mContext = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void initReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(String.valueOf(26));
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void initListener()
	{

	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		// mContext is assigned at the end of initView, so the presenter only gets a usable context
		// if initView has run before this.
		mPresenter = new FreeWorkPresenter(mContext, this);
		preferences = SharedPreferencesUtil.getInstance();
		mActionType = 1050673;
		// Asks for the current status on start; the reply later sets the walk icons, the record
		// switch and the stored "freewalk_status".
		addTask(1050673);
	}

	@Override
	protected void saveData(Bundle outState)
	{

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		// Drops any reply messages still queued, so doHandler does not touch the widgets of a
		// destroyed screen.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		if (mPresenter != null)
		{
			mPresenter.close();
			mParams.clear();
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewid = v.getId();
		switch (viewid)
		{
			case R.id.left_imbt:
				finish();
				break;
			case R.id.image_btn:
				if (!LifeUtil.getNetworkStatus(this))
				{
					showToast(getString(R.string.network_error));
				} else
				{
					showDialog();
					preferences.writeSharedPreferences(mContext);
					// When nothing is stored the default of 0 applies, so the first tap sends the
					// switch-on command.
					int status = preferences.getValue("freewalk_status", 0);
					// 1050671 switches free walk on, 1050672 switches it off
					addTask(status == 0 ? 1050671 : 1050672);

					DataStatisticsUtil.writeFunctionToDB(22, status == 0 ? 5633 : 5634, mContext);
				}

				break;
			case R.id.image_record:
				preferences.writeSharedPreferences(mContext);
				// The record option can only be toggled while free walk is not stored as running
				// (status 1).
				if (preferences.getValue("freewalk_status", 0) != 1)
				{
					// Flips the value: -2 or 0 becomes 1, and 1 becomes 0. The new value goes into
					// mParams for the next command, and the same flip is applied to the field on
					// the next line.
					mParams.put("record_enabled", record_enabled == 1 ? 0 : 1);
					record_enabled = record_enabled == 1 ? 0 : 1;
					recordBtn.setImageResource(record_enabled == 1 ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
					DataStatisticsUtil.writeFunctionToDB(22, record_enabled == 1 ? 5636 : 5635, mContext);
				}
				break;
			case R.id.right_imbt:
				refresh();
				break;
		}
	}

	private void addTask(int cmdCode)
	{
		TaskParams taskParams = new TaskParams();
		taskParams.setObject("{}");
		taskParams.setCmd(cmdCode);
		mPresenter.sendCmd(taskParams, mParams);
	}

	private void refresh()
	{
		if (!LifeUtil.getNetworkStatus(this))
		{
			showToast(getString(R.string.network_error));
		} else
		{
			showDialog();
			mActionType = 1050673;
			addTask(1050673);
		}
	}

	/**
	 * Called by the presenter so that reply handling runs in mHandler rather than on the caller's
	 * thread.
	 */
	@Override
	public void sendHanler(Message msg)
	{
		mHandler.sendMessage(msg);
	}

	@Override
	public void showWalkToast(String s)
	{
		showToast(s);
	}

	@Override
	public int getRecordEnable()
	{
		return record_enabled;
	}

	@Override
	public void setRecordEnable(int record_enabled)
	{
		this.record_enabled = record_enabled;
	}

	@Override
	public RelativeLayout getRecordLayout()
	{
		return recordLayout;
	}

	@Override
	public ImageView getRecordBtn()
	{
		return recordBtn;
	}

	@Override
	public ImageView getWalkBtn()
	{
		return walkBtn;
	}

	@Override
	public ImageView getImgWalk()
	{
		return imageWalk;
	}

	/**
	 * A zero result marks the request as succeeded and hands any SettingParams payload to the
	 * presenter. Any other result is reported through onFailed with the message looked up for that
	 * code.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			String action = intent.getAction();
			final JniResponse response = (JniResponse) intent.getParcelableExtra("response");
			if (action.equals(String.valueOf(26)) && response != null)
			{
				if (response.getResult() == 0)
				{
					onSuccess();
					Object obj = response.getObj();
					if (obj != null && obj instanceof SettingParams)
					{
						SettingParams params = (SettingParams) obj;
						mPresenter.onProcessParams(params);
					}
				} else
				{
					onFailed(ErrorMsgManager.getString(mContext, response.getResult()));
				}
			}
		}
	};

	/**
	 * Created during field initialisation with the default constructor, so it handles messages on
	 * the looper of the thread that builds the activity, which is the main thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			mPresenter.doHandler(msg);
		}
	};
}
