/*
 * Shows the usage sessions of one app, named by the package, name and icon URL extras that
 * startActivity packs. initData fills the header, creates the presenter and asks it to query
 * usage, leaving the empty tip shown until results arrive. Replies come back as local broadcasts
 * whose action is the string "26"; the receiver hands them to the presenter, which calls setAdater
 * with the parsed entries. Long presses on the logo send open and close commands through the same
 * presenter, and the receiver is registered in initReceiver and dropped in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.GlideApp;

import java.util.List;

public class ApplicationDetailActivity extends BaseActivity implements ApplicationDetailView {

    private TextView mAppTitleTv;
    private ImageView mAppLogoIv;
    private ListView applicationListView;
    private LinearLayout  emptyLayout;
    private TimeAdapter mAdater;
    private ApplicatoinDetailPresenter mPresenter;

    /**
     * The extra keys set here are the ones initData and the long-press handler read back.
     */
    public static void startActivity(Context context, String appPackage, String appName, String appIcon) {
        Intent intent = new Intent(context, ApplicationDetailActivity.class);
        intent.putExtra("package", appPackage);
        intent.putExtra("name", appName);
        intent.putExtra("iconURL", appIcon);
        context.startActivity(intent);

    }

    @Override
    protected void initView() {
        // initData and initListener dereference these view fields, so they rely on this having run
        // first.
        setContentView(R.layout.activity_application_detail);
        mAppTitleTv = (TextView)findViewById(R.id.appNameTv);
        mAppLogoIv = (ImageView)findViewById(R.id.appLogoIV);
        applicationListView = (ListView)findViewById(R.id.applicationListView);
        emptyLayout = (LinearLayout) findViewById(R.id.tip_layout);
    }

    @Override
    protected void initListener() {
        // Repeated long presses on the logo: second opens the app, third closes it
        mAppLogoIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Trace: presses one, two and three give clickIndex 1 (nothing sent), 2 (open) and
                // 3 (close, then reset to 0); with no package extra nothing is sent and the
                // counter is not reset.
                clickIndex ++;
                if(clickIndex > 1){
                    String packageName = getIntent().getStringExtra("package");
                    if(packageName != null){
                        if(clickIndex > 2){
                            mPresenter.closeCmd(packageName);
                            clickIndex = 0;
                        }else{
                            mPresenter.openCmd(packageName);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Counts long presses on the logo across calls; only the listener above reads or writes it.
     */
    private int clickIndex = 0;

    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // The response is read before the action check; only the "26" action, the one
            // initReceiver registers, reaches the presenter.
            JniResponse mJniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handlerResponse(mJniResponse);
            }
        }
    };

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(ApplicationDetailActivity.this).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.smartlife_app_use_detail);
        // The receiver and the long-press listener both call through mPresenter, which stays null
        // until this line runs.
        mPresenter = new ApplicatoinDetailPresenter(this,this);
        String packageName = getIntent().getStringExtra("package");
        String appName = getIntent().getStringExtra("name");
        String appIcon = getIntent().getStringExtra("iconURL");
        mAppTitleTv.setText(appName);
        GlideApp.with(this).load(appIcon).placeholder(R.mipmap.default_icon).into(mAppLogoIv);
        mPresenter.queryApplicationInfo(packageName);

        // Starts with the empty tip visible; setAdater swaps it for the list once entries arrive.
        emptyLayout.setVisibility(View.VISIBLE);
        applicationListView.setVisibility(View.GONE);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver so the receiver does not outlive the
        // activity.
        LocalBroadcastManager.getInstance(ApplicationDetailActivity.this).unregisterReceiver(mFriendReceiver);
    }

    @Override
    public void setAdater(List<TimeInfo> timeInfoList) {
        // The adapter is created and attached once, on the first result; later calls only replace
        // its data.
        if(mAdater == null){
            mAdater = new TimeAdapter(this);
            applicationListView.setAdapter(mAdater);
        }
        mAdater.setData(timeInfoList);
        mAdater.notifyDataSetChanged();

        // Example: an empty list hides the list and shows the tip; any entry does the reverse.
        applicationListView.setVisibility(!timeInfoList.isEmpty() ? View.VISIBLE: View.GONE);
        emptyLayout.setVisibility(timeInfoList.isEmpty() ? View.VISIBLE: View.GONE);
    }

    @Override
    public void showLoadding() {
        showDialog();
    }

    @Override
    public void dismissLoaddding() {
        dismissDialog();
    }
}
