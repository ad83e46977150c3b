/*
 * Device list screen that owns the RecyclerView and hands loading and actions to
 * MyDevicePresenter. initData creates the presenter and calls doInit, onResume asks it to reload
 * the list, and the presenter sends results back through setDeviceList and the other IMyDeviceView
 * methods. A local broadcast with action "9" carrying a JniResponse goes to the presenter as a
 * delete result. The receiver is registered in initReceiver and removed in onDestroy.
 */
package com.veldevel.sanlink.app.main.me.mydevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeConstant;
import com.veldevel.sanlink.app.main.life.servicereport.HomeArc;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;

import java.util.ArrayList;

public class MyDeviceActivity extends BaseActivity implements DeviceListAdapter.OnDeviceItemclickListener,IMyDeviceView{
    private TextView mCountTv;
    private LinearLayout mArc;
    private RecyclerView mDeviceListView;
    private RelativeLayout mNullLayout;
    private CircleImageView mLogo;//用户头像
    private TextView mNullTv;
    private ImageView mNullImg;
    private DeviceListAdapter mAdapter;
    private UserInfo mUserInfo;
    private ArrayList<UserInfo> mDataList;
    private MyDevicePresenter mPresenter;
    /**
     * Broadcasts without a "response" extra are ignored before the action is checked.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (jniResponse == null) {
                return;
            }
            if (String.valueOf(9).equals(intent.getAction())) {
                mPresenter.solveDeleteDevice(jniResponse);
            }
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyDeviceActivity.class));
    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mydevice);
        mDeviceListView = (RecyclerView)findViewById(R.id.device_list_view);
        mDeviceListView.setLayoutManager(new LinearLayoutManager(this));
        mNullTv = (TextView) findViewById(R.id.text_null);
        mNullImg = (ImageView) findViewById(R.id.no_image);
        mNullLayout = (RelativeLayout) findViewById(R.id.horn_list_null);
        mCountTv = (TextView) findViewById(R.id.number_count_id);
        mLogo = (CircleImageView)findViewById(R.id.photo_id);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // This action must match the one compared in mReceiver; both are built with
        // String.valueOf(9).
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onResume and the receiver call mPresenter without a null check, so it must be created
        // here before they run.
        mPresenter = new MyDevicePresenter(this, this);
        mPresenter.doInit();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public TextView getTitleTv() {
        return super.getTitleView();
    }

    @Override
    public TextView getCountTv() {
        return mCountTv;
    }

    @Override
    public void setDeviceList(ArrayList<UserInfo> dataList) {
        mDataList = dataList;
        // A null or empty list replaces the RecyclerView with the empty-state layout, using an
        // icon chosen for the current robot type.
        if (mDataList == null || mDataList.size() == 0) {
            mDeviceListView.setVisibility(View.GONE);
            mNullLayout.setVisibility(View.VISIBLE);
            mNullImg.setImageResource(SmallHornOperationUtil.getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
            mNullTv.setText(getString(R.string.data_is_null));
        }else{
            mDeviceListView.setVisibility(View.VISIBLE);
            mNullLayout.setVisibility(View.GONE);
            // A new adapter is built for each non-empty list, and setNormal(true) makes every row
            // show the right arrow.
            mAdapter = new DeviceListAdapter(this, mDataList,true);
            mAdapter.setClickListener(this);
            mAdapter.setNormal(true);
            mDeviceListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initHomeArc(){
        mArc.removeAllViews();
        mArc.addView(new HomeArc(this, 0,0));
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public ImageView getPhotoView() {
        return mLogo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the foreground.
        mPresenter.initDataList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onClickDeviceItem(int position) {
        // The position comes from the adapter and indexes mDataList, the same list that was given
        // to the adapter.
        mPresenter.goDeviceDetail(mDataList.get(position));
    }

    @Override
    public void onLongClickDeviceItem(int position) {
    }
}
