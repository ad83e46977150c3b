/*
 * Shows a charging screen that polls charge status once a second and lets the user press the
 * charge button. ButterKnife binds the views in initView. initData creates ChargePresenter with
 * the company id from the launch intent and starts a Timer whose task asks the presenter for
 * command 1050716 whenever the network is connected. Replies arrive as local broadcasts with
 * action "26", and successful ones carrying a SettingParams payload go to the presenter's
 * handleData, which updates the screen through the IChargeView getters and setters. onDestroy
 * cancels the timer, closes the presenter and unregisters the receiver.
 */
package com.veldevel.sanlink.app.main.life.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.SettingParams;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

import java.util.Timer;
import java.util.TimerTask;

public class ChargeActivity extends BaseActivity implements View.OnClickListener, IChargeView {

    @Bind(R.id.charge_iv)
    ImageView mChargeIv;
    @Bind(R.id.charge_num_tv)
    TextView mChargeNumTv;
    @Bind(R.id.chargeInfo_tv)
    TextView mChargeInfoTv;
    @Bind(R.id.recordBar)
    LinearLayout mRecordBar;
    @Bind(R.id.charge_btn)
    Button mChargeBtn;
    @Bind(R.id.ll_all)
    LinearLayout mLlAll;
    private ChargePresenter mChargePresenter;
    private static final String TAG = "ChargeActivity";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_charge);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mChargeBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        //注册消息广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceSate) {
        //弹出菊花
        showDialog();
        setTitleText(getString(R.string.voice_operate_info_23_1));
        mChargePresenter = new ChargePresenter(this, this);
        // Expects the extras written by startActivity. A missing "companyId" key gives 0, and an
        // intent with no extras at all throws here.
        mChargePresenter.setCompanyId(getIntent().getExtras().getInt("companyId"));
        //每秒查询一次充电状态
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * Both fields are created with the activity, so they exist before initData schedules the task;
     * a cancelled Timer cannot schedule again.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask = new TimerTask() {

        @Override
        public void run() {
            if (NetworkUtil.isConnected(ChargeActivity.this)) {
                mChargePresenter.getData(1050716);
            } else {
                // showMsg touches the UI, so it is posted to the main thread, while the presenter
                // call above runs on the timer thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg(getString(R.string.network_error));
                    }
                });
            }
        }
    };


    @Override
    protected void saveData(Bundle saveInstanceData) {

    }

    /**
     * Entry point that supplies the "companyId" extra that initData reads.
     */
    public static void startActivity(Context context, int companyId) {
        Intent intent = new Intent(context, ChargeActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        //解除定时器操作
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mChargePresenter.close();
        //注销广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_btn:
                // A disabled button only shows a hint; otherwise the presenter decides what to do
                // from the button's current trimmed label.
                if (!mChargeBtn.isEnabled()) {
                    showMsg(getString(R.string.charge_tool_can_not_find));
                    return;
                }
                mChargePresenter.chargeBtnClick(mChargeBtn.getText().toString().trim());
                break;
            case R.id.left_imbt:
                finish();
                break;
        }
    }

    @Override
    public ImageView getImageView() {
        return mChargeIv;
    }

    @Override
    public void setButtonText(String text) {
        // The guards cover calls that arrive after ButterKnife.unbind in onDestroy has nulled the
        // field; getButtonText then returns null.
        if (mChargeBtn == null) return;
        mChargeBtn.setText(text);
    }

    @Override
    public String getButtonText() {
        if (mChargeBtn == null) return null;
        return mChargeBtn.getText().toString();
    }

    @Override
    public TextView getChargeTextViewInfo() {
        return mChargeInfoTv;
    }

    @Override
    public TextView getChargeTextViewNum() {
        return mChargeNumTv;
    }

    @Override
    public Button getChargeButton() {
        return mChargeBtn;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (String.valueOf(26).equals(action)) {
                JniResponse response = intent.getParcelableExtra("response");
                // A result of 0 with no payload only dismisses the progress dialog. With a
                // SettingParams payload, the command type and JSON params go to the presenter.
                if (action.equals(String.valueOf(26)) && response != null) {
                    if (response.getResult() == 0) {
                        if (response.getObj() == null) {
                            //不弹出对话框了
                            dismissDialog();
                            return;
                        }
                        SettingParams mParams = ((SettingParams) response.getObj());
                        if (mParams != null) {
                            String params = mParams.getParams();
                            int cmd = mParams.getType();
                            mChargePresenter.handleData(cmd, params);
                        }
                    } else {
                        // On failure with no payload, the error is always toasted. With a payload,
                        // only command types 1050714 to 1050716 show a toast, and failures of
                        // other types are dropped silently.
                        if (response.getObj() == null) {
                            //设置Toast
                            showMsg(ErrorMsgManager.getString(ChargeActivity.this, response.getResult()));
                            return;
                        }
                        int result = response.getResult();
                        int obj = ((SettingParams) response.getObj()).getType();
                        switch (obj) {
                            case 1050714:
                            case 1050715:
                            case 1050716:
                                showMsg(ErrorMsgManager.getString(ChargeActivity.this, result));
                                break;
                        }
                    }
                }
            }
        }
    };


}
