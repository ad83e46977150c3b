/*
 * Screen for changing the account password using old, new and confirm fields. ChangePwdPresenter
 * reads the user info from the intent, sets the title, validates the fields and sends the request.
 * The screen then waits for a local broadcast with action "28". A non-zero result shows an error
 * and keeps the screen open. Zero shows a success message, finishes the screen and logs the user
 * out through the presenter. The back button and the forgot-password link are also routed through
 * the presenter.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changepwd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.LogUtils;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener,IChangePwdView {
    private EditText mOldPwdEt ;
    private EditText mNewPwdEt ;
    private EditText mConfirmPwdEt ;
    private Button mButton ;
    private TextView mforgetTv ;
    private ImageView mBackView ;
    /**
     * Set only when the launch intent carries a "userinfo" parcelable. The submit button reads its
     * account, so it must be present before submit is pressed.
     */
    private UserInfo mUserInfo ;
    private ChangePwdPresenter mPresenter ;
    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_editpwd);
        mOldPwdEt = (EditText) findViewById(R.id.oldpwd_text);
        mNewPwdEt = (EditText) findViewById(R.id.newpwd_text);
        mConfirmPwdEt = (EditText) findViewById(R.id.confirmpwd_text);
        mOldPwdEt = (EditText) findViewById(R.id.oldpwd_text);
        mButton = (Button) findViewById(R.id.submit_btn);
        mBackView = (ImageView) findViewById(R.id.editpwd_header).findViewById(R.id.header_back);
        mforgetTv = (TextView) findViewById(R.id.forget_pwd);
    }

    @Override
    protected void initListener() {
        mButton.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mforgetTv.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(28));
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangePwdReceiver,filter);
    }
    private BroadcastReceiver mChangePwdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if(String.valueOf(28).equals(action)){
                if(response==null){
                    return;
                }
                // The result code is turned into text by ErrorMsgManager. The fields keep their
                // contents so the user can try again.
                if(response.getResult()!=0){
                    String error;
                    error = ErrorMsgManager.getString(ChangePwdActivity.this,response.getResult());
                    show(error);
                }else{
                    show(getString(R.string.modify_pwd_success));
                    // finish() only schedules the close, so doLogout still runs afterwards and can
                    // start the login screen from this context.
                    finish();
                    mPresenter.doLogout();
                }
            }

        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new ChangePwdPresenter(this,this);
        mPresenter.doInit(getIntent());
        // Gives all three fields a sans-serif font, whatever the layout or input type would
        // otherwise give them.
        mOldPwdEt.setTypeface(Typeface.SANS_SERIF);
        mNewPwdEt.setTypeface(Typeface.SANS_SERIF);;
        mConfirmPwdEt.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.header_back:
                mPresenter.doBack(this);
                break;
            case R.id.submit_btn:
                // The account type sent is the fixed string "qlink_id", and the account comes from
                // mUserInfo.
                mPresenter.submitPwdChange("qlink_id",mUserInfo.getAccount());
                break;
            case R.id.forget_pwd:
                mPresenter.goForgetPwd();
                break;
            default:
                break;
        }
    }

    @Override
    public String getNewPwd() {
        return mNewPwdEt==null?null:mNewPwdEt.getText().toString();
    }

    @Override
    public String getOldPwd() {
        return mOldPwdEt==null?null:mOldPwdEt.getText().toString();
    }

    @Override
    public String getConfirmPwd() {
        return mConfirmPwdEt==null?null:mConfirmPwdEt.getText().toString();
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        LogUtils.e(null,"userinfo="+userInfo.toString());
        this.mUserInfo = userInfo ;
    }

    @Override
    public TextView getTitleView() {
        // These three methods forward to BaseActivity so the presenter can reach the title view
        // and the dialog through IChangePwdView.
        return super.getTitleView();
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver, so LocalBroadcastManager drops its
        // reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangePwdReceiver);
    }
}
