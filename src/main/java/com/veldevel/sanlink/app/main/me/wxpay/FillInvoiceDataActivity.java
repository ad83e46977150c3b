/*
 * Screen where the user fills in an invoice request. It binds the layout's views, sends every
 * click to a FillInvoicePresenter, and implements FillInvoiceView as plain getters so the
 * presenter can read the input and restyle tabs and layouts itself. All selection state, whether
 * special or normal invoice and whether company or person, lives in the presenter; this class only
 * holds view references. The presenter is built in initData and reads views through the getters at
 * once, so initView must already have filled the fields by then.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BaseActivity;

public class FillInvoiceDataActivity extends BaseActivity implements View.OnClickListener, FillInvoiceView {
    private Button addBtn;
    private FillInvoicePresenter mPresenter;

    private TextView companyType;
    private TextView personType;
    private TextView moneyTv;
    private EditText companyName;
    private EditText taxId;
    private EditText receiveName;
    private EditText receivePhone;
    private EditText receiveAddress;

    private LinearLayout sepcialLayout;
    private LinearLayout normalLayout;

    private TextView companyTitle;
    private TextView companyTaxNo;
    private TextView companyAddress;
    private TextView companyPhone;
    private TextView companyBankName;
    private TextView companyBankNo;

    private TextView pay_invoice_type_normal;
    private TextView pay_invoice_type_pro;

    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FillInvoiceDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call. Each cast assumes the id maps to
        // that widget type in this layout; if it does not, a ClassCastException is thrown here.
        setContentView(R.layout.activity_fill_invoice_data);
        companyType = (TextView) findViewById(R.id.companyType);
        personType = (TextView) findViewById(R.id.personType);
        pay_invoice_type_normal = (TextView) findViewById(R.id.pay_invoice_type_normal);
        pay_invoice_type_pro = (TextView) findViewById(R.id.pay_invoice_type_pro);
        moneyTv = (TextView) findViewById(R.id.companyMoney);
        companyName = (EditText) findViewById(R.id.companyNameET);
        taxId = (EditText) findViewById(R.id.companyTaxId);
        receiveName = (EditText) findViewById(R.id.companySendToEt);
        receivePhone = (EditText) findViewById(R.id.companySendPhoneEt);
        receiveAddress = (EditText) findViewById(R.id.companySendAddressEt);
        addBtn = (Button) findViewById(R.id.addBtn);

        // Both invoice-type containers are looked up here. The presenter toggles their visibility
        // so that only one is shown at a time.
        sepcialLayout = (LinearLayout) findViewById(R.id.sepcialLayout);
        normalLayout = (LinearLayout) findViewById(R.id.normalLayout);

        // These are the company detail fields for the special invoice. They are typed as TextView
        // even though their ids end in ET, and the presenter reaches them only through the
        // getCompany...EditText getters.
        companyTitle = (TextView) findViewById(R.id.companyTitleET);
        companyTaxNo = (TextView) findViewById(R.id.companyTaxNoET);
        companyAddress = (TextView) findViewById(R.id.companyAddressET);
        companyPhone = (TextView) findViewById(R.id.companyPhoneET);
        companyBankName = (TextView) findViewById(R.id.companyBankNameET);
        companyBankNo = (TextView) findViewById(R.id.companyBankNoET);
    }

    @Override
    protected void initListener() {
        // Every clickable is registered to this activity, so onClick below is the single dispatch
        // point. The fields must already be bound by initView.
        companyType.setOnClickListener(this);
        personType.setOnClickListener(this);
        pay_invoice_type_normal.setOnClickListener(this);
        pay_invoice_type_pro.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_invoice_request_title);
        // Creating the presenter and calling setSpecialInvoice(false) sets the starting state: the
        // normal invoice tab is highlighted, the normal layout is visible, the special layout is
        // gone, and the company option is checked.
        mPresenter = new FillInvoicePresenter(this, this);
        mPresenter.setSpecialInvoice(false);
    }

    @Override
    public void onClick(View v) {
        // Each view id maps to one presenter action. The activity never changes state itself, so
        // the visible selection always follows the presenter's flags.
        switch (v.getId()) {
            case R.id.companyType:
                mPresenter.selectCompanyModel();
                break;
            case R.id.personType:
                mPresenter.selectPersonModel();
                break;
            case R.id.pay_invoice_type_normal:
                mPresenter.selectNormalInvoice();
                break;
            case R.id.pay_invoice_type_pro:
                mPresenter.selectSpecialInvoice();
                break;
            case R.id.addBtn:
                mPresenter.requestInvoice();
                break;
            default:
                break;
        }
    }

    @Override
    public TextView getCompanyType() {
        return companyType;
    }

    @Override
    public TextView getPersonType() {
        return personType;
    }

    /**
     * The presenter's "company" invoice tab is the pro (special) invoice view, and the "person"
     * tab below it is the normal one.
     */
    @Override
    public TextView InvoiceCompany() {
        return pay_invoice_type_pro;
    }

    @Override
    public TextView InvoicePerson() {
        return pay_invoice_type_normal;
    }

    @Override
    public TextView getMoneyTv() {
        return moneyTv;
    }

    /**
     * The getters below return the input fields that the presenter reads and trims in
     * requestInvoice. Of these, taxId is checked only in company mode.
     */
    @Override
    public EditText getCompanyName() {
        return companyName;
    }

    @Override
    public EditText getTaxId() {
        return taxId;
    }

    @Override
    public EditText getReceiveName() {
        return receiveName;
    }

    @Override
    public EditText getReceivePhone() {
        return receivePhone;
    }

    @Override
    public EditText getReceiveAddress() {
        return receiveAddress;
    }


    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public LinearLayout getSpecialLayout() {
        return sepcialLayout;
    }

    @Override
    public LinearLayout getNormalLayout() {
        return normalLayout;
    }

    @Override
    public TextView getCompanyTitleEditText() {
        return companyTitle;
    }

    @Override
    public TextView getCcompanyTaxNoEditText() {
        return companyTaxNo;
    }

    @Override
    public TextView getCompanyAddressEditText() {
        return companyAddress;
    }

    @Override
    public TextView getCompanyPhoneEditText() {
        return companyPhone;
    }

    @Override
    public TextView getCompanyBankNameEditText() {
        return companyBankName;
    }

    @Override
    public TextView getCompanyBankNoEditText() {
        return companyBankNo;
    }
}
