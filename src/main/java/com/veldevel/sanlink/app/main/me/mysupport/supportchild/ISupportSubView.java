/*
 * Contract the support sub-menu presenter drives: a stored position index, the title and subtitle
 * views, and the list of menu rows to display.
 */
package com.veldevel.sanlink.app.main.me.mysupport.supportchild;

import android.widget.TextView;

import com.veldevel.sanlink.entity.MySupportMenuItem;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface ISupportSubView extends ShowToastImpl {
    int getPosition();

    void setPosition(int position);

    TextView getTitleView();

    TextView getSubTitle();

    void setDataList(ArrayList<MySupportMenuItem> list);
}
