/*
 * Screen for editing the user's alias. It shows the old alias that ChangeAliasPresenter reads from
 * the launch intent, and it hands validation and the save request to that presenter. It then waits
 * for a local broadcast with action "21" that carries a JniResponse under "response". The
 * presenter reads and fills the field through the IChangeAliasView methods, so initView must
 * create the field before initData calls doInit. The receiver is registered in initReceiver and
 * unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.main.me.myinfo.changealias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.view.LengthLimitTextWatcher;

/**
 * 修改别名
 *
 */
public class ChangeAliasActivity extends BaseActivity implements View.OnClickListener , IChangeAliasView{
    private EditText mAliasEditText ;
    private ImageView mBackImage ;
    private TextView mSaveText ;
    private ChangeAliasPresenter mPresenter ;
    /**
     * Alias from the launch intent, stored by the presenter's doInit. doSave compares against it
     * through getOldAlas to reject an unchanged value.
     */
    private String mOldUserAlias ;
    /**
     * Field text captured when save is pressed. It stays null until then, and in that case the
     * receiver falls back to the field's current text.
     */
    private String mSavedAlias ;

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_changealias);
        View title = findViewById(R.id.changepwd_title_layout);
        mBackImage =(ImageView) title.findViewById(R.id.header_back_iv);
        mSaveText = (TextView) title.findViewById(R.id.save_btn);
        TextView titletextView = (TextView) title.findViewById(R.id.header_title_tv);
        titletextView.setVisibility(View.VISIBLE);
        titletextView.setText(getResources().getString(R.string.user_alias));
        mAliasEditText = (EditText) findViewById(R.id.user_alias_Text);
    }

    @Override
    protected void initListener() {
        mBackImage.setOnClickListener(this);
        mSaveText.setOnClickListener(this);
        mAliasEditText.addTextChangedListener(new LengthLimitTextWatcher(mAliasEditText, 20));
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(21));
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangeAliasReceiver,filter);
    }

    public  BroadcastReceiver mChangeAliasReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if(String.valueOf(21).equals(action)){
                // A broadcast without a "response" extra is ignored, and the screen stays open.
                if(response==null){
                    return;
                }
                // Result 0 closes the screen with result code 101 and puts the field text under
                // "userAlias". The text is the value the field held when save was pressed.
                if(response.getResult()==0){
                    show(getString(R.string.set_account_info_success));
                    Intent intent1 = new Intent();
                    intent1.putExtra("userAlias",mSavedAlias!=null?mSavedAlias:getAlias());
                    ChangeAliasActivity.this.setResult(101,intent1);
                    finish();
                }else{
                    String error;
                    // Any non-zero result is turned into a message by ErrorMsgManager, and the
                    // screen stays open so the user can try again.
                    error = ErrorMsgManager.getString(ChangeAliasActivity.this,response.getResult());
                    show(error);
                }

            }
        }
        
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new ChangeAliasPresenter(this,this);
        // doInit writes into mAliasEditText and moves its cursor, so initView must already have
        // created the field.
        mPresenter.doInit(getIntent());
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_iv:
                mPresenter.doBack(this);
                break;
            case R.id.save_btn:
                // Captured before the request so the alias returned to the caller matches what was
                // sent, even if the field changes while the broadcast is pending.
                mSavedAlias = getAlias();
                mPresenter.doSave();
                break;
            default:
                break;
        }
    }

    @Override
    public String getAlias() {
        // Returns null only when initView has not yet run.
        return mAliasEditText==null?null:mAliasEditText.getText().toString();
    }

    @Override
    public void setOldAlias(String userAlias) {
        this.mOldUserAlias = userAlias;
    }

    @Override
    public EditText getAliasEditText() {
        return mAliasEditText;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver. Without it, LocalBroadcastManager would
        // keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangeAliasReceiver);
    }

    @Override
    public String getOldAlas() {
        return mOldUserAlias ;
    }
}
