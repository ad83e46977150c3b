/*
 * View contract for a presenter-driven list screen. It receives lists, toggles a loading state,
 * and exposes three adapters plus a select-all view.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IMemberView extends IBaseView {
    public void setAdapter(List<Object> list);
    public void showLoadding();
    public void hideLoadding();

    InvoiceInfoAdapter getInvoiceAdapter();
    RobotAdapter getAdapter();
    OrderAdapter getOrderAdapter();
    TextView getSelectView();
}
