/*
 * Drives a screen that shows and toggles a robot's cruise state through CatchDuckPresenter. On
 * start and on refresh it sends a query command. The image button sends a start or stop command,
 * chosen from the stored "duck_status" preference. Commands go out through the presenter, and
 * replies come back as local broadcasts with action "26". The receiver hands each reply to the
 * presenter, which redraws the two ImageViews exposed through ICatchView. In onDestroy the
 * receiver is unregistered and the presenter is closed.
 */
package com.veldevel.sanlink.app.main.life.catchduck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.LifeUtil;
import com.veldevel.sanlink.app.main.life.util.TaskParams;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.HashMap;
import java.util.Map;

public class CatchDuckActivity extends BaseActivity implements View.OnClickListener, ICatchView {

    private static final String TAG = "-->" + CatchDuckActivity.class.getSimpleName();
    private SharedPreferencesUtil mPreference;

    private ImageButton btnBack, btnRefresh;
    private TextView titleName, robotName;
    private ImageView imgBtn;
    private ImageView imgDuck;
    private CatchDuckPresenter mPresenter;
    private Context mContext;
    //任务参数
    private Map<String, Object> mParams = new HashMap<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_catch_duck);
        btnBack = (ImageButton) findViewById(R.id.left_imbt);
        btnRefresh = (ImageButton) findViewById(R.id.right_imbt);
        titleName = (TextView) findViewById(R.id.actionbar_title);
        robotName = (TextView) findViewById(R.id.tv_title_robot);
        imgDuck = (ImageView) findViewById(R.id.img_duck);
        imgBtn = (ImageView) findViewById(R.id.img_btn);
        btnBack.setImageResource(R.mipmap.actionbar_back);
        btnRefresh.setImageResource(R.mipmap.refresh);
        titleName.setText(R.string.recent_use_duck);
        mContext = CatchDuckActivity.this;
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        imgBtn.setOnClickListener(this);

    }

    @Override
    protected void initReceiver() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Local broadcasts only reach receivers inside this app process, and the action string
        // "26" must match the check made in mBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle bundle) {
        mPresenter = new CatchDuckPresenter(mContext, this);
        mPreference = SharedPreferencesUtil.getInstance();
        Bundle extras = getIntent().getExtras();
        // Extras are optional; without them the robot title keeps the text from the layout.
        if (null != extras) {
            String botName = extras.getString("robot_name");
            robotName.setText(botName);
        }

        //向服务器请求数据,查询自由巡航状态
        LifeUtil.recordAppEvent(33, 8193, LifeUtil.getCurrTime(), this);
        // The initial query's reply sets both images and stores "duck_status", which the toggle
        // button reads later.
        sendCmd(1050670);
    }


    /**
     * Every command passes through here. With no network it only shows a toast and sends nothing.
     * Otherwise it shows the progress dialog, clears the shared parameter map and passes the
     * command code to the presenter.
     */
    private void sendCmd(int cmd) {
        if (!LifeUtil.getNetworkStatus(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        showDialog();
        //清空参数
        mParams.clear();
        TaskParams params = new TaskParams();
        params.setCmd(cmd);
        mPresenter.sendCmd(params, mParams);
    }

    @Override
    protected void saveData(Bundle saveInstanceData) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.right_imbt:
                //请求服务器,刷新页面,查询当前状态
                sendCmd(1050670);
                break;
            // The stored status picks the command. A value of 0 sends 1050668, whose successful
            // reply stores 1. Any other value, including -1 stored from a query reply without
            // "running", sends 1050669, whose successful reply stores 0. The preference changes
            // only when a reply is handled on the main thread, so the statistics call below sees
            // the same value as the command choice.
            case R.id.img_btn:
                mPreference.readSharedPreferences(mContext);
                //开启或关闭巡航
                sendCmd(mPreference.getValue("duck_status", 0) == 0 ? 1050668 : 1050669);
                //写入数据库
                DataStatisticsUtil.writeFunctionToDB(21, mPreference.getValue("duck_status", 0) == 0 ? 5377 : 5378, mContext);
                break;
        }
    }

    @Override
    public ImageView getImBtn() {
        return imgBtn;
    }

    @Override
    public ImageView getImgDuck() {
        return imgDuck;
    }


    @Override
    public void showCatchToast(String msg) {
        showToast(msg);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read before the action check and possibly null; handleResponse treats a null reply
            // like one with no pending sequence number.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                mPresenter.handleResponse(response);

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching a destroyed activity; close is guarded because
        // the presenter only exists once initData has run.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (mPresenter != null) {
            mPresenter.close();
        }
    }


}
