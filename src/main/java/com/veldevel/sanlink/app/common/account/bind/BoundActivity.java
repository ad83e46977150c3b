/*
 * Shows the phone number already bound to the account, read from the phone extra that
 * startActivity puts on the intent; it has no listeners or receivers.
 */
package com.veldevel.sanlink.app.common.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class BoundActivity extends BaseActivity {

    private static final String TAG = "BoundActivity";

    /**
     * The caller passes the number to display under the phone key that initData reads back.
     */
    public static void startActivity(Context context, String phone){
        Intent intent = new Intent(context, BoundActivity.class);
        intent.putExtra("phone",phone);
        context.startActivity(intent);
    }

    private TextView myphone;

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_bound);
        myphone = (TextView) findViewById(R.id.myphone);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getResources().getString(R.string.bind_phone_number));
        // When the extra is missing, the label keeps whatever text the layout gives it.
        String phone = getIntent().getStringExtra("phone");
        if(phone !=null){
            myphone.setText(phone);
        }
    }

    /**
     * 初始化listener
     */
    @Override
    protected void initListener() {

    }

    /**
     * 初始化广播
     */
    @Override
    protected void initReceiver() {

    }

    @Override
    protected void saveData(Bundle outState) {

    }
}
