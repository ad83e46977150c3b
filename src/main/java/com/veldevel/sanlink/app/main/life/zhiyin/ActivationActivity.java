/*
 * Activation screen for the zhiyin feature, started with a "companyId" extra in which 0 means no
 * company exists yet. The pay button asks the presenter either to create a company and then
 * activate it, or to activate the existing one. Results arrive as local broadcasts whose action is
 * a command number written as a string. These are registered in initReceiver, unregistered in
 * onDestroy and handed to the presenter. The presenter's success path calls onSuccess, which
 * closes this screen.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;

/**
 * 激活
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener, ActivationView {

    private TextView zhiyinTv1;
    private TextView zhiyinTv2;
    private TextView zhiyinTv3;
    private Button payBtn;
    private ActivationPresenter mPresenter;
    private int mCompanyId;

    /**
     * Launch helper that puts the company id where initData reads it.
     */
    public static void startActivity(Context context, int companyId) {
        Intent intent = new Intent(context, ActivationActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_activation);
        payBtn = (Button) findViewById(R.id.payBtn);
        zhiyinTv1 = (TextView) findViewById(R.id.smartlife_zhiyin_1);
        zhiyinTv2 = (TextView) findViewById(R.id.smartlife_zhiyin_2);
        zhiyinTv3 = (TextView) findViewById(R.id.smartlife_zhiyin_3);
    }

    @Override
    protected void initListener() {
        payBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings match the cmd values, 123 and 162, that
        // ActivationPresenter.handlerResponse dispatches on.
        intentFilter.addAction(String.valueOf(123));// 创建企业
        intentFilter.addAction(String.valueOf(162));//设置智音开启关闭
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.smartlife_zhiyin_active_title);

        // A missing extra gives 0, which onClick treats as having no company yet.
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        // Each step label shows its number, e.g. "2.", in larger orange text.
        zhiyinTv1.setText(Html.fromHtml(String.format("<font color=\"#FF7B02\"> <big>%d.</big></font>", 1)));
        zhiyinTv2.setText(Html.fromHtml(String.format("<font color=\"#FF7B02\"> <big>%d.</big></font>", 2)));
        zhiyinTv3.setText(Html.fromHtml(String.format("<font color=\"#FF7B02\"> <big>%d.</big></font>", 3)));
        // The receiver's onReceive calls mPresenter, which is only assigned here.
        mPresenter = new ActivationPresenter(this, this);
        mPresenter.setCompanyId(mCompanyId);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payBtn) {
            // This check uses the id from the Intent, which never changes here. After a create
            // succeeds but activation fails, another tap still takes the create path, and the
            // presenter skips creating because its own id is then above 0.
            if (mCompanyId == 0) {
                mPresenter.createZhiyinCompany();
            } else {
                mPresenter.modifyZhiyinCompany(mCompanyId);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Runs the base handling first, then closes the screen.
        super.onSuccess();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver.
        LocalBroadcastManager.getInstance(ActivationActivity.this).unregisterReceiver(mFriendReceiver);
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response travels in the "response" extra and is forwarded only for the two
            // registered actions.
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(123).equals(action) ||
                    String.valueOf(162).equals(action)) {
                mPresenter.handlerResponse(jniResponse);
            }
        }
    };
}
