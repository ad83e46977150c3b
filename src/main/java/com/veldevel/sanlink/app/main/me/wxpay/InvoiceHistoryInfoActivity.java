/*
 * Opens the invoice history detail screen, which only sets the activity_invoice_history_info
 * layout and its title. startActivity passes no extras, so the screen receives no order data.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

/**
 * 描述：开发票历史详情
 */
public class InvoiceHistoryInfoActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, InvoiceHistoryInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invoice_history_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_invoice_request_title);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {

    }

}
