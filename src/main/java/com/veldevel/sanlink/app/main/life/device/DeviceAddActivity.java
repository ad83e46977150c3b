/*
 * Screen for provisioning a device and then testing it over MQTT; it implements IAddView and hands
 * its button clicks to an AddPresenter. Results come back either through IAddView calls or as
 * MQTT_MESSAGE messages on mHandler. The text of each message is shown in mTextView and passed to
 * the presenter for parsing. Leaving the screen closes the presenter's UDP server and MQTT client.
 */
package com.veldevel.sanlink.app.main.life.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

/**
 * Description:智能设备配置页面
 */

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener, IAddView {

    /**
     * Message codes for mHandler; the presenter posts MQTT_MESSAGE.
     */
    public static final int MQTT_MESSAGE = 4;
    public static final int SHOW_LOADDING = 1;
    public static final int HIDE_LOADDING = 100;

    private EditText mSSIDEt;
    private EditText mPasswordEt;
    private Button mConfigBtn;
    private AddPresenter mPresenter;
    private Button button;
    private TextView mTextView;
    private Button colorBtn;
    private Button zigbeeBtn;
    private Button queryBtn;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_add);
        mSSIDEt = (EditText) findViewById(R.id.ssid_et);
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mConfigBtn = (Button) findViewById(R.id.configBtn);
        button = (Button) findViewById(R.id.button2);
        mTextView = (TextView) findViewById(R.id.textView6);
        colorBtn = (Button) findViewById(R.id.button3);
        zigbeeBtn = (Button) findViewById(R.id.button4);
        queryBtn = (Button) findViewById(R.id.button5);
    }

    @Override
    protected void initListener() {
        mConfigBtn.setOnClickListener(this);
        button.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        zigbeeBtn.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter's constructor calls setSSID at once, which fills the fields only if
        // initView has already bound them.
        mPresenter = new AddPresenter(this, this);
        setTitleText(R.string.smart_network_setting);
        setIsCanCancelDialog(false);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DeviceAddActivity.class));
    }

    /**
     * Created with the activity on the main thread, so its messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // SHOW_LOADDING is accepted but does nothing; HIDE_LOADDING falls through to the
                // MQTT_MESSAGE path.
                case SHOW_LOADDING:
                    break;
                case HIDE_LOADDING:
                case MQTT_MESSAGE:
                    Object obj = msg.obj;
                    if (obj != null && mTextView != null) {
                        mTextView.setText(obj.toString());
                        // Every shown text also goes to showDeviceType, which may post a decoded
                        // device type back to this handler.
                        mPresenter.showDeviceType(obj.toString());
                    }
                    // The dialog closes even when obj is null.
                    dismissDialog();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.configBtn://发送UDP消息
                mPresenter.openNetWork();
                break;
            // The same button connects first and, once connected, sends the toggle command.
            case R.id.button2:
                if (mPresenter.isConnected()) {
                    mPresenter.sendMessage();
                } else {
                    mPresenter.tallDeviceServerInfo(mHandler);
                }
                break;
            // The other test buttons do nothing until a connection exists.
            case R.id.button3:
                if (mPresenter.isConnected()) {
                    mPresenter.changeColor();
                }
                break;
            case R.id.button4:
                if (mPresenter.isConnected()) {
                    mPresenter.openZigBeeNetwork();
                }
                break;
            case R.id.button5:
                if (mPresenter.isConnected()) {
                    mPresenter.queryDeviceStatus();
                }
                break;
        }
    }

    @Override
    public String getSSID() {
        // Returns null before initView; the presenter's isEmpty check treats that as empty.
        if (mSSIDEt != null) {
            return mSSIDEt.getText().toString();
        }
        return null;
    }

    @Override
    public String getPassword() {
        if (mPasswordEt != null) {
            return mPasswordEt.getText().toString();
        }
        return null;
    }

    @Override
    public void setSSID(String ssid) {
        if (mSSIDEt != null) {
            mSSIDEt.setText(ssid);
        }
        // For a few listed SSIDs the password field is filled in; for any non-empty SSID the field
        // then gets focus with the cursor at the end.
        if (mPasswordEt != null && !TextUtils.isEmpty(ssid)) {
            if (ssid.equals("CMCC")) {
                mPasswordEt.setText("WIFI_PASSWORD_1");
            }
            if (ssid.equals("test")) {
                mPasswordEt.setText("WIFI_PASSWORD_2");
            }
            if (ssid.equals("DaBao")) {
                mPasswordEt.setText("WIFI_PASSWORD_3");
            }
            if(ssid.equals("Office-Lab")){
                mPasswordEt.setText("WIFI_PASSWORD_4");
            }
            mPasswordEt.requestFocus();
            mPasswordEt.setSelection(mPasswordEt.getText().toString().length());
        }
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoadding() {
        super.dismissDialog();
    }

    @Override
    public String getData() {
        // Returns whatever the status view shows, which onQueryStatus parses as the last device
        // message.
        return mTextView.getText().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter's UDP server and MQTT client when the screen goes away.
        mPresenter.onCloseUdp();
        mPresenter.closeMQTT();
    }
}
