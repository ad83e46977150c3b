/*
 * Screen that hosts a RemindPresenter: initData creates it and asks it at once for the current
 * setting through queryRobotProtectInfo. Replies arrive as local broadcasts with action "26" and
 * are passed to the presenter's handlerResponse. Through this class, as a RemindView, the
 * presenter gets the description text view from getTimeView and shows or hides the loading dialog.
 * Tapping protectLayout calls openTimeView. onDestroy calls closeWindow before it unregisters the
 * receiver.
 */
package com.veldevel.sanlink.app.main.life.protect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;

public class RemindActivity extends BaseActivity implements View.OnClickListener, RemindView {
    private TextView titleTv,contentTv;
    private TextView descriptionTv;
    private RelativeLayout protectLayout;
    private RemindPresenter mPresenter;

    public static void startActivity(Context context) {
        Intent mIntent = new Intent(context, RemindActivity.class);
        context.startActivity(mIntent);
    }

    /**
     * 接收远程返回的广播
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Filters the same way as in RecommandActivity: only the action string "26" reaches
            // the presenter, which initData creates.
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_remind);

        titleTv = (TextView) findViewById(R.id.item_title_tv);

        contentTv = (TextView) findViewById(R.id.item_context_tv);
        descriptionTv = (TextView) findViewById(R.id.item_description_tv);

        protectLayout = (RelativeLayout) findViewById(R.id.protectLayout);


    }

    @Override
    protected void initListener() {
        protectLayout.setOnClickListener(this);
    }

    /**
     * 初始化广播接收器
     */
    @Override
    protected void initReceiver() {
        IntentFilter callFriendFilter = new IntentFilter();
        callFriendFilter.addAction(String.valueOf(26));//远程回调
        // Registered with LocalBroadcastManager, so only in-process broadcasts from the same
        // manager arrive here; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, callFriendFilter);

    }

    @Override
    protected void initData(Bundle bundle) {
        // The presenter must exist before queryRobotProtectInfo runs, and the reply to that query
        // comes back through mFriendReceiver.
        mPresenter = new RemindPresenter(this, this);
        mPresenter.queryRobotProtectInfo();

        setTitleText(R.string.smartlife_protect_eye);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.protectLayout:
                mPresenter.openTimeView();

                break;

        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }


    @Override
    public TextView getTimeView() {
        // The description view is what the presenter receives as its time view.
        return descriptionTv;
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void dismissLoaddding() {
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closeWindow runs only when initData has created a presenter; the receiver is
        // unregistered either way.
        if (mPresenter != null) {
            mPresenter.closeWindow();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);

    }

}
