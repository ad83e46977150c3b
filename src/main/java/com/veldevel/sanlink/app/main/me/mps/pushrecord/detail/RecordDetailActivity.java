/*
 * Shows one push record: its type icon, title and time come from the launching intent, while the
 * presenter fetches the list of target devices and hands it back through setRobotList and
 * updateUI. initData builds the record from the extras before it asks for the device list, because
 * that request needs the record's task id. The edit, upload and push buttons all go through
 * onClick, which checks the network first. Push resends the record to the fetched devices and
 * returns to the record list three seconds later. Back, by the header button or the key, also
 * reopens the record list and closes this screen.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.adapter.DeviceAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.pushrecord.MPSPushRecordActivity;
import com.veldevel.sanlink.app.main.me.mps.MPSConstant;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送记录详情页
 */
public class RecordDetailActivity extends BaseActivity implements IRecrodDetailView {
    private final static String TAG = "RecordDetailActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.iv_logo)
    ImageView mIvLogo;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_time)
    TextView mTvTime;
    @Bind(R.id.tv_count)
    TextView mTvCount;
    @Bind(R.id.lv_robot_list)
    ListView mLvRobotList;
    @Bind(R.id.mSwipeRefreshLayout)
    SwipeRefreshLayout mMSwipeRefreshLayout;
    @Bind(R.id.tv_material_edit)
    TextView mTvMaterialEdit;
    @Bind(R.id.tv_material_push)
    TextView mTvMaterialPush;
    private DeviceAdapter mPushDeviceAdapter;
    private RecordDetailPresenter mPresenter;
    private BusinessPushRecord record;
    /**
     * Starts empty and is replaced whole by setRobotList; push reads this list, so a push made
     * before the fetch completes checks no devices and sends none.
     */
    private List<Device> robotList = new ArrayList<>();
    /**
     * Set on the first push tap even when that push is then refused; from then on the edit button
     * disables itself instead of opening the editor.
     */
    private boolean isPushBtnClicked = false;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        // The layout must be set before ButterKnife.bind, because bind looks up every bound view
        // in it.
        setContentView(R.layout.activity_record_detail);
        ButterKnife.bind(this);
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_TUISONGXIANGQING, this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.mps_push_detail));
        mPushDeviceAdapter = new DeviceAdapter(this);
        mLvRobotList.setAdapter(mPushDeviceAdapter);
        mPresenter = new RecordDetailPresenter(this, this);
        handleIntentData();
        // Relies on handleIntentData having filled record, because its task id selects which
        // record's devices are fetched.
        mPresenter.onGetPushRobotList(record.getTaskId());
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            // Bundle getters return 0 or null for missing keys, so a record opened without these
            // extras carries id 0 and no task id.
            long pushTime = data.getLong("mpsPushTime");
            String pushTitle = data.getString("mpsPushTitle");
            int pushType = data.getInt("mpsPushType");
            int pushId = data.getInt("mpsPushId");
            String taskId = data.getString("mpsPushTaskId");
            record = new BusinessPushRecord();
            record.setId(pushId);
            record.setTaskId(taskId);
            record.setPushTime(pushTime);
            record.setType(pushType);
            record.setName(pushTitle);

            data.getInt("mpsPushStatus");

            // Push types without a case below keep this default icon.
            int icon = R.mipmap.default_icon;
            switch (pushType) {
                case MPSConstant.BUSINESS_TYPE_PICTURE:
                    icon = R.mipmap.mps_push_type_picture;
                    break;
                case MPSConstant.BUSINESS_TYPE_HORN:
                    icon = R.mipmap.mps_push_type_horn;
                    break;
                case MPSConstant.BUSINESS_TYPE_MUSIC:
                    icon = R.mipmap.mps_push_type_music;
                    break;
                case MPSConstant.BUSINESS_TYPE_VIDEO:
                    icon = R.mipmap.mps_push_type_video;
                    break;
                case MPSConstant.BUSINESS_TYPE_DANCE:
                    icon = R.mipmap.mps_push_type_dance;
                    break;
            }
            mIvLogo.setImageResource(icon);
            mTvTitle.setText(pushTitle);
            // A missing time reads as 0 and still passes this check; only a negative time leaves
            // the text unset.
            if (pushTime >= 0) {
                mTvTime.setText(AndroidUtil.getNormalTime2(pushTime));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.right_imbt, R.id.tv_material_edit, R.id.tv_material_push})
    public void onClick(View view) {
        // While offline no button does anything except show the network error.
        if (!NetworkUtil.isConnected(this)) {
            showMsg(getString(R.string.network_error));
            return;
        }
        switch (view.getId()) {
            case R.id.right_imbt: //上传
                mPresenter.toUploadingPage("RecordDetailActivity");
                break;
            case R.id.tv_material_edit: //编辑
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_XIUGAITUISONGDUIXIANG, this);
                // Once push has been tapped, the edit button switches itself off instead of
                // opening the device chooser.
                if (!isPushBtnClicked) {
                    mPresenter.editDevice(record);
                } else {
                    mTvMaterialEdit.setEnabled(false);
                }
                break;
            case R.id.tv_material_push: //推送
                isPushBtnClicked = true;
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_ZHONGXINTUISONG, this);
                List<Device> tempList = new ArrayList<>();
                // Devices whose authority flag is false block the whole push.
                for (int i = 0; i < robotList.size(); i++) {
                    Device device = robotList.get(i);
                    if (!device.isAuthority()) {
                        tempList.add(device);
                    }
                }

                String deviceName = "";
                // Only the first three blocked devices are named, each followed by the separator;
                // blocked devices A, B, C and D give A、B、C、 and the last character is cut off
                // below.
                for (int i = 0; i < tempList.size(); i++) {
                    Device device = tempList.get(i);
                    if (i <= 2) {
                        deviceName += device.getName() + "、";
                    }

                }
                // Any blocked device stops the push here, before rePush is called.
                if (!TextUtils.isEmpty(deviceName)) {
                    deviceName = deviceName.substring(0, deviceName.length() - 1);
                    if (isVisible()) {
                        ToastUtil.showCenter2(this, deviceName + getString(R.string.mps_repush_error), 1);
                    }
                    return;
                }
                if (isVisible()) {
                    ToastUtil.showCenter2(this, getString(R.string.mps_pushing2), 1);
                }
                // The request runs in the background; the screen does not wait for it and leaves
                // after a fixed 3000 ms whatever the outcome.
                mPresenter.rePush(robotList, record);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(RecordDetailActivity.this, MPSPushRecordActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }, 3000);
                break;
        }
    }

    @Override
    public void setRobotList(List<Device> robotList) {
        // Stores the given list by reference; updateUI must be called afterwards to show it.
        this.robotList = robotList;
    }

    @Override
    public void onFinishRequest() {

    }

    @Override
    public void updateUI() {
        // mTvCount is nulled by unbind in onDestroy, so a result that arrives after the screen
        // closes skips the count.
        if (mPushDeviceAdapter != null) {
            mPushDeviceAdapter.setDevices(robotList);
            mPushDeviceAdapter.notifyDataSetChanged();
        }
        if (mTvCount != null) {
            // With 3 devices the count reads 3 followed by the unit string.
            mTvCount.setText(robotList.size() + getString(R.string.unit1));
        }
    }


    @Override
    public void onBack(View view) {
        super.onBack(view);
        startActivity(new Intent(RecordDetailActivity.this, MPSPushRecordActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press reopens the record list and closes this screen; the method returns
        // false for all keys, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(RecordDetailActivity.this, MPSPushRecordActivity.class));
            finish();
        }
        return false;
    }
}
