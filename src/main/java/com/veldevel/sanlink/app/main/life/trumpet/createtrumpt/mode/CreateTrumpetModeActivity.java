/*
 * Lets the user choose whether a new horn is built from text or from a file. The horn name comes
 * from the launching intent and goes to the presenter, which opens the matching screen and
 * finishes this one. Both buttons go through onClick, which will not continue without a name. A
 * local receiver on action "26" checks the single-horn sequence: on success it makes sure the
 * presenter exists, and otherwise it shows the error text. The receiver, the bindings and the
 * presenter are released in onDestroy.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.veldevel.sanlink.entity.JniResponse;
import com.veldevel.sanlink.manager.ErrorMsgManager;
import com.veldevel.sanlink.util.DataStatisticsUtil;

public class CreateTrumpetModeActivity extends BaseActivity implements View.OnClickListener,ICreateTrumpetModeView{

    /**
     * Taken from the "horn_name" extra; it stays null when the activity has no intent, and onClick
     * reports that as an error.
     */
    private String hornName;
    @Bind(R.id.txt)
    ImageButton mTxt;
    @Bind(R.id.file)
    ImageButton mFile;
    @Bind(R.id.textView3)
    TextView mTextView3;


    private CreateTrumpetModePresenter mPresenter;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Only this action with the single-horn sequence is handled; other sequences on the
            // same action are ignored.
            if(String.valueOf(26).equals(action)){
                if(SmallHornOperationUtil.SEQ_GET_SINGLE_HORN == jniResponse.getSeq()){
                    // A zero result counts as success and only makes sure the presenter exists.
                    // Any other code is turned into a message by ErrorMsgManager.
                    if(0 == jniResponse.getResult()){
                        if(mPresenter == null)
                            getPresenter();
                    }else{
                        showToast(ErrorMsgManager.getString(CreateTrumpetModeActivity.this,jniResponse.getResult()));
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_trumpet_mode);
        ButterKnife.bind(this);
    }

    /**
     * Creates the presenter lazily, so the receiver and onClick never see it as null.
     */
    public CreateTrumpetModePresenter getPresenter(){
        if(mPresenter == null)
            mPresenter = new CreateTrumpetModePresenter(this, this);
        return mPresenter;
    }

    @Override
    protected void initListener() {
        mTxt.setOnClickListener(this);
        mFile.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getString(R.string.create_new_horn));
        Intent intent = getIntent();
        if(intent == null)
            return;
        hornName = intent.getStringExtra("horn_name");
        mPresenter = new CreateTrumpetModePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if(mPresenter != null)
            mPresenter.close();
    }

    @Override
    public void onClick(View v) {
        // Both choices pass the name on to the next screen, so nothing is launched without one.
        if(TextUtils.isEmpty(hornName)){
            showMsg(getString(R.string.create_horn_get_name_error));
            return;
        }
        switch (v.getId()){
            case R.id.txt:
                getPresenter().toTextTrumpetPage(hornName);
                // Runs after the presenter has started the next activity and called finish. finish
                // does not stop this method, so the record is still written.
                DataStatisticsUtil.writeFunctionToDB(13,3331,this);
                break;
            case R.id.file:
                getPresenter().toFileTrumpetPage(hornName);
                DataStatisticsUtil.writeFunctionToDB(13,3332,this);
                break;
        }
    }
}
