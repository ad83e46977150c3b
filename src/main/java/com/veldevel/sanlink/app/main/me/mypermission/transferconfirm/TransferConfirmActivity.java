/*
 * Reads the robot and friend ids in initData. A tap on the confirm button sends one permission
 * change that gives the friend the administrator value on that robot. A nonzero result shows the
 * matching error text and leaves the screen open for another try; only a zero result sends the
 * broadcast and finishes.
 */
package com.veldevel.sanlink.app.main.me.mypermission.transferconfirm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.FriendPermission;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.manager.ErrorMsgManager;

/**
 * Confirms handing a robot's administrator rights (extra "deviceid") to a friend (extra
 * "touserid"). When the request is sent it broadcasts the transfer-success action, which closes
 * the permission and friend screens, and closes itself.
 */
public class TransferConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receivers must register for this exact action through LocalBroadcastManager, because a
     * system-wide registration does not see local broadcasts.
     */
    public static final String ACTION_TRANSFER_SUCCESS = "com.qihan.cn.qlink_transfer_permission_success";
    /** The administrator permission; the friend groups are 2, 3 and 4. */
    private static final int PERMISSION_ADMIN = 1;

    private Button mConfirmBtn;
    private int mDeviceId;
    private int mToUserId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer_confirm);
        mConfirmBtn = (Button) findViewById(R.id.transfer_confirm_btn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.permission_transfer));
        // If the extras are missing, both ids stay at −1, and those values are sent unchanged when
        // the button is tapped.
        mDeviceId = getIntent().getIntExtra("deviceid", -1);
        mToUserId = getIntent().getIntExtra("touserid", -1);
    }

    @Override
    protected void initListener() {
        // Uses mConfirmBtn, so it must run after initView has found the button.
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transfer_confirm_btn) {
            FriendPermission permission = new FriendPermission();
            permission.setDev_uid(mDeviceId);
            permission.setFriend_uid(mToUserId);
            permission.setPermission(PERMISSION_ADMIN);
            // The returned code decides the outcome: 0 means success, and ErrorMsgManager turns
            // any other value into the message shown.
            int result = NetApi.getInstance().modifyDevFriendPermission(permission, AndroidUtil.getSEQ());
            if (result != 0) {
                showMsg(ErrorMsgManager.getString(this, result));
                return;
            }
            // Broadcasts before finishing, so the listening screens close along with this one.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_TRANSFER_SUCCESS));
            finish();
        }
    }
}
