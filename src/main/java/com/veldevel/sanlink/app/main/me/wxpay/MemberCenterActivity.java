/*
 * Payment menu screen with three rows that open the payment center, the order list and the invoice
 * info screen; a tap on each row starts its screen with this activity as context.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

/**
 * 支付中心
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mPayRobotRL;
    private RelativeLayout mPayRecordRL;
    private RelativeLayout mPayInvoiceRL;
    @Override
    protected void initView() {
        // The three row ids looked up here must exist in this layout, or initListener fails when
        // attaching click listeners.
        setContentView(R.layout.activity_member_center2);
        mPayRobotRL = (RelativeLayout) findViewById(R.id.robot_pay);
        mPayRecordRL = (RelativeLayout) findViewById(R.id.pay_record);
        mPayInvoiceRL = (RelativeLayout) findViewById(R.id.pay_invoice);
    }

    @Override
    protected void initListener() {
        mPayRobotRL.setOnClickListener(this);
        mPayRecordRL.setOnClickListener(this);
        mPayInvoiceRL.setOnClickListener(this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitleText(R.string.pay_title);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one target screen; any other id is ignored.
        switch (view.getId()) {
            case R.id.robot_pay:
                PayCenterActivity.startActivity(this);
                break;
            case  R.id.pay_record:
                OrderListActivity.startActivity(this);
                break;
            case R.id.pay_invoice:
                InvoiceInfoActivity.startActivity(this);
                break;
            default:
                break;
        }
    }
}
