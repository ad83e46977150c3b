/*
 * Shows one device's details: avatar, name, an editable remark and a list of linked smart devices.
 * Work is passed to MyDeviceDetailPresenter, which drives this screen through the
 * IMyDeviceDetailView methods. Clicks on back, modify and save, and long clicks on list items, go
 * to the presenter. A local broadcast receiver sends the smart-device responses and the
 * remark-change responses back to it. The adapter holds the same ArrayList instance as
 * mSmartDeviceList, so the list is changed in place and the adapter is then notified.
 */
package com.veldevel.sanlink.app.main.me.mydevices.devicedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

import java.util.ArrayList;

public class MyDeviceDetailActivity extends BaseActivity implements View.OnClickListener, IMyDeviceDetailView, SmartDeviceRecycleAdapter.SmartDeviceListListener {
    public static final int DETAIL_REQUEST_CODE = 500;
    private MyDeviceDetailPresenter mPresenter;
    private TextView mModifyBtn;
    private CircleImageView mPhotoImage;
    private TextView mNickName;
    private View mHeadView;
    private TextView mTitleView;
    private LinearLayout mModifyLayout;
    private TextView mSaveBtn;
    private EditText mRemarkEt;
    private UserInfo mDevice;
    private RecyclerView mSmartDeviceRecycleView;
    private ArrayList<DeviceBean> mSmartDeviceList;
    private TextView mSmartDeviceTitle;
    private SmartDeviceRecycleAdapter mAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_devicedetail);
        mModifyBtn = (TextView) findViewById(R.id.modify_btn);
        mPhotoImage = (CircleImageView) findViewById(R.id.imageview_id);
        mNickName = (TextView) findViewById(R.id.device_name);
        mHeadView = findViewById(R.id.header_view);
        // The title and save button live inside the included header layout, so they are looked up
        // from mHeadView rather than the activity root.
        mTitleView = (TextView) mHeadView.findViewById(R.id.header_title_tv);
        mSaveBtn = (TextView) mHeadView.findViewById(R.id.save_btn);
        mRemarkEt = (EditText) findViewById(R.id.remark_et);
        mSmartDeviceRecycleView= (RecyclerView) findViewById(R.id.smart_device_listview);
        mSmartDeviceTitle = (TextView) findViewById(R.id.smart_device_title);
        mModifyLayout = (LinearLayout) findViewById(R.id.modify_linear_layout);
    }

    @Override
    protected void initListener() {
        mModifyBtn.setOnClickListener(this);
        mHeadView.findViewById(R.id.header_back_iv).setOnClickListener(this);
        mSaveBtn.setOnClickListener((this));
        // Passes a limit of 20 to LengthLimitTextWatcher for the remark field.
        mRemarkEt.addTextChangedListener(new LengthLimitTextWatcher(mRemarkEt, 20));
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the comparisons in mReceiver.onReceive; the receiver is
        // unregistered in onDestroy.
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(18));
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list and adapter are set up before the presenter starts, because doInit may already
        // call setSmartDeviceList, which fills this list and notifies the adapter.
        mSmartDeviceList = new ArrayList<>();
        mAdapter = new SmartDeviceRecycleAdapter(mSmartDeviceList,this);
        mAdapter.setIsDeviceDetail(true);
        mAdapter.setListener(this);
        mSmartDeviceRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mSmartDeviceRecycleView.setAdapter(mAdapter);

        mPresenter = new MyDeviceDetailPresenter(this,this);
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public TextView getTitleTv() {
        return mTitleView;
    }

    @Override
    public CircleImageView getPhotoView() {
        return mPhotoImage;
    }

    @Override
    public TextView getNickNameView() {
        return mNickName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.modify_btn:
                mPresenter.showSaveBtn();
                break;
            case R.id.save_btn:
                mPresenter.saveRemark();
                break;
        }
    }

    @Override
    public LinearLayout getModifyLayout() {
        return mModifyLayout;
    }

    @Override
    public void setDevice(UserInfo device) {
        mDevice = device;
    }

    @Override
    public UserInfo getDevice() {
        return mDevice;
    }

    @Override
    public TextView getSaveBtn() {
        return mSaveBtn;
    }

    @Override
    public EditText getRemarkEt() {
        return mRemarkEt;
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
    }

    @Override
    public void onItemLongClick(int position) {
        // Needs mDevice to have been set through setDevice first, and position must still be a
        // valid index into mSmartDeviceList.
        mPresenter.showDeviceDeleteDialog(mDevice.getUid(),mSmartDeviceList.get(position),position);
    }

    @Override
    public void onItemClick(int position, String objId) {

    }

    @Override
    public void setSmartDeviceList(ArrayList<DeviceBean> objList) {
        // A null list is ignored and the current items stay; an empty list clears them and hides
        // the section title.
        if (objList == null) return;
        int count = objList.size();
        LogUtils.e(null, "外联设备个数=" + count);
        mSmartDeviceTitle.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        // Clears and refills the shared instance instead of replacing it, so the adapter keeps
        // seeing the same list.
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(objList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDelete(int position) {
        mAdapter.notifyItemRemoved(position);
        mSmartDeviceTitle.setVisibility(mSmartDeviceList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setModifyMode(boolean modifyMode) {
        mAdapter.setModifyMode(modifyMode);
        // Every row has to be redrawn when the mode changes, so a full refresh is used.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<DeviceBean> getSmartDeviceList() {
        return mSmartDeviceList;
    }

    @Override
    public void removeOriginObj(DeviceBean obj) {
            // The adapter's original list is passed to the presenter, which does the removal from
            // it.
            mPresenter.removeObjWhenDelete(mAdapter.getmOriginList(),obj);
    }

    @Override
    public ArrayList<DeviceBean> getOriginDataList() {
        return mAdapter.getmOriginList();
    }


    @Override
    public void show(String message) {
        super.showMsg(message);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = (JniResponse) intent.getParcelableExtra("response");
            // Broadcasts without a "response" extra are dropped before the action is checked.
            if (response == null) {
                return;
            }
            if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveSmartDeviceResult(response);
            } else if(String.valueOf(18).equals(intent.getAction())){
                mPresenter.solveDeviceRemarkModify(response);
            }
        }
    };
}
