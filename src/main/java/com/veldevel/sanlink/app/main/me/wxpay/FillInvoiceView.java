/*
 * Contract the invoice presenter uses to reach the form's live widgets. It covers the invoice-type
 * and company/person tabs, the inputs read on submit, the two invoice-type layouts, and the
 * company detail fields. The presenter styles and reads these widgets directly.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface FillInvoiceView extends IBaseView {
    public TextView getCompanyType();

    public TextView getPersonType();

    public TextView InvoiceCompany();

    public TextView InvoicePerson();

    public TextView getMoneyTv();

    public EditText getCompanyName();

    public EditText getTaxId();

    public EditText getReceiveName();

    public EditText getReceivePhone();

    public EditText getReceiveAddress();

    public LinearLayout getSpecialLayout();

    public LinearLayout getNormalLayout();

    public TextView getCompanyTitleEditText();

    public TextView getCcompanyTaxNoEditText();

    public TextView getCompanyAddressEditText();

    public TextView getCompanyPhoneEditText();

    public TextView getCompanyBankNameEditText();

    public TextView getCompanyBankNoEditText();
}
