/*
 * Screen for adding or editing a medication reminder, acting as the view side of
 * AddReminderPresenter. A caller may put a record in the static mMedicationInfo before
 * startActivity: if one is present, initData shows the delete button and asks the presenter to
 * fill the fields, otherwise the form starts empty. The presenter reads and writes the form
 * through the AddReminderView getters, and every click is passed on to a presenter action. Local
 * broadcasts with action "26" carry a JniResponse back to the presenter, onSuccess closes the
 * screen, and onDestroy clears the static record.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

/**
 * 添加服药提醒，Activity
 */
public class AddReminderActivity extends BaseActivity implements OnClickListener,AddReminderView{

	/**
	 * Static handoff from the caller in place of an Intent extra; it stays set across launches
	 * until onDestroy nulls it, so whoever opens the screen decides between edit and add mode.
	 */
	public static MedicationInfo mMedicationInfo;
	/**
	 * Static flag reset to false in initData for each new screen; nothing in this class sets it to
	 * true.
	 */
	public static boolean isDelete;
	private AddReminderPresenter mPresenter;

	private RelativeLayout fristLayout;
	private RelativeLayout secondLayout;
	private RelativeLayout thirdLayout;
	private RelativeLayout doseLayout;
	private RelativeLayout cycleLayout;
	private TextView mDoseTv;
	private EditText mName;
	private TextView mFirstTv;
	private TextView mSecondTv;
	private TextView mThirdTv;
	private TextView mCycleTv;
	private EditText mNotes;
	private EditText mSpeech;
	private Button addBtn;
	private Button deleteBtn;

	/**
	 * Launches without extras; to edit an existing reminder, set mMedicationInfo before calling
	 * this.
	 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, AddReminderActivity.class));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_reminder);
		mName = (EditText) findViewById(R.id.medication_name);
		mNotes = (EditText) findViewById(R.id.medication_notes);
		mSpeech = (EditText) findViewById(R.id.medication_speech);
		mDoseTv = (TextView) findViewById(R.id.medication_dose_tv);
		mFirstTv = (TextView) findViewById(R.id.remind_time1);
		mSecondTv = (TextView) findViewById(R.id.remind_time2);
		mThirdTv = (TextView) findViewById(R.id.remind_time3);
		mCycleTv = (TextView) findViewById(R.id.medication_cycle_tv);
		addBtn = (Button) findViewById(R.id.addBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		// Name and notes each get a LengthLimitTextWatcher with limit 20, speech one with limit
		// 40.
		mName.addTextChangedListener(new LengthLimitTextWatcher(mName,20));
		mNotes.addTextChangedListener(new LengthLimitTextWatcher(mNotes,20));
		mSpeech.addTextChangedListener(new LengthLimitTextWatcher(mSpeech,40));

		// Whole rows are bound as well as their text views, so a tap anywhere on a row reaches the
		// same presenter call.
		fristLayout = (RelativeLayout) findViewById(R.id.remind_time1_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.remind_time2_layout);
		thirdLayout = (RelativeLayout) findViewById(R.id.remind_time3_layout);
		doseLayout = (RelativeLayout) findViewById(R.id.medication_dose_layout);
		cycleLayout = (RelativeLayout) findViewById(R.id.medication_cycle_layout);
	}

	@Override
	protected void initListener() {
		mFirstTv.setOnClickListener(this);
		mSecondTv.setOnClickListener(this);
		mThirdTv.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		mCycleTv.setOnClickListener(this);
		mDoseTv.setOnClickListener(this);
		fristLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		doseLayout.setOnClickListener(this);
		cycleLayout.setOnClickListener(this);
	}

	@Override
	protected void initReceiver() {
		IntentFilter filter = new IntentFilter();
		// The action is the number 26 as a string; onReceive compares against the same string, so
		// both must change together.
		filter.addAction(String.valueOf(26));
		LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, filter);
	}
	private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			JniResponse response = (JniResponse) intent.getParcelableExtra("response");
			if (String.valueOf(26).equals(action)) {
				mPresenter.handlerResponse(response);
			}
		}
	};

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The presenter is created here, so onClick and the receiver depend on initData having
		// run; deleteBtn must already be bound by initView.
		mPresenter = new AddReminderPresenter(this,this);
		setTitleText(R.string.smartlife_health_remind_edit);
		isDelete = false;
		// A non-null record means edit mode: delete becomes visible and the presenter copies the
		// record into the fields.
		if (mMedicationInfo!=null){
			deleteBtn.setVisibility(View.VISIBLE);
			mPresenter.initMedicationInfo(mMedicationInfo);
		}
	}

	@Override
	protected void saveData(Bundle outState) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static record here makes the next launch without a record open in add mode.
		mMedicationInfo = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
	}

	@Override
	public void hideLoadding() {
		super.dismissDialog();
	}

	@Override
	public void showLoadding() {
		super.showDialog();
	}

	/**
	 * These getters hand the live widgets to the presenter, which reads input from them and writes
	 * chosen values onto them directly.
	 */
	@Override
	public EditText getMedicationName() {
		return mName;
	}

	@Override
	public TextView getMedicationDose() {
		return mDoseTv;
	}

	@Override
	public TextView getFirstTime() {
		return mFirstTv;
	}

	@Override
	public TextView getSecondTime() {
		return mSecondTv;
	}

	@Override
	public TextView getThirdTime() {
		return mThirdTv;
	}

	@Override
	public EditText getMedicationNotes() {
		return mNotes;
	}

	@Override
	public TextView getMedicationCycle() {
		return mCycleTv;
	}

	@Override
	public EditText getMedicationSpeech() {
		return mSpeech;
	}


	@Override
	public void onClick(View v) {
		// Each row and its text view share a case, so when a row is added both IDs must be listed
		// together here and registered in initListener.
		switch (v.getId()) {
			case R.id.remind_time1_layout:
			case R.id.remind_time1:
				mPresenter.selectTimeOne();
				break;
			case R.id.remind_time2_layout:
			case R.id.remind_time2:
				mPresenter.selectTimeTwo();
				break;
			case R.id.medication_dose_layout:
			case R.id.medication_dose_tv:
				mPresenter.openWheelView();
				break;
			case R.id.medication_cycle_layout:
			case R.id.medication_cycle_tv:
				mPresenter.openTimeView();
				break;
			case R.id.remind_time3_layout:
			case R.id.remind_time3:
				mPresenter.selectThirdTwo();
				break;
			case R.id.addBtn:
				mPresenter.applyInfo();
				break;
			case R.id.deleteBtn:
				mPresenter.onDelete();
				break;
		}
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// After BaseActivity's success handling runs, the screen closes and returns to the caller.
		finish();
	}
}
