/*
 * Contract for the support detail screen: a stored position index and the title, subtitle and
 * content views its presenter fills.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportsubchild;

import android.widget.TextView;

import com.veldevel.sanlink.view.ShowToastImpl;

public interface ISupportChildView extends ShowToastImpl {
    int getPosition();

    void setPosition(int position);

    TextView getTitleView();

    TextView getSubTitle();

    TextView getContentTv();
}
