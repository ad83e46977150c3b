/*
 * Shows one horn task: its name, time, trigger, project state, play mode, repeat and list of
 * recordings, with an edit button. The task either comes whole in the starting Intent, or as a
 * task id that is queried asynchronously. HornTaskDetailPresenter fills the fields and the list
 * through the IHornTaskDetailView getters. Native query replies arrive as local broadcasts on
 * action "26" and go to the presenter's handleResult, which fills the views and requests recording
 * names. The edit button passes the device taken from the Intent to the presenter.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.trumpet.util.HornTaskListBean;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;

/**
 * 录播任务Detail
 */
public class HornTaskDetailActivity extends BaseActivity implements View.OnClickListener, IHornTaskDetailView {

    private static final String TAG = "HornTaskDetailActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.titleIv)
    ImageView mTitleIv;
    @Bind(R.id.titleTv)
    TextView mTitleTv;
    @Bind(R.id.timeTv)
    TextView mTimeTv;
    @Bind(R.id.repeat_day_tv)
    TextView mRepeatDayTv;
    @Bind(R.id.play_listRv)
    RecyclerView mPlayListRv;

    @Bind(R.id.triggerTv)
    TextView mTriggerTv;
    @Bind(R.id.projectTv)
    TextView mProjectTv;
    @Bind(R.id.play_modeTv)
    TextView mPlayModeTv;
    @Bind(R.id.btn_editTask)
    Button mBtnEditTask;

    private HornTaskListBean.TaskBean mTaskBean;
    private HornTaskDetailPresenter mPresenter;
    private UserInfo mDeviceInfo;//传进来的device
    /**
     * Set only on the id path of initData, from the TASK_ID extra.
     */
    private int taskid = 0;
    /**
     * A fresh sequence number for the single-task query; it is cast to int when sent.
     */
    private long taskSEQ = 0;//单个任务查询的序列号
    private boolean havePermission = true;//是否有权限
    /**
     * Read from the "edit" extra, defaulting to true; false hides the edit button.
     */
    private boolean canEdit = true;//是否可以编辑




    @Override
    protected void initView() {
        // The layout must be set before binding, because ButterKnife finds the views inside it.
        // The presenter created in initData reads the bound RecyclerView, so it also depends on
        // this having run.
        setContentView(R.layout.activity_horn_task_detail);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mBtnEditTask.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        // Both reply kinds the presenter handles arrive on this one action, and onReceive checks
        // the same string.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.task_detail));
        // Creating the presenter immediately attaches the adapter and layout manager to
        // mPlayListRv.
        mPresenter = new HornTaskDetailPresenter(this, this);
        //显示传进来的数据
        Intent intent = getIntent();
        if (intent != null) {
            mTaskBean = intent.getParcelableExtra("TASK_BEAN");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mDeviceInfo = bundle.getParcelable("deviceinfo");
                canEdit = bundle.getBoolean("edit",true);
                if (mBtnEditTask!=null){
                    mBtnEditTask.setVisibility(canEdit?View.VISIBLE:View.GONE);
                }
            }
            // With a passed-in task, the views are filled at once and the recording names are
            // requested. Both calls return early when the TASK_BEAN extra is absent.
            mPresenter.initIntent(mTaskBean);
            //查询名字
            mPresenter.onRefresh();
        }
        // On the id path, the title shows the passed name if there is one. The full task is
        // fetched asynchronously and arrives through mBroadcastReceiver.
        if (mTaskBean == null) {//未传入任务时按任务id查询
            taskid = intent.getExtras().getInt("TASK_ID");
            String name = intent.getExtras().getString("name");//传入名字
            if (name != null) {
                mTitleTv.setText(getString(R.string.task)+name);
            }
            taskSEQ = AndroidUtil.getSEQ();
            //查询单个任务
            //网络检查
            if (!LifeUtil.getNetworkStatus(this)) {
                ToastUtil.show(this, getString(R.string.network_error));
                return;
            }
            // A non-zero code is turned into text by ErrorMsgManager and shown through onFailed.
            // On zero, the result is awaited in the receiver.
            int code = SmallHornOperationUtil.getSingleHornTaskRecord(LifeConstant.CURRENT_UID, taskid, (int) taskSEQ);
            if (code != 0) {
                onFailed(ErrorMsgManager.getString(this, code));
            }
        }

    }









    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound fields, so the getters return null from here on.
        ButterKnife.unbind(this);
        if (mPresenter != null) {
            mPresenter.close();
        }
        // Unregistering stops further replies from reaching the presenter that was just closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_editTask:
                // The presenter opens the edit screen and finishes this one; a null device only
                // shows a toast.
                mPresenter.editTask(mDeviceInfo);
                break;
        }
    }

    @Override
    public TextView getTitleTv() {
        return mTitleTv;
    }

    @Override
    public TextView getTimeTv() {
        return mTimeTv;
    }

    @Override
    public TextView getTriggerTv() {
        return mTriggerTv;
    }

    @Override
    public TextView getProjectTv() {
        return mProjectTv;
    }

    @Override
    public TextView getPlayModeTv() {
        return mPlayModeTv;
    }

    @Override
    public TextView getRepeatDatTv() {
        return mRepeatDayTv;
    }

    @Override
    public RecyclerView getPlayListRv() {
        return mPlayListRv;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * 监听广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // A null payload is ignored, and either outcome dismisses the dialog first. Result 0
            // passes the payload object to the presenter, which dispatches on its type. Any other
            // result is shown as the ErrorMsgManager text for that code.
            if (String.valueOf(26).equals(action)) {

                if (jniResponse != null) {
                    Log.i(TAG, "onReceive" + (SettingParams) jniResponse.getObj());
                    Log.i(TAG, "onReceive " + jniResponse.toString());
                    if (jniResponse.getResult() == 0) {
                        //成功
                        dismissDialog();
                        mPresenter.handleResult(jniResponse.getObj());
                    } else {
                        dismissDialog();
                        showToast(ErrorMsgManager.getString(HornTaskDetailActivity.this, jniResponse.getResult()));
                    }
                }
            }
        }
    };
}
