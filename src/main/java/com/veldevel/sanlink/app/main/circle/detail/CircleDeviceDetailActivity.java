/*
 * Shows one circle device: its icon and name, battery and status, a list of setting rows, and a
 * list of attached smart devices. initView finds the views that initListener and initData then
 * use, and initData builds both adapters over lists the activity owns before creating
 * CircleDetailPresenter with the launching intent. The presenter drives the screen through
 * ICircleDetailView, pushing data through the setters or editing the lists returned by the getters
 * and then asking for a notify. Results arrive as local broadcasts whose actions are numeric
 * strings carrying a JniResponse, and row taps arrive through the adapter callbacks.
 */
package com.veldevel.sanlink.app.main.circle.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.view.CircleImageView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XLinearLayout;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.kindergarten.school.classes.student.add.AddStudentActivity;
import com.veldevel.sanlink.app.main.me.mydevices.devicedetail.SmartDeviceRecycleAdapter;
import com.veldevel.sanlink.entity.CircleDetailItemBean;
import com.veldevel.sanlink.entity.DBCompanyRobot;
import com.veldevel.sanlink.entity.DeviceBean;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.db.CompanyRobotDBManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.util.LogUtils;
import com.veldevel.sanlink.util.MatchUtil;

import java.util.ArrayList;

/**
 * 圈子中的设备详情界面
 */
public class CircleDeviceDetailActivity extends BaseActivity implements View
        .OnClickListener, PullRefreshLayout.OnRefreshListener, XLinearLayout.OnScrollChangeListener,
        CircleDetailContentItemAdapter.onContentItemClickListener, ICircleDetailView,
        SmartDeviceRecycleAdapter.SmartDeviceListListener {

    /**
     * Static, so one handler is shared by every instance of this screen. In this file it only
     * carries the delayed permission recheck posted by the receiver.
     */
    public static final InteralHandler INTERAL_HANDLER = new InteralHandler();
    private RecyclerView mItemRecycleView;
    private CircleImageView mPhotoView;
    private TextView mDeviceAccountTv;
    private RecyclerView mSmartListView;
    private TextView mSmartTitle;
    private Button mDeleteDeviceBtn;
    private PullRefreshLayout mRefreshLayout;
    private ImageView mAddSmartDevice;
    private XLinearLayout mRefreshContent;
    private UserInfo mDeviceInfo;
    private ArrayList<CircleDetailItemBean> mItemList;
    private CircleDetailContentItemAdapter mItemAdapter;
    private ArrayList<DeviceBean> mSmartDeviceList;
    private SmartDeviceRecycleAdapter mSmartDeviceAdapter;
    private CircleDetailPresenter mPresenter;
    /**
     * Device info read from the intent extras by onClickName. The request code 1 branch of
     * onActivityResult does nothing until this is set.
     */
    private UserInfo userInfo;
    //设备状态
    private TextView mDeviceStatus;
    //电池电量图标
    private ImageView mPowerView;
    //电池电量文本
    private TextView mPowerText;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            // The transfer broadcast is checked first and returns before the JniResponse is read,
            // so it needs no response extra. Every other action is dropped when that extra is
            // missing.
            if ("com.qihan.cn.qlink_transfer_permission_success".equals(intent.getAction())) {
                LogUtils.e(null, "收到转移成功的广播");
                //收到转移成功的广播，延迟300毫秒后处理
                INTERAL_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        // The runnable runs 300 ms later, when the screen may already be closing,
                        // so it bails out instead of calling into the presenter for a finished
                        // activity.
                        if (mPresenter == null || isFinishing() || isDestroyed()) {
                            return;
                        }
                        //重新检查权限
                        mPresenter.judgeIsAdmin();
                    }
                }, 300);
                return;
            }
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            String action = intent.getAction();
            //接受机器人列表返回
            if (String.valueOf(29).equals(intent.getAction())) {
            } else if (String.valueOf(26).equals(action)) {
                // Each numeric action goes to its presenter handler with the parsed response. Only
                // actions added in initReceiver reach this receiver.
                mPresenter.solveCmdRequestResult(response);
            } else if (String.valueOf(18).equals(intent.getAction())) {
                mPresenter.solveDeviceRemarkModify(response);
            } else if (String.valueOf(9).equals(intent.getAction())) {
                mPresenter.solveDeleteDevice(response);
            } else if (String.valueOf(52).equals(intent.getAction())) {
                //判断用户是不是管理员
                mPresenter.solveIsAdmin(response);
            } else if (String.valueOf(155).equals(intent.getAction())) {
            }
        }
    };

    @Override
    public void show (String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView () {
        setContentView(R.layout.activity_circle_device_detail);
        mItemRecycleView = (RecyclerView) findViewById(R.id.item_recycleview_id);
        mPhotoView = (CircleImageView) findViewById(R.id.imageview_id);
        mDeviceAccountTv = (TextView) findViewById(R.id.device_account);
        mSmartListView = (RecyclerView) findViewById(R.id.smart_device_listview);
        mSmartTitle = (TextView) findViewById(R.id.smart_device_title);
        mDeleteDeviceBtn = (Button) findViewById(R.id.delete_device_btn);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_layout);
        mAddSmartDevice = (ImageView) findViewById(R.id.header_right_iv);
        mRefreshContent = (XLinearLayout) findViewById(R.id.refresh_content);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mPowerView = (ImageView) findViewById(R.id.power_view);
        mPowerText = (TextView) findViewById(R.id.power_text);
        mAddSmartDevice.setImageResource(R.mipmap.refresh);
        mAddSmartDevice.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener () {
        mDeleteDeviceBtn.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mAddSmartDevice.setOnClickListener(this);
        mRefreshContent.setScrollChangeListener(this);
    }

    @Override
    protected void initReceiver () {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(18));
        filter.addAction(String.valueOf(9));
        filter.addAction(String.valueOf(52));
        filter.addAction("com.qihan.cn.qlink_transfer_permission_success");
        filter.addAction(String.valueOf(155));
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void initData (Bundle savedInstanceState) {
        setTitleText(getString(R.string.device_detail));
        mItemRecycleView.setLayoutManager(new LinearLayoutManager(this));
        //初始化滑动外部的那个控件
        mItemList = new ArrayList<>();
        mItemAdapter = new CircleDetailContentItemAdapter(this, mItemList);
        mItemAdapter.setLookErWeiMaListener(this);
        mItemRecycleView.setAdapter(mItemAdapter);
        mSmartDeviceList = new ArrayList<>();
        mSmartDeviceAdapter = new SmartDeviceRecycleAdapter(mSmartDeviceList, this);
        mSmartDeviceAdapter.setIsDeviceDetail(false);
        mSmartDeviceAdapter.setListener(this);
        mSmartListView.setLayoutManager(new LinearLayoutManager(this));
        mSmartListView.setNestedScrollingEnabled(false);
        mSmartListView.setAdapter(mSmartDeviceAdapter);
        // Created after both lists and adapters exist, so any view method the presenter calls from
        // doInit finds them ready.
        mPresenter = new CircleDetailPresenter(this, this);
        mPresenter.doInit(getIntent());
        setCanCancelToast(true);
    }

    @Override
    public void onClick (View v) {
        // The delete case reads mDeviceInfo, which stays null until setDeviceInfo has received a
        // non-null value.
        switch (v.getId()) {
            case R.id.header_right_iv://刷新
                mPresenter.onRefreshData();
                break;
            case R.id.modify_remark://修改备注名
                DataStatisticsUtil.writeFunctionToDB(9, 2309, this);
                mPresenter.showModifyDialog(mDeviceInfo.getRemark(), true, null, 0, false, -1);
                break;

            case R.id.delete_device_btn://删除设备
                DataStatisticsUtil.writeFunctionToDB(9, 2315, this);
                mPresenter.showDeviceDeleteDialog(mDeviceInfo.getUid());
                break;
        }
    }


    @Override
    public void setDeviceInfo (UserInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        mDeviceInfo = deviceInfo;
        mPhotoView.setImageResource(MatchUtil.getRobotIcon(mDeviceInfo.getType()));
        // The shown name prefers a matching company robot record found by group id and uid;
        // without one, the nickname is shown.
        DBCompanyRobot dbCompanyRobot = CompanyRobotDBManager.getInstance(this).queryByRobotId
                (deviceInfo.getGroupId(), deviceInfo.getUid());
        String deviceAccount = mDeviceInfo.getNickname();
        String userName = deviceAccount;
        if (dbCompanyRobot != null) {
            userName = dbCompanyRobot.getName();
        }
        mDeviceAccountTv.setText(userName);
    }


    @Override
    public UserInfo getDeviceInfo () {
        return mDeviceInfo;
    }

    @Override
    public void setBatteryInfo (int level) {
        int color;
        int normalColor = Color.parseColor("#6EB9F4");

        // Colour bands: 60 and above uses the normal colour, 30 to 59 one alert colour, and below
        // 30 a second one. For level 45 the text is "45%" in the 30-to-59 colour, and the icon
        // comes from the 21-to-45 band of getBatteryStatusImage.
        if (level < 60) {
            if (level >= 30) {
                color = Color.parseColor("#FF7F50");
            } else {
                color = Color.parseColor("#FF0000");
            }
        } else {
            color = normalColor;
        }
        mPowerView.setImageResource(getBatteryStatusImage(level));
        mPowerText.setText(String.format("%s%s", level, "%"));
        mPowerText.setTextColor(color);
    }

    @Override
    public void onItemClick (int position, String tag) {
    }

    @Override
    public void onItemLongClick (int position) {
        // Hands the long-pressed row index to the presenter.
        mPresenter.doOperateOutterDevice(position, null);
    }

    @Override
    public void setContentItemList (ArrayList<CircleDetailItemBean> itemList) {
        if (itemList == null) {
            return;
        }
        LogUtils.e(null, "itemList.size=" + itemList.size());
        // Refills the list the adapter already holds instead of replacing it, so the adapter sees
        // the new rows. A null argument leaves the old rows in place.
        mItemList.clear();
        mItemList.addAll(itemList);
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLookErWeiMa () {
        DataStatisticsUtil.writeFunctionToDB(9, 2310, this);
        mPresenter.lookErWeiMa();
    }

    @Override
    public void onLookContacts () {
        //进入通讯录界面
        mPresenter.goDeviceContacts();
    }

    @Override
    public void notifySmartDelete (int position) {
        // Only notifies. The caller must already have removed the row from the list returned by
        // getSmartList, because the title visibility is computed from that list's current size.
        mSmartDeviceAdapter.notifyItemRemoved(position);
        mSmartTitle.setVisibility(mSmartDeviceList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // A null token removes every pending callback and message. Because the handler is static,
        // this also drops runnables posted by any other instance.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyContentItem () {
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<CircleDetailItemBean> getContentItemList () {
        // Returns the list object the adapter renders, so a caller that edits it must follow with
        // notifyContentItem.
        return mItemList;
    }

    @Override
    public void setSmartDeviceList (ArrayList<DeviceBean> smartList) {
        if (smartList == null) {
            return;
        }
        int size = smartList.size();
        LogUtils.e(null, "deviceSize=" + size);
        // The section title is hidden when the new list is empty; for example, a size of 0 sets it
        // GONE. A null list changes nothing.
        mSmartTitle.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        mSmartDeviceList.clear();
        mSmartDeviceList.addAll(smartList);
        mSmartDeviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void setNewRemark (String newRemark) {

    }

    @Override
    public RecyclerView getSmartListView () {
        return mSmartListView;
    }

    @Override
    public ArrayList<DeviceBean> getSmartList () {
        // The same list object the smart device adapter renders, so edits made through it need a
        // matching notify call.
        return mSmartDeviceList;
    }

    @Override
    public void showDialog () {
        super.showDialog();
    }

    @Override
    public void dismissDialog () {
        super.dismissDialog();
    }

    @Override
    public void onRefresh () {
        LogUtils.e(null, "执行刷新 isRefreshing=" + mRefreshLayout.isRefreshing());
        //刷新数据
        mPresenter.onRefreshData();
    }

    @Override
    public PullRefreshLayout getFreshLayout () {
        return mRefreshLayout;
    }

    @Override
    public TextView getStatus () {
        return mDeviceStatus;
    }

    /**
     * 权限管理
     */
    @Override
    public void onPermissionManage () {
        DataStatisticsUtil.writeFunctionToDB(9, 2311, this);
        mPresenter.clickPermissionManage();
    }

    @Override
    public void onRobotPassword () {
        mPresenter.openRobotPassword();
    }

    /**
     * 修改昵称
     */
    @Override
    public void onClickName () {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable("deviceinfo");
            // The extra must be a UserInfo stored under "deviceinfo". The editor opens only when a
            // company robot record matches its group id and uid, and the parsed value is kept in
            // userInfo for onActivityResult.
            if (parcelable != null && parcelable instanceof UserInfo) {
                userInfo = (UserInfo) parcelable;
                DBCompanyRobot robot = CompanyRobotDBManager.getInstance
                        (this).queryByRobotId(userInfo.getGroupId(), userInfo.getUid());
                if (robot != null) {
                    //当前要修改的是机器人的名字
                    AddStudentActivity.startActivity(this, robot.getCompanyId(), robot.getDepartId
                            (), robot.getRobotUid(), true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored. For an OK result of the smart device request, data
        // must be non-null because its result extra is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        //解析二维码
        if (requestCode == CircleDetailPresenter.REQUESTCODE_ADD_SMARTDEVICE) {
            LogUtils.e(null, "result=" + data.getStringExtra("result"));
            mPresenter.showSmartDeviceAddDialog(data.getStringExtra("result"));
        } else if (requestCode == 1) {
            //获取从修改名称界面返回的结果，重新获取信息
            if (userInfo != null) {
                DBCompanyRobot dbCompanyRobot = CompanyRobotDBManager.getInstance(this).queryByRobotId(userInfo.getGroupId(),
                        userInfo.getUid());
                //更新到信息
                if (dbCompanyRobot != null) {
                    // The group id is carried over from the old info because the record's UserInfo
                    // replaces it, and setDeviceInfo uses the group id for its own record lookup.
                    int groupId = userInfo.getGroupId();
                    userInfo = dbCompanyRobot.getUserInfo();
                    userInfo.setGroupId(groupId);
                }
                // Runs even when no record is found, so the header is redrawn from the info parsed
                // in onClickName.
                setDeviceInfo(userInfo);
            }
        }
    }

    @Override
    public int onGetScrollY () {
        return 0;
    }

    @Override
    protected void saveData (Bundle outState) {
    }

    @Override
    public void onResume () {
        // Runs on every resume, including the first, so the presenter must already exist from
        // initData. It rereads the device info from the launching intent.
        super.onResume();
        //重新刷新获取的内容
        mPresenter.updateUserInfo(getIntent());
    }

    @Override
    public void updateSmartRemark (int position, String newRemark) {
        // Ignores an index past the end or a null remark. Otherwise it renames one entry and
        // redraws only that row.
        if (position >= mSmartDeviceList.size() || newRemark == null) {
            return;
        }
        mSmartDeviceList.get(position).setDevice_name(newRemark);
        mSmartDeviceAdapter.notifyItemChanged(position);
    }

    @DrawableRes
    public int getBatteryStatusImage (int degree) {
        // Bands are 0 to 20, 21 to 45, 46 to 70 and 71 to 93. Everything else, including negatives
        // and values above 93, maps to the last icon; for example, 93 gives battery04 and 94 gives
        // battery05.
        if (degree <= 20 && degree >= 0) {
            return R.mipmap.battery01_icon;
        } else if (degree > 20 && degree <= 45) {
            return R.mipmap.battery02_icon;

        } else if (degree > 45 && degree <= 70) {
            return R.mipmap.battery03_icon;
        } else if (degree > 70 && degree <= 93) {
            return R.mipmap.battery04_icon;
        } else {
            return R.mipmap.battery05_icon;
        }
    }

    private static class InteralHandler extends Handler {
    }
}
