/*
 * View contract the reminder presenter uses to show the chosen minutes and toggle loading.
 */
package com.veldevel.sanlink.app.main.life.protect;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

public interface RemindView extends IBaseView {
    TextView getTimeView();

    void showLoadding();

    void dismissLoaddding();
}
