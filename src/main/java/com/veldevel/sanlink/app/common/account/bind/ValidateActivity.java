/*
 * Screen that asks the user to re-enter their password before changing the phone number passed in
 * the launch intent. Tapping the validate button shows a progress dialog and sends the check
 * through ValidatePresenter. The reply arrives as a local broadcast with action "153" carrying a
 * JniResponse, whose result, object and sequence are handed back to the presenter. The receiver is
 * registered in initReceiver and unregistered in onDestroy.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;
import com.veldevel.sanlink.entity.JniResponse;

public class ValidateActivity extends BaseActivity implements View.OnClickListener, IValidateView {
    private String mPhone;
    private EditText mPassworEt;
    private Button mValidateBtn;
    private ValidatePresenter mPresenter;

    /**
     * The phone number travels under the extra key "phone", which initData reads back into mPhone.
     */
    public static void startActivity(Context context, String phone) {
        Intent intent = new Intent(context, ValidateActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public String getTel() {
        return mPhone;
    }

    @Override
    public String getPassword() {
        return mPassworEt.getText().toString();
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_validate);
        mPassworEt = (EditText) findViewById(R.id.password_et);
        mValidateBtn = (Button) findViewById(R.id.password_validate_btn);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.password_validate_btn) {
            // The dialog is shown here, before the request; the presenter closes it on each
            // failure path and when the reply arrives.
            showDialog();

            mPresenter.validatePhoneRequest();
        }
    }

    @Override
    protected void initListener() {
        mValidateBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(153));
        // Registered with LocalBroadcastManager, so only in-process broadcasts with this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mValidateReceiver, filter);
    }

    private BroadcastReceiver mValidateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Both the matching action and a non-null response are required; any other broadcast
            // is ignored.
            if (String.valueOf(153).equals(action) && jniResponse != null) {

                mPresenter.validatePhoneResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            }

        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.change_phone_title);
        mPhone = getIntent().getStringExtra("phone");
        mPresenter = new ValidatePresenter(this, this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mValidateReceiver);
        super.onDestroy();
    }
}
