/*
 * Shows the user's health reminder list. initData creates a HealthMonitorPresenter, whose
 * constructor sends the list query at once. Replies arrive as local broadcasts with action "26",
 * and the receiver passes them to the presenter's handlerResponse. The presenter then pushes each
 * parsed list back through setAdater. The receiver is registered in initReceiver and removed in
 * onDestroy.
 */
package com.veldevel.sanlink.app.main.life.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;

import java.util.List;

public class HealthMonitorActivity extends BaseActivity implements HealthMonitorView {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HealthMonitorActivity.class);
        context.startActivity(intent);
    }

    private HealthAdapter mAdapter;
    private LinearLayout emptyLayout;
    private ListView healMonitorList;


    private HealthMonitorPresenter mPresenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_health_monitor);
        emptyLayout = (LinearLayout) findViewById(R.id.tip_layout);
        healMonitorList = (ListView) findViewById(R.id.healthListView);
    }

    @Override
    protected void initListener() {

    }

    /**
     * Passes on only broadcasts with action "26". It calls mPresenter without a null check, so it
     * depends on initData having already created the presenter.
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(response);
            }
        }
    };

    @Override
    protected void initReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, mIntentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This activity serves as both context and view. The presenter's constructor starts the
        // query right away, which calls showLoadding on this activity.
        mPresenter = new HealthMonitorPresenter(this, this);
        setTitleText(R.string.smartlife_health_title);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }


    @Override
    public void setAdater(List<HealthInfo> list) {
        // The adapter is built once, on the first result. Later results only replace its data and
        // refresh it. list must be non-null, because isEmpty is called on it below.
        if (mAdapter == null) {
            mAdapter = new HealthAdapter(this);
            healMonitorList.setAdapter(mAdapter);
        }
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
        // An empty list hides the ListView and shows the tip layout. Any entries do the reverse.
        healMonitorList.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoaddding() {
        super.dismissDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops broadcasts from reaching a destroyed activity and its
        // presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
    }


}
