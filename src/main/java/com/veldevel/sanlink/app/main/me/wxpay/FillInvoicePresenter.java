/*
 * Holds the invoice form's selection state, applies it to the widgets supplied by a
 * FillInvoiceView, and checks the form when a request is made. Two flags drive everything: whether
 * a special invoice is chosen and whether the company option is checked. Each select or set method
 * changes a flag and then calls showInvoiceModel or showModel to redraw the matching views.
 * Choosing a special invoice forces company mode, and person mode cannot be picked while it holds.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevel.sanlink.R;
import com.veldevel.sanlink.app.base.BasePresenter;

public class FillInvoicePresenter  extends BasePresenter {
    private FillInvoiceView mFillInvoiceView;
    private boolean isSpecialInvoice = false;
    private boolean isCompanyModel = false;
    private Context mContext;

    public FillInvoicePresenter(Context context, FillInvoiceView fillInvoiceView) {
        super(context);
        this.mFillInvoiceView = fillInvoiceView;
        mContext = context;
    }

    /**
     * A special invoice always turns company mode on, and selectPersonModel refuses to clear it
     * while this flag is set.
     */
    public void selectSpecialInvoice() {
        isSpecialInvoice = true;
        showInvoiceModel();
        isCompanyModel = true;
        showModel();
    }

    /**
     * Company mode is left as it was, so after switching back to normal the company option stays
     * checked until the user picks person.
     */
    public void selectNormalInvoice() {
        isSpecialInvoice = false;
        showInvoiceModel();
    }

    public void showInvoiceModel() {
        TextView companyPro = mFillInvoiceView.InvoiceCompany();
        TextView normalPro = mFillInvoiceView.InvoicePerson();

        // The two tabs always get opposite styles. With isSpecialInvoice true, the pro tab gets
        // the active shape and blue text and the normal tab goes gray; when false, the reverse
        // applies.
        normalPro.setBackgroundResource(isSpecialInvoice ? R.drawable.invoice_type_gray_shape : R.drawable.invoice_type_shape);
        companyPro.setBackgroundResource(isSpecialInvoice ? R.drawable.invoice_type_shape : R.drawable.invoice_type_gray_shape);

        normalPro.setTextColor(mContext.getResources().getColor(isSpecialInvoice ? R.color.main_text_grey : R.color.blueText));
        companyPro.setTextColor(mContext.getResources().getColor(isSpecialInvoice ? R.color.blueText : R.color.main_text_grey));

        LinearLayout sepcialLayout = mFillInvoiceView.getSpecialLayout();
        LinearLayout normalLayout = mFillInvoiceView.getNormalLayout();
        // The layouts are null-checked here but the tabs are not, so a view may omit the
        // containers but must supply both tabs.
        if (null != sepcialLayout)
            sepcialLayout.setVisibility(isSpecialInvoice ? View.VISIBLE : View.GONE);
        if (null != normalLayout)
            normalLayout.setVisibility(isSpecialInvoice ? View.GONE : View.VISIBLE);
    }

    public void selectCompanyModel() {
        isCompanyModel = true;
        showModel();
    }

    public void selectPersonModel() {
        // This call is ignored while a special invoice is selected, which keeps company mode on
        // for that case.
        if (isSpecialInvoice) return;
        isCompanyModel = false;
        showModel();
    }

    public void showModel() {
        TextView companyView = mFillInvoiceView.getCompanyType();
        TextView person = mFillInvoiceView.getPersonType();

        // Both drawables are loaded fresh on each redraw. The company and person views always get
        // opposite icons, one checked and one not.
        Drawable unDrawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_not_checked);
        Drawable checkDrawable = mContext.getResources().getDrawable(R.mipmap.mps_robot_checked);

        companyView.setCompoundDrawablesWithIntrinsicBounds(isCompanyModel ? checkDrawable:unDrawable, null, null, null);
        person.setCompoundDrawablesWithIntrinsicBounds(isCompanyModel ? unDrawable:checkDrawable, null, null, null);
    }

    public boolean isSpecialInvoice() {
        return isSpecialInvoice;
    }

    public boolean isCompanyModel() {
        return isCompanyModel;
    }

    public void setSpecialInvoice(boolean specialInvoice) {
        isSpecialInvoice = specialInvoice;
        showInvoiceModel();
        isCompanyModel = true;
        showModel();
    }

    public void setCompanyModel(boolean companyModel) {
        isCompanyModel = companyModel;
        showModel();
    }

    public void requestInvoice() {
        EditText companyName = mFillInvoiceView.getCompanyName();
        EditText taxId = mFillInvoiceView.getTaxId();
        TextView moneyTv = mFillInvoiceView.getMoneyTv();
        EditText receiveName = mFillInvoiceView.getReceiveName();
        EditText receivePhone = mFillInvoiceView.getReceivePhone();
        EditText receiveAddress = mFillInvoiceView.getReceiveAddress();
        String companyNameText = "";
        String taxIdText = "";
        String moneyText = "";
        String receiveNameText = "";
        String receivePhoneText = "";
        String receiveAddressText = "";
        // Each field is null-checked and trimmed, so a missing view and whitespace-only input both
        // count as empty below.
        if (companyName != null) {
            companyNameText = companyName.getText().toString().trim();
        }
        if (taxId != null) {
            taxIdText = taxId.getText().toString().trim();
        }
        if (moneyTv != null) {
            moneyText = moneyTv.getText().toString().trim();
        }
        if (receiveName != null) {
            receiveNameText = receiveName.getText().toString().trim();
        }
        if (receivePhone != null) {
            receivePhoneText = receivePhone.getText().toString().trim();
        }
        if (receiveAddress != null) {
            receiveAddressText = receiveAddress.getText().toString().trim();
        }

        // For example, if every field is filled except the receiver phone, receivePhoneText is
        // empty, so the fill-error dialog is shown and the method returns before the tax id check.
        if (TextUtils.isEmpty(companyNameText)
                || TextUtils.isEmpty(moneyText)
                || TextUtils.isEmpty(receiveNameText)
                || TextUtils.isEmpty(receivePhoneText)
                || TextUtils.isEmpty(receiveAddressText)) {
            showMsgDialog(mContext.getString(R.string.pay_invoice_fill_error));
            return;
        }
        // The tax id is required only in company mode; in person mode an empty tax id passes.
        if (isCompanyModel && TextUtils.isEmpty(taxIdText)) {
            showMsgDialog(mContext.getString(R.string.pay_invoice_fill_error));
        }

    }
}
