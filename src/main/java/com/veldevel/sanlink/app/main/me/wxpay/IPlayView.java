/*
 * View contract for a payment screen. It supplies the fee type and total fee, receives item and
 * package lists, and toggles loading.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IPlayView extends IBaseView {
    public int getFeeType();
    public float getTotalFee();
    public void setAdapter(List<Object> list);
    public void setPackageAdapter(List<PackageItem> list);
    public void showLoadding();
    public void hideLoadding();
}
