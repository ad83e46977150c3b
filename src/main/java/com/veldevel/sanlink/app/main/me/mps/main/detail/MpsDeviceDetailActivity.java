/*
 * Shows the details of one robot device passed in by the screen that opens it. The device arrives
 * as a Parcelable "device" extra, and its name, remark, owner, role and type fill the bound views.
 * A presenter is created only when a device is present; it handles the right header button, which
 * opens the upload screen. The header back button and the hardware back key both open the MPS main
 * screen and close this one.
 */
package com.veldevel.sanlink.app.main.me.mps.main.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;
import com.veldevel.sanlink.app.main.me.mps.main.MPSMainActivity;
import com.veldevel.sanlink.app.main.me.mps.util.MPSUtils;
import com.veldevel.sanlink.util.DataStatisticsUtil;
import com.veldevel.sanlink.entity.DACode;

public class MpsDeviceDetailActivity extends BaseActivity implements View.OnClickListener, IMPSDeviceDetailView {

    private static final String TAG = "MpsDeviceDetailActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.device_logo)
    ImageView mDeviceLogo;
    @Bind(R.id.device_name)
    TextView mDeviceName;
    @Bind(R.id.device_remarks)
    TextView mDeviceRemarks;
    @Bind(R.id.device_belong_to)
    TextView mDeviceBelongTo;
    @Bind(R.id.device_curr_permission)
    TextView mDeviceCurrPermission;
    @Bind(R.id.device_online_time)
    TextView mDeviceOnlineTime;
    @Bind(R.id.device_admin)
    TextView mDeviceAdmin;

    /**
     * Stays null when no device was read from the intent, which is why onClick checks it before
     * use.
     */
    private MPSDeviceDetailPresenter mPresenter;
    private Device mDevice;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mps_device_detail);
        // Binding must follow setContentView because the views are looked up in the content view.
        // Code that uses these fields, such as the listener set in initListener, needs this bind
        // to have run first.
        ButterKnife.bind(this);
        // Records a visit to this page for statistics under the two DACode values.
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_MPS, DACode.FUNCTION_MPS_JIQIRENXIANGQING, this);
    }

    @Override
    protected void initListener() {
        mRightImbt.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.device_detail));
        Intent intent = getIntent();
        // With no intent or no device extra, only the title is set, no fields are filled and
        // mPresenter stays null, so the upload button does nothing.
        if (null == intent) {
            return;
        }
        mDevice = intent.getParcelableExtra("device");
        if (null == mDevice) {
            return;
        }

        setData();

        mPresenter = new MPSDeviceDetailPresenter(this, this);
    }

    /**
     * 设置数据
     */
    private void setData() {
        mDeviceName.setText(mDevice.getName());
        // Falls back to the no-remark string when the remark is null, empty or the literal text
        // "null". For example, a remark of "null" shows the placeholder instead of the word.
        mDeviceRemarks.setText(TextUtils.isEmpty(mDevice.getRemark())||null==mDevice.getRemark()||"".equals(mDevice.getRemark())||"null".equals(mDevice.getRemark())?getString(R.string.mps_robot_no_remark):mDevice.getRemark());
        mDeviceBelongTo.setText(mDevice.getOwner());
        boolean isChinese = AndroidUtil.isChinese(this);
        String role = mDevice.getRole();
        // Chinese locales show the role text exactly as received. Other locales map the four known
        // Chinese role names to localized strings. A role outside those four leaves the permission
        // view with whatever text it already had.
        if (isChinese) {
            mDeviceCurrPermission.setText(role);
        } else {
            if ("一级运营".equals(role)) {
                mDeviceCurrPermission.setText(getString(R.string.mps_permission_level_1));
            }
            if ("二级运营".equals(role)) {
                mDeviceCurrPermission.setText(getString(R.string.mps_permission_level_2));
            }
            if ("三级运营".equals(role)) {
                mDeviceCurrPermission.setText(getString(R.string.mps_permission_level_3));
            }
            if ("拥有者".equals(role)) {
                mDeviceCurrPermission.setText(getString(R.string.mps_permission_level_4));
            }
        }
        // The icon resource is chosen from the device type by MPSUtils.
        mDeviceLogo.setImageResource(MPSUtils.getRobotIcon(mDevice.getDevType()));
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed, so it no longer holds its
        // views.
        ButterKnife.unbind(this);
        Log.i(TAG, "onDestroy: ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt:
                // The presenter exists only if a device was loaded, so without one the click is
                // ignored.
                if (null != mPresenter) {
                    mPresenter.toUploadingPage();
                }
                break;
        }
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void onBack(View v) {
        super.onBack(v);
        // Opens the MPS main screen and finishes this one, so leaving through the header always
        // lands on the main screen whatever screen started this one.
        startActivity(new Intent(this, MPSMainActivity.class));
        finish();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled the same way as the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MPSMainActivity.class));
            finish();
        }
        // Returns false for every key and never calls the superclass method, so the base Activity
        // key handling does not run from here. For back, the two calls above do the navigation.
        return false;
    }
}
