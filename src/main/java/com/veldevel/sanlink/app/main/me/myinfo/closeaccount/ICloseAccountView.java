/*
 * Screen operations for the reason list: showing and reading its adapter, reaching the logout
 * button, and the loading dialog.
 */
package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

import android.widget.Button;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface ICloseAccountView  extends IBaseView{
    void setAdapter(List<Object> list);
    ReasonAdapter getAdapter();
    Button getButton();
    void showLoadding();
    void dismissLoadding();
}
