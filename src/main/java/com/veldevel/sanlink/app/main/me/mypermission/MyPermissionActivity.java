/*
 * Hosts the permission screen. It finds its views and hands itself to a MyPermissionPresenter as
 * both context and view. It then forwards clicks, list taps and local broadcasts to that
 * presenter, which sends results back through the IPermissionView setters and getters. The
 * presenter is shared state for every handler here: onClick, onItemClick, onResume and the
 * receiver all use it, so it must be created in initData before any of them runs.
 */
package com.veldevel.sanlink.app.main.me.mypermission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.util.CacheUtil;
import com.veldevel.lib.view.CircleImageView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.PermissionGroup;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.view.DeviceListDialog;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;

public class MyPermissionActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        DeviceListAdapter.OnDeviceItemclickListener, IPermissionView {
    private TextView mTitleTv;
    private ImageView mBackImage;
    private TextView mRobotName;
    private DeviceListDialog mDeviceDialog;
    private RecyclerView mDeviceListView;
    private DeviceListAdapter mDeviceAdapter;
    private CircleImageView mDevicePhoto;
    private TextView mDeviceContentName;
    private ArrayList<UserInfo> mDeviceList;

    private PermissionGroupAdapter mGroupAdapter;
    private ArrayList<PermissionGroup> mGroupList;
    private ListView mGroupListView;
    /**
     * Device the screen currently acts on; null until the presenter sets it, and setDeviceList
     * turns null into the adapter's current id of -1.
     */
    private UserInfo mChoosenDevice;
    private MyPermissionPresenter mPresenter;
    private Button mTransferBtn;
    private RelativeLayout mActivateLayout;
    private TextView mActivateBtn;
    /**
     * 0 until the first onResume, then 1; it lets onResume skip the permission refresh when the
     * screen first appears.
     */
    private int mIsFirst = 0;

    @Override
    public void show(String msg) {
        // Delegates to the inherited showMsg so the presenter can show messages through the view
        // interface.
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        // Header widgets are looked up inside the included header view, the rest in the whole
        // layout.
        setContentView(R.layout.activity_mypermission);
        View header = findViewById(R.id.header_id);
        mTitleTv = (TextView) header.findViewById(R.id.title_tv_id);
        mBackImage = (ImageView) header.findViewById(R.id.header_back_iv);
        mRobotName = (TextView) header.findViewById(R.id.header_robot_name);
        // The robot name, device photo and device name start hidden; their getters let the
        // presenter change them later.
        mRobotName.setVisibility(View.INVISIBLE);

        mDevicePhoto = (CircleImageView) findViewById(R.id.device_photo);
        mDevicePhoto.setVisibility(View.GONE);
        mDeviceContentName = (TextView) findViewById(R.id.device_name);
        mDeviceContentName.setVisibility(View.GONE);

        mTransferBtn = (Button) findViewById(R.id.transfer_btn);
        mGroupListView = (ListView) findViewById(R.id.group_list);
        mActivateLayout = (RelativeLayout) findViewById(R.id.transfer_layout);
        mActivateBtn = (TextView) findViewById(R.id.activate_permission);
    }

    @Override
    protected void initListener() {
        // The activity is the single click and item listener; onClick and onItemClick branch on
        // the view id.
        mBackImage.setOnClickListener(this);
        mRobotName.setOnClickListener(this);
        mTransferBtn.setOnClickListener(this);
        mGroupListView.setOnItemClickListener(this);
        mActivateBtn.setOnClickListener(this);

    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // Actions are the strings of 52 and 26, and the receiver compares against the same
        // strings, so both places must change together.
        filter.addAction(String.valueOf(52));
        filter.addAction(String.valueOf(26));
        filter.addAction("com.qihan.cn.qlink_transfer_permission_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPermissionReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The activity is passed both as the Context and as the IPermissionView.
        mPresenter = new MyPermissionPresenter(this, this);
        // The adapter keeps this same list object, so setGroupDataList refills it in place instead
        // of replacing it.
        mGroupList = new ArrayList<>();
        mGroupAdapter = new PermissionGroupAdapter(this, mGroupList);
        mGroupListView.setAdapter(mGroupAdapter);
        // Runs last, so the group adapter is attached before the presenter can deliver groups.
        mPresenter.doInit(getIntent());
    }

    @Override
    public TextView getTitleTv() {
        return mTitleTv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.header_robot_name:
                mPresenter.showDeviceDialog();
                break;
            // cancel_image is not looked up in initView; clicks on it reach here only from views
            // given this listener through getOnclickListener.
            case R.id.cancel_image:
                mPresenter.dismissDeviceDialog();
                break;
            case R.id.transfer_btn:
                // Records the transfer tap before branching: when not bound, the bind dialog
                // opens; when bound, the transfer dialog opens.
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_ZHINENGQUAN, DACode.FUNCTION_ZHINENGQUAN_GUANLIYUANZHUANRANG, this);
                if (!mPresenter.isBound()) {
                    mPresenter.showBindDialog();
                } else {
                    mPresenter.showTransferDialog();
                }
                break;
            case R.id.activate_permission:
                mPresenter.activationAuthority();
                break;
        }

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#setChoosenDevice(com.veldevel.sanlink.entity.UserInfo)
     */
    @Override
    public void setChoosenDevice(UserInfo user) {
        this.mChoosenDevice = user;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getChooseDevice()
     */
    @Override
    public UserInfo getChooseDevice() {
        return mChoosenDevice;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getRobotNameTv()
     */
    @Override
    public TextView getRobotNameTv() {
        return mRobotName;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#setDeviceDialog(com.veldevel.sanlink.view.DeviceListDialog)
     */
    @Override
    public void setDeviceDialog(DeviceListDialog dialog) {
        this.mDeviceDialog = dialog;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getDeviceDialog()
     */
    @Override
    public DeviceListDialog getDeviceDialog() {
        return mDeviceDialog;
    }


    /**
     * Both listener getters return the activity itself, so handlers attached through them land in
     * onClickDeviceItem and onClick here.
     */
    @Override
    public DeviceListAdapter.OnDeviceItemclickListener getDeviceItemClickListener() {
        return this;
    }

    @Override
    public View.OnClickListener getOnclickListener() {
        return this;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#setDeviceListView(android.support.v7.widget.RecyclerView)
     */
    @Override
    public void setDeviceListView(RecyclerView mDeviceListView) {
        // Must run before setDeviceList, which uses the list and adapter made here; each call
        // starts them fresh and empty.
        this.mDeviceListView = mDeviceListView;
        mDeviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceListAdapter(this, mDeviceList, true);
        mDeviceAdapter.setClickListener(this);
        this.mDeviceListView.setAdapter(mDeviceAdapter);
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getDeviceListView()
     */
    @Override
    public RecyclerView getDeviceListView() {
        return mDeviceListView;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#setDeviceList(java.util.ArrayList)
     */
    @Override
    public void setDeviceList(ArrayList<UserInfo> deviceList) {
        // A null list leaves the current contents untouched.
        if (deviceList == null)
            return;
        // The contents are copied into the list the adapter holds rather than swapping the list,
        // so the adapter keeps seeing the same object.
        mDeviceList.clear();
        mDeviceList.addAll(deviceList);
        // -1 stands for no chosen device; otherwise the chosen device's uid is passed.
        mDeviceAdapter.setCurrentDeviceId(mChoosenDevice == null ? -1 : mChoosenDevice.getUid());
        mDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int viewID = parent.getId();
        switch (viewID) {
            // Taps from a list with id device_list_id are ignored; group taps pass the tapped
            // group's mGroupEnName to the presenter.
            case R.id.device_list_id:
                break;
            case R.id.group_list:
                mPresenter.goLookUpPermission(mGroupList.get(position).mGroupEnName);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes re-query the groups only when the shared isPermissionModify flag was set,
        // and clear it so one change causes one refresh. On the first resume the flag is only
        // cleared: flag true and mIsFirst 0 gives no query, then flag false and mIsFirst 1.
        if (CacheUtil.getInstance().isPermissionModify && mIsFirst != 0) {
            CacheUtil.getInstance().isPermissionModify = false;
            mPresenter.queryPermissionGroups();
        }
        if (mIsFirst == 0) {
            CacheUtil.getInstance().isPermissionModify = false;
            mIsFirst = 1;
        }
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getDevicePhoto()
     */
    @Override
    public CircleImageView getDevicePhoto() {
        return mDevicePhoto;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getDeviceContentName()
     */
    @Override
    public TextView getDeviceContentName() {
        return mDeviceContentName;
    }

    /**
     * Registered in initReceiver for the three actions and unregistered in onDestroy.
     */
    public BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent it) {
            // A transfer success closes the screen at once, before any response extra is read.
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(it.getAction())) {
                LogUtils.e(null, "收到转移成功的广播");
                finish();
                return;
            }
            // The other two actions need a JniResponse under the extra key response; without one
            // the broadcast is dropped.
            JniResponse response = it.getParcelableExtra("response");
            if (response == null)
                return;
            if (String.valueOf(52).equals(it.getAction())) {
                mPresenter.solveIsAdmin(response);
            } else if (String.valueOf(26).equals(
                    it.getAction())) {
                mPresenter.solvePermission(response);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in initReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mPermissionReceiver);
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getTransferLayout()
     */
    @Override
    public Button getTransferLayout() {
        // Returns the transfer button, not a layout.
        return mTransferBtn;
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#getGroupListView()
     */
    @Override
    public ListView getGroupListView() {
        return mGroupListView;
    }

    @Override
    public RelativeLayout getActivateLayout() {
        return mActivateLayout;
    }

    @Override
    public void showActivateState(boolean isShowHas) {
        // true shows the disabled activated style; false shows the enabled go-activate style,
        // whose click calls activationAuthority through onClick.
        if (isShowHas) {
            mActivateBtn.setText(getString(R.string.has_activate));
            mActivateBtn.setBackgroundResource(R.drawable.shape_permission_activated_btn);
            mActivateBtn.setEnabled(false);
        } else {
            mActivateBtn.setText(getString(R.string.go_activate));
            mActivateBtn.setBackgroundResource(R.drawable.shape_permission_goactivate_btn);
            mActivateBtn.setEnabled(true);
        }
    }

    /* (non-Javadoc)
     * @see com.veldevel.sanlink.app.main.me.mypermission.IPermissionView#setGroupDataList(java.util.ArrayList)
     */
    @Override
    public void setGroupDataList(ArrayList<PermissionGroup> groupList) {
        if (groupList == null)
            return;
        // Refills the list the adapter was built with; a null list is ignored above.
        mGroupList.clear();
        mGroupList.addAll(groupList);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickDeviceItem(int position) {
        // Maps the tapped position to the uid of that entry in the list last passed to
        // setDeviceList.
        mPresenter.deviceListItemClick(mDeviceList.get(position).getUid());
    }

    @Override
    public void onLongClickDeviceItem(int position) {

    }
}
