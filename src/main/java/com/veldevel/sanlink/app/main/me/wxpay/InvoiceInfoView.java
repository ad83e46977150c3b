/*
 * Contract the invoice presenter uses to reach its screen: show and dismiss the progress dialog,
 * and get the two image views and six company text fields it reads or fills.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.widget.EditText;
import android.widget.ImageView;

import com.veldevel.sanlink.app.base.IBaseView;

/**
 * function: 发票信息界面接口
 */
public interface InvoiceInfoView extends IBaseView {

    void showDialog();

    void dismissDialog();

    ImageView getLisenceView();

    ImageView getTaxView();

    EditText getCompanyNameEditText();

    EditText getCcompanyTaxNoEditText();

    EditText getCompanyAddressEditText();

    EditText getCompanyPhoneEditText();

    EditText getCompanyBankNameEditText();

    EditText getCompanyBankNoEditText();
}
