/*
 * Shows one device's detail screen: a header with its photo, account, remark and battery, and a
 * pull-to-refresh list. The list combines content items, an optional section of attached smart
 * devices and a trailing delete entry. The screen is the view side of CircleDetailPresenter:
 * clicks, refreshes and adapter callbacks are forwarded to it, and it pushes data back through the
 * setter methods. Replies arrive as LocalBroadcastManager broadcasts carrying a JniResponse, and
 * the action string selects which presenter handler processes them. The shared list fields must be
 * changed together with adapter notifications, because the adapter reads the same list object.
 */
package com.veldevel.sanlink.app.main.circle.detail.lowversion;

import io.reactivex.functions.Action;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XLinearLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.circle.detail.CircleDetailPresenter;
import com.veldevel.sanlink.app.main.circle.detail.ICircleDetailView;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;

/**
 * 这是环聊界面里的机器人详情界面
 */
public class CircleDetailLowversionActivity extends BaseActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, XLinearLayout.OnScrollChangeListener, ICircleDetailView, CircleDetailRecycleItemAdapter.onContentItemClickListener {

    /**
     * 机器人照片视图
     **/
    private CircleImageView mPhotoView;
    /**
     * 机器人电量图标
     **/
    private ImageView mBatteryIv;
    /**
     * 机器人电量文本视图
     **/
    private TextView mBatteryTv;
    /**
     * 机器人账号
     **/
    private TextView mDeviceAccountTv;
    /**
     * 机器人备注
     **/
    private TextView mDeviceRemarkTv;
    /**
     * 修改备注的按钮
     **/
    private ImageView mModifyRemarkIv;
    /**
     * 刷新容器...
     **/
    private PullRefreshLayout mRefreshLayout;
    /**
     * 列表视图
     **/
    private XRecyclerView mRecycleView;
    /**
     * 界面逻辑处理
     **/
    private CircleDetailPresenter mPresenter;
    /**
     * 界面数据来源
     **/
    private ArrayList<CircleDetailItemBean> mItemList;
    /**
     * 列表数据
     **/
    private ArrayList<Object> mDataList;
    /**
     * Built over mDataList itself, so every edit of mDataList must be followed by a matching
     * notify call on this adapter.
     */
    private CircleDetailRecycleItemAdapter mItemAdapter;
    private UserInfo mDeviceInfo;
    /**
     * 添加智能设备按钮
     **/
    private ImageView mAddSmartDevice;
    /**
     * 智能列表的原始数据源
     **/
    private ArrayList<DeviceBean> mSmartDeviceList;
    /**
     * 内部Handler
     **/
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();

    private static class InteralHandler extends Handler {
    }

    /**
     * Numeric actions are registered as their decimal strings, so each branch compares against
     * String.valueOf of the same number used in initReceiver.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())) {//收到转移成功广播
                LogUtils.e(null, "收到转移成功的广播");
                INTERAL_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPresenter != null && !isFinishing() && !isDestroyed()) {
                            return;
                        }

                    }
                }, 300);
                // Returning here means the transfer broadcast never reaches the response handling
                // below.
                return;
            }
            // Broadcasts without a "response" extra are dropped before any presenter call.
            final JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            if (String.valueOf(29).equals(intent.getAction())) {

            } else if (String.valueOf(26).equals(intent.getAction())) {
                mPresenter.solveCmdRequestResult(response);
            } else if (String.valueOf(18).equals(intent.getAction())) {//备注修改
                mPresenter.solveDeviceRemarkModify(response);
            } else if (String.valueOf(9).equals(intent.getAction())) {
                mPresenter.solveDeleteDevice(response);
            } else if (String.valueOf(52).equals(intent.getAction())) {//判断是否管理员
                mPresenter.solveIsAdmin(response);
            }

        }
    };

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_circle_detail_lowversion);
        mPhotoView = (CircleImageView) findViewById(R.id.imageview_id);
        mBatteryIv = (ImageView) findViewById(R.id.battery_image);
        mBatteryTv = (TextView) findViewById(R.id.battery_text);
        mDeviceAccountTv = (TextView) findViewById(R.id.device_account);
        mDeviceRemarkTv = (TextView) findViewById(R.id.device_remark);
        mModifyRemarkIv = (ImageView) findViewById(R.id.modify_remark);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        mAddSmartDevice = (ImageView) findViewById(R.id.header_add_iv);
        mRecycleView = (XRecyclerView) findViewById(R.id.refresh_content);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.setRefresh(true);
        mRecycleView.setLoad(false);
    }

    @Override
    protected void initListener() {
        mModifyRemarkIv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mAddSmartDevice.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(29));
        intentFilter.addAction(String.valueOf(26));
        intentFilter.addAction(String.valueOf(18));//备注修改的监听
        intentFilter.addAction(String.valueOf(9));//删除绑定
        intentFilter.addAction(String.valueOf(52));//是否是管理员
        intentFilter.addAction("com.qihan.cn.qlink_transfer_permission_success");//转移权限
        // Registered with the local manager; onDestroy unregisters the same receiver instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.device_detail));
        mItemList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mSmartDeviceList = new ArrayList<>();
        // Requires initView to have run first, since mRecycleView is set there and is used right
        // after.
        mItemAdapter = new CircleDetailRecycleItemAdapter(mDataList, this);
        mItemAdapter.setLookErWeiMaListener(this);
        mRecycleView.setAdapter(mItemAdapter);
        mPresenter = new CircleDetailPresenter(this, this);
        // Loading begins from the launching intent; the presenter answers through setDeviceInfo,
        // setBatteryInfo and the list setters.
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // The handler is static and shared by every instance, and a null token removes all of its
        // pending callbacks and messages, including ones posted by other instances.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_remark://修改备注
                DataStatisticsUtil.writeFunctionToDB(9, 2309, this);
                // Uses mDeviceInfo directly, so setDeviceInfo must already have run with a
                // non-null value.
                mPresenter.showModifyDialog(mDeviceInfo.getRemark(), true, null, 0, false, -1);//修改备注
                break;
            case R.id.header_add_iv://添加智能设备
                DataStatisticsUtil.writeFunctionToDB(9, 2308, this);
                mPresenter.addSmartDeviceByQRCode();
                break;
        }
    }

    @Override
    public void setDeviceInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        mDeviceInfo = info;
        mPhotoView.setImageResource(MatchUtil.getRobotIcon(mDeviceInfo.getType()));
        mDeviceAccountTv.setText(mDeviceInfo.getNickname());
        // An empty or null remark falls back to the no-remark string, so the label is never left
        // blank.
        mDeviceRemarkTv.setText(getString(R.string.remark) + "" +
                (TextUtils.isEmpty(mDeviceInfo.getRemark()) ? getString(R.string.no_remark) : mDeviceInfo.getRemark()));
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setBatteryInfo(int batteryValue) {
        mBatteryIv.setImageResource(mPresenter.getBatteryStatusImage(batteryValue));
        mBatteryIv.setVisibility(View.VISIBLE);
        mBatteryTv.setText(batteryValue + "%");
        mBatteryTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentItemList(ArrayList<CircleDetailItemBean> dataList) {
        if (dataList == null) {
            return;
        }
        LogUtils.e(null, "itemList.size=" + dataList.size());
        mItemList.clear();
        // Only the backing list changes; notifyContentItem must be called to show it.
        mItemList.addAll(dataList);
    }

    @Override
    public void notifyContentItem() {
        synchronized (this) {
            // Rebuilds the list under this activity's monitor. With 3 items and 2 smart devices
            // the result is item×3, the "smarttitle:" header at index 3, device×2, then
            // "deletebtn": 7 entries. With no devices there is no header, so there are 4 entries.
            mDataList.clear();
            mDataList.addAll(mItemList);
            if (mSmartDeviceList.size() != 0) {
                mDataList.add("smarttitle:" + getString(R.string.outter_device));//主要是和其他部分进行分割作用
            }
            mDataList.addAll(mSmartDeviceList);
            mDataList.add("deletebtn");//这是删除按钮
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<CircleDetailItemBean> getContentItemList() {
        return mItemList;
    }

    @Override
    public void setSmartDeviceList(ArrayList<DeviceBean> dataList) {
        if (dataList == null) {
            return;
        }
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(dataList);
        // Unlike setContentItemList, this one refreshes the list immediately.
        notifyContentItem();//刷新界面
    }

    @Override
    public ArrayList<DeviceBean> getSmartList() {
        // Returns the live list, not a copy, so a caller's removals are seen by
        // notifySmartDelete's emptiness check.
        return mSmartDeviceList;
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
    public void setNewRemark(String remark) {
        // Writes the remark as given, without the no-remark fallback used in setDeviceInfo.
        mDeviceRemarkTv.setText(getString(R.string.remark) + remark);
    }

    @Override
    public void onRefresh() {
        LogUtils.e(null, "执行刷新 isRefreshing=" + mRefreshLayout.isRefreshing());
        mPresenter.onRefreshData();
    }

    @Override
    public PullRefreshLayout getFreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public int onGetScrollY() {
        return 0;
    }

    @Override
    public void onPermissionManage() {
        DataStatisticsUtil.writeFunctionToDB(9, 2311, this);
        mPresenter.clickPermissionManage();
    }

    @Override
    public void onLookErWeiMa() {
        DataStatisticsUtil.writeFunctionToDB(9, 2310, this);
        mPresenter.lookErWeiMa();
    }

    @Override
    public void onLookContacts() {
        mPresenter.goDeviceContacts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only successful scan results are used; the scanned text comes from the "result" extra,
        // so data must be non-null here.
        if (requestCode == CircleDetailPresenter.REQUESTCODE_ADD_SMARTDEVICE) {//扫码结果
            LogUtils.e(null, "result=" + data.getStringExtra("result"));
            mPresenter.showSmartDeviceAddDialog(data.getStringExtra("result"));
        }
    }

    @Override
    public void onDeleteDevice() {
        DataStatisticsUtil.writeFunctionToDB(9, 2315, this);
        mPresenter.showDeviceDeleteDialog(mDeviceInfo.getUid());
    }

    @Override
    public void onLongClickSmartDeviceItem(int position, DeviceBean deviceBean) {
        mPresenter.doOperateOutterDevice(position, deviceBean);
    }

    @Override
    public void onClickSmartDeviceItem(int position, DeviceBean deviceBean) {

    }

    @Override
    public void notifySmartDelete(int originPos) {
        // originPos indexes the combined list and must be in range. Example with 3 items and one
        // device: removing index 4 leaves [item×3, header, "deletebtn"]. The device list is then
        // empty and 5 > 3, so the header at index 3 is removed as well. This relies on the device
        // having already been removed from mSmartDeviceList.
        mDataList.remove(originPos);
        mItemAdapter.notifyItemRemoved(originPos);
        int diffSize = mItemList.size();//差值
        if (mSmartDeviceList.size() == 0 && mDataList.size() > diffSize) {//只有当没有外接设备并且存在列表标题项时才执行
            Object itemObj = mDataList.get(diffSize);
            if (itemObj != null && itemObj instanceof String && ((String) itemObj).startsWith("smarttitle:")) {
                mDataList.remove(itemObj);
                mItemAdapter.notifyItemRemoved(diffSize);
            }
        }
    }

    @Override
    public void updateSmartRemark(int position, String newRemark) {
        if (position >= mDataList.size() || newRemark == null) {
            return;
        }
        // Header and delete entries are strings, so they are skipped here and only device rows can
        // be renamed.
        if (!(mDataList.get(position) instanceof DeviceBean)) {
            return;
        }
        ((DeviceBean) mDataList.get(position)).setDevice_name(newRemark);//直接在此处修改
        mItemAdapter.notifyItemChanged(position);
    }

    @Override
    public RecyclerView getSmartListView() {
        // Returns null, so callers can't reach a separate smart-device list view through this
        // method.
        return null;
    }

    @Override
    public TextView getStatus() {
        return null;
    }
}
