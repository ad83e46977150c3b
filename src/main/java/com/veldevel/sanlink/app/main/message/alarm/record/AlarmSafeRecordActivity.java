/*
 * Lists safe-house alarm records for one robot, with pull-to-refresh, load-more and an edit mode
 * for choosing records to delete. The activity is the view side of AlarmSafeRecordPresenter:
 * clicks and pull gestures call presenter methods, and replies arrive as local broadcasts that the
 * receiver forwards, with their result, object and sequence, to the matching presenter callback.
 * The presenter pushes data back through setAdapter, which replaces the list, and addAdapter,
 * which appends a page. It reads state through getRobotId, getSelectList, getList and getCount.
 * The adapter is only built on the first data delivery, so most paths that touch mAdapter check it
 * for null first.
 */
package com.veldevel.sanlink.app.main.message.alarm.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;
import java.util.Locale;

public class AlarmSafeRecordActivity extends BaseActivity implements View.OnClickListener, IAlarmSafeRecordView {
    private static final String TAG = "AlarmSafeRecordActivity";
    TextView mEditBtn;
    PullRefreshLayout mAlarmRecordRefreshLayout;
    XRecyclerView mSaferecord;
    RelativeLayout mDeleteRecord;
    TextView mChooseTotal;
    TextView mDelete;
    private AlarmSafeRecordPresenter mPresenter;
    /**
     * Stays -1 when the launching intent carries no "robot_uid" extra; the presenter reads it
     * through getRobotId.
     */
    private int mRobotUid = -1;

    /**
     * The id is stored under "robot_uid", the key initData reads back.
     */
    public static void startActivity(Context context, int robotUid) {
        Intent intent = new Intent(context, AlarmSafeRecordActivity.class);
        intent.putExtra("robot_uid", robotUid);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_alarm_record);
        mEditBtn = (TextView) findViewById(R.id.edit_record);
        mAlarmRecordRefreshLayout = (PullRefreshLayout) findViewById(R.id.alarm_record_refresh_layout);
        mSaferecord = (XRecyclerView) findViewById(R.id.alarm_record_recycler);
        mDeleteRecord = (RelativeLayout) findViewById(R.id.deleterecord);
        mChooseTotal = (TextView) findViewById(R.id.choosetotal);
        mDelete = (TextView) findViewById(R.id.deletebtn);


    }

    @Override
    protected void initListener() {
        mEditBtn.setOnClickListener(this);
        mDeleteRecord.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mAlarmRecordRefreshLayout.setOnClickListener(this);
        mAlarmRecordRefreshLayout.setOnRefreshListener(mRefreshListener);
        mAlarmRecordRefreshLayout.setOnLoadListener(mLoadListener);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getResources().getString(R.string.saferecord));
        mRobotUid = getIntent().getIntExtra("robot_uid", -1);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mSaferecord.setLayoutManager(manager);
        mPresenter = new AlarmSafeRecordPresenter(this, this);
        // The first load starts here, so the list fills without a pull gesture.
        mPresenter.onRefresh();
    }

    public PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    public PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_record:
                // Edit mode is inferred from the button's text: any text other than the cancel
                // string means edit mode is being entered, so the button switches to cancel and
                // the delete bar shows; otherwise it returns to the edit label and the bar hides.
                String tagit = mEditBtn.getText().toString();
                boolean isEdit = !getResources().getString(R.string.cancel).equals(tagit);
                mEditBtn.setText(isEdit ? getResources().getString(R.string.cancel) : getResources().getString(R.string.alarm_edit));
                mDeleteRecord.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                if (mAdapter != null) {
                    mAdapter.setEdit(isEdit);
                }
                // The selection is cleared on both entering and leaving edit mode, so checks never
                // carry over between sessions.
                resetSelect();
                break;
            case R.id.deletebtn:
                // Checks run in order: no adapter yet, no records at all, then nothing chosen;
                // each case returns before any request is sent.
                if (mAdapter == null) {
                    return;
                }
                if (mPresenter.isNoRecrod()) {
                    showMsg(getString(R.string.now_no_alarm_record_exist));
                    return;
                }
                if (mAdapter.getDeleteList() == null || mAdapter.getDeleteList().isEmpty() || mAdapter.getDeleteList().size() == 0) {
                    showMsg(getString(R.string.alarm_record_please_choose));
                    return;
                }
                // The dialog stays up until the removal broadcast reaches the receiver, which
                // dismisses it.
                showDialog();
                mPresenter.alarmRobotRemoveRequest(mAdapter.getDeleteList());
                break;
        }
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action is a number turned into a string; the receiver compares against the same
        // strings, so the two places must change together.
        intentFilter.addAction(String.valueOf(101));
        intentFilter.addAction(String.valueOf(97));
        intentFilter.addAction(String.valueOf(90));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlarmSafeRecordReceiver, intentFilter);
    }

    private BroadcastReceiver mAlarmSafeRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // A broadcast without a "response" parcel matches none of the branches and is ignored.
            if (String.valueOf(101).equals(action)&&jniResponse!=null) {
                mPresenter.alarmRobotRecordResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            } else if (String.valueOf(97).equals(action)&&jniResponse!=null) {
                mPresenter.alarmRobotRecordFileInfoResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            }else if (String.valueOf(90).equals(action)&&jniResponse!=null) {
                mPresenter.alarmRobotRemoveResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
                // Only the removal reply dismisses the dialog, pairing with showDialog in the
                // delete click path.
                dismissDialog();
            }
        }
    };

    @Override
    public int getRobotId() {
        return mRobotUid;
    }

    /**
     * Null until the presenter first delivers data through setAdapter or addAdapter.
     */
    private AlarmSafeRecordAdapter mAdapter;

    @Override
    public int getCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public void setAdapter(List<AlarmFileInfo> list) {
        // Ends the refresh or load spinner whether this is the first load or a later refresh.
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new AlarmSafeRecordAdapter(list);
            mAdapter.setOnStateListener(mStateListener);
            mSaferecord.setAdapter(mAdapter);
        } else {
            // Later refreshes swap the list inside the existing adapter, keeping its state
            // listener and its binding to the RecyclerView.
            mAdapter.setList(list);
        }
    }

    @Override
    public List<Long> getSelectList() {
        return mAdapter.getDeleteList();
    }

    @Override
    public List<AlarmFileInfo> getList() {
        return mAdapter.getList();
    }

    @Override
    public void resetSelect() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.resetSelect();
        // The count label goes back to "(0)" to match the cleared selection.
        mChooseTotal.setText(String.format(Locale.getDefault(), "(%d)", 0));
    }

    @Override
    public void addAdapter(List<AlarmFileInfo> list) {
        // An empty page turns load-more off; a non-empty page turns it back on and, if no adapter
        // exists yet, becomes the initial list.
        if (list != null && !list.isEmpty()) {
            mAlarmRecordRefreshLayout.setNoMore(false);
            if (mAdapter == null) {
                setAdapter(list);
            } else {
                mAdapter.addList(list);
            }
        } else {
            mAlarmRecordRefreshLayout.setNoMore(true);
        }
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
    }

    public AlarmSafeRecordAdapter.OnStateListener mStateListener = new AlarmSafeRecordAdapter.OnStateListener() {
        @Override
        public void onState(View v, int position, AlarmFileInfo info) {
            if (mAdapter == null) {
                return;
            }
            // The label shows how many file ids are selected, e.g. three checked rows show "(3)".
            mChooseTotal.setText(String.format(Locale.getDefault(), "(%d)", mAdapter.getDeleteSize()));
        }
    };

    @Override
    public void onFailed(String msg) {
        // The spinner is stopped before the base class handles the message, so a failed request
        // does not leave refresh running.
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
        super.onFailed(msg);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlarmSafeRecordReceiver);
        super.onDestroy();
    }
}
