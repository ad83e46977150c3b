/*
 * Hosts the robot password screen. It reads the robot and company ids passed by startActivity and
 * builds a SecurePresenter, which queries the robot at once. Button clicks and local broadcasts go
 * to that presenter. Command replies arrive as local broadcasts whose action is the string form of
 * 26, and the receiver hands their JniResponse to SecurePresenter.responseData. The activity only
 * exposes its views and ids through ISecureView, leaving validation and command sending to the
 * presenter.
 */
package com.veldevel.sanlink.app.main.life.robotsecure;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.view.BanEmojiEditText2;

public class SecureActivity extends BaseActivity implements View.OnClickListener,ISecureView {
    /**
     * Receives command replies and ignores any other action. It reads mPresenter, so it relies on
     * initData having built the presenter before a matching broadcast arrives.
     */
    private BroadcastReceiver mFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse data = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
               mPresenter.responseData(data);
            }
        }
    };

    private  int mCompanyId;
    private int mRobotUid;
    private SecurePresenter mPresenter;
    private ImageButton checkRecommandBtn;
    private TextView current_pwd;
    private BanEmojiEditText2 passwordEt, confirmEt;
    private Button update_btn;
    private ImageView save_btn;


    /**
     * This is the only shown entry point for the ids. initData reads them back with 0 as the
     * default when an extra is missing.
     */
    public static void startActivity(Context mContext, int robotUid, int companyId) {
        Intent intent = new Intent(mContext, SecureActivity.class);
        intent.putExtra("robotUid", robotUid);
        intent.putExtra("companyId", companyId);
        mContext.startActivity(intent);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_secure);

        checkRecommandBtn = (ImageButton) findViewById(R.id.checkRecommandBtn);
        current_pwd = (TextView) findViewById(R.id.current_pwd);
        passwordEt = (BanEmojiEditText2) findViewById(R.id.password_et);
        confirmEt = (BanEmojiEditText2) findViewById(R.id.confirm_password_et);
        // The header's right icon is reused as a refresh button; clicking it re-runs the password
        // query.
        save_btn = (ImageView) findViewById(R.id.header_right_iv);

        update_btn = (Button) findViewById(R.id.update_btn);


        //更新为刷新按钮
        save_btn.setImageResource(R.mipmap.refresh);
        save_btn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initListener() {
        checkRecommandBtn.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        update_btn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through that
        // manager are delivered. onDestroy must unregister it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.robot_password_title);
        mRobotUid = getIntent().getIntExtra("robotUid", 0);
        mCompanyId = getIntent().getIntExtra("companyId", 0);
        // The presenter's constructor sets the switch icon and starts a query through this view,
        // so initView must already have found the check button.
        mPresenter = new SecurePresenter( this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkRecommandBtn:
                // Flips the switch and immediately sends it to the robot together with whatever
                // the password fields hold.
                mPresenter.clickCheckBox();
                break;

            case R.id.header_right_iv:
                mPresenter.queryData();
                break;

            case R.id.update_btn:
                // Validates the two password fields and sends them with the current switch state.
                mPresenter.setData();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPresenter stays null if initData never ran, hence the check before close.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFriendReceiver);
        if(mPresenter!=null){
            mPresenter.close();
        }
    }

    @Override
    public int getCompanyId() {
        return mCompanyId;
    }

    @Override
    public int getRobotUid() {
        return mRobotUid;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public ImageButton getCheckButton() {
        return checkRecommandBtn;
    }

    @Override
    public TextView getCurrentPassword() {
        return current_pwd;
    }

    @Override
    public BanEmojiEditText2 getNewPassword() {
        return passwordEt;
    }

    @Override
    public BanEmojiEditText2 getConfirmPassword() {
        return confirmEt;
    }
}
