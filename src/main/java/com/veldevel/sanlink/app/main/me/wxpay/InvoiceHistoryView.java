/*
 * Callbacks the history presenter uses to show and hide progress and to deliver the parsed order
 * list.
 */
package com.veldevel.sanlink.app.main.me.wxpay;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface InvoiceHistoryView extends IBaseView{
    void showLoadding();
    void hideLoadding();

    void setAdapter(List<Object> objectList);
}
