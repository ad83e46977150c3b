/*
 * Shows the zhiyin app settings screen. Two rows open the welcome and guide screens, and two image
 * buttons toggle window lock and exit lock through ConfigPresenter. The presenter sends a query
 * when data is set up. Replies arrive as local broadcasts with action "26", which the receiver
 * hands back to the presenter. The presenter then calls the IConfigView methods here to show or
 * hide the loading dialog and to swap the switch images.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.guide.GuideActivity;
import com.veldevel.sanlink.app.main.life.zhiyin.config.welcome.WelcomeActivity;
import com.veldevel.sanlink.entity.JniResponse;

/**
 * 智音应用配置
 */

public class ConfigActivity extends BaseActivity implements View.OnClickListener, IConfigView {
    private RelativeLayout guideBar;
    private RelativeLayout standByBar;
    private ImageButton windowLock;
    private ImageButton exitLock;
    private ConfigPresenter mPresenter;
    /**
     * Forwards the JniResponse extra to the presenter. mPresenter is created in initData, so a
     * broadcast that arrived before then would hit a null field.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action))//配置
            {
                mPresenter.handlerResponse(response);
            }
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ConfigActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_config);
        // initListener reads these four fields, so it depends on this method having run first.
        guideBar = (RelativeLayout) findViewById(R.id.guide_bar);
        standByBar = (RelativeLayout) findViewById(R.id.standby_bar);
        windowLock = (ImageButton) findViewById(R.id.checkRecommandBtn);
        exitLock = (ImageButton) findViewById(R.id.check2RecommandBtn);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {
        guideBar.setOnClickListener(this);
        standByBar.setOnClickListener(this);
        windowLock.setOnClickListener(this);
        exitLock.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // The receiver is registered with the app-local LocalBroadcastManager, so only broadcasts
        // sent through it in this process reach mReceiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.zhiyin_config_app);
        // The presenter keeps both lock flags at 0 until the query reply arrives, so a toggle
        // tapped before then flips from 0.
        mPresenter = new ConfigPresenter(this, this);
        mPresenter.query();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.standby_bar:
                WelcomeActivity.startActivity(this);
                break;
            case R.id.guide_bar:
                GuideActivity.startActivity(this);
                break;
            // Each lock button sends the flipped value of its own flag together with the other
            // flag unchanged. The image changes only after the follow-up query reply.
            case R.id.checkRecommandBtn:
                mPresenter.windowLock();
                break;
            case R.id.check2RecommandBtn:
                mPresenter.exitLock();
                break;
        }
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void hideLoadding() {
        dismissDialog();
    }

    @Override
    public void setWindowButton(int res) {
        windowLock.setImageResource(res);
    }

    @Override
    public void setExitButton(int res) {
        exitLock.setImageResource(res);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
