/*
 * Shows the safe-home screen for one device: an on/off switch, the robot name and an entry to the
 * strategy page. Taps and device replies go to a SafeHomePresenter. The activity holds the device
 * and switch state, which the presenter reads and writes through ISafeHomeView. Replies arrive as
 * local broadcasts whose action matches the one registered in initReceiver, and each carries a
 * JniResponse under "response".
 */
package com.veldevel.sanlink.app.main.life.safehome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;

/**
 * 安全模式
 */

public class SafeHomeActivity extends BaseActivity implements View.OnClickListener, ISafeHomeView {

    private ImageButton mOpenSwitch;
    /**
     * False until a status query succeeds. The presenter reads this field, not the switch image,
     * to decide which way to toggle.
     */
    private boolean mIsBtnOpen;//开启保护安全状态。
    private LinearLayout mStrategyEnter;
    private UserInfo mDeviceInfo;
    private SafeHomePresenter mPresenter;
    private TextView mTitleName;
    private ImageView mBackImage;
    /**
     * Ignores broadcasts with no JniResponse and passes the rest, for the registered action only,
     * to the presenter, which sorts them by sequence number.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveStatusResult(response);
            }
        }
    };
    private TextView mRobotName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_safe_home);
        mOpenSwitch = (ImageButton) findViewById(R.id.open_btn);
        mStrategyEnter = (LinearLayout) findViewById(R.id.strategy_enter);
        mRobotName = (TextView) findViewById(R.id.robot_name);
        //header
        mTitleName = (TextView) findViewById(R.id.header_title_tv);
        mBackImage = (ImageView) findViewById(R.id.header_back_iv);
    }

    @Override
    protected void initListener() {
        mOpenSwitch.setOnClickListener(this);
        mStrategyEnter.setOnClickListener(this);
        mBackImage.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Registered locally, so only broadcasts sent through the LocalBroadcastManager reach it;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleName.setText(R.string.safe_home);
        mTitleName.setVisibility(View.VISIBLE);
        // The presenter reads the launching Intent at once and, given a device, shows the dialog
        // and sends the status query, so the views above must already be bound.
        mPresenter = new SafeHomePresenter(this, this);
        mPresenter.doInit(getIntent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.open_btn:
                // Each tap writes a usage record before the presenter acts; the two taps log
                // different codes.
                DataStatisticsUtil.writeFunctionToDB(15, 3841, this);
                mPresenter.switchOpenBtn();
                break;
            case R.id.strategy_enter:
                DataStatisticsUtil.writeFunctionToDB(15, 3842, this);
                mPresenter.enterStrategy();
                break;
        }
    }

    @Override
    public void setOpenSwitchState(boolean openOrClose) {
        // Changes only the image; the stored state is set separately through setOpenState.
        mOpenSwitch.setImageResource(openOrClose ? R.mipmap.switch_on_controls : R.mipmap.switch_off_controls);
    }

    @Override
    public boolean getOpenState() {
        return mIsBtnOpen;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setDeviceInfo(UserInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    public void setOpenState(boolean openState) {
        mIsBtnOpen = openState;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // The null check covers destruction before initData has created the presenter.
        if (mPresenter != null)
            mPresenter.close();
    }

    @Override
    public void setRobotName(String robotName) {
        mRobotName.setText(robotName);
        // Hidden until a name is set; the presenter passes the remark, or the nickname when the
        // remark is empty.
        mRobotName.setVisibility(View.VISIBLE);
    }
}
