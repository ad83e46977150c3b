/*
 * Lets the user approve a login from a PC: tapping the button sends an allow request through
 * NetApi with a sequence number, and the outcome comes back later as a local broadcast with action
 * "93" carrying a JniResponse. The receiver is registered in initReceiver and removed in
 * onDestroy. Any nonzero code, whether returned at once or in the broadcast, is shown through
 * onFailed; a zero result in the broadcast closes the screen.
 */
package com.veldevel.sanlink.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.NetApi;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;

public class PCLoginActivity extends BaseActivity implements View.OnClickListener{
    Button button;
    ImageView leftImbt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver added in initReceiver so that broadcasts no longer reach this
        // activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalMainReceiver);
        super.onDestroy();
    }
    public static void startActivity(Context c) {
        Intent intent = new Intent(c, PCLoginActivity.class);
        c.startActivity(intent);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_pclogin);
        button = (Button)findViewById(R.id.button);
        leftImbt = (ImageView)findViewById(R.id.header_back);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        // Both views are looked up in initView, so that method must run before this one or these
        // calls dereference null.
        button.setOnClickListener(this);
        leftImbt.setOnClickListener(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string "93" must match the one checked in onReceive, or the reply is never
        // handled.
        intentFilter.addAction(String.valueOf(93));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalMainReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                int ret = NetApi.getInstance().allowPCLogin(AndroidUtil.getSEQ());
                // A zero return only means the request went out; the final result arrives through
                // the broadcast receiver.
                if (ret != 0)
                    onFailed(ErrorMsgManager.getString(this, ret));
                break;
            case R.id.header_back:
                finish();
        }
    }

    /**
     * 本地广播接收，处理跟主线程相关的操作
     */
    private BroadcastReceiver mLocalMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (String.valueOf(93).equals(action)) {
                //用户在电脑登录回调
                JniResponse jniResponse = intent.getParcelableExtra("response");
                // A broadcast without a "response" extra is ignored, so the screen stays open.
                if (jniResponse != null) {
                    // Result 0 means the PC login was accepted, so the screen closes; any other
                    // code is turned into a message.
                    if (jniResponse.getResult() != 0) {
                        onFailed(ErrorMsgManager.getString(PCLoginActivity.this, jniResponse.getResult()));
                    } else {
                        finish();
                    }
                }
            }
        }
    };
}
