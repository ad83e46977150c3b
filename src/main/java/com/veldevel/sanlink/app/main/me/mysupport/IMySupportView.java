/*
 * Contract the support presenter uses to hand over the menu list, read it back, reach the title
 * bar and show toasts.
 */
package com.veldevel.sanlink.app.main.me.mysupport;

import android.widget.TextView;

import com.veldevel.sanlink.entity.MySupportMenuItem;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IMySupportView extends ShowToastImpl {

    void setDataList(ArrayList<MySupportMenuItem> dataList);

    ArrayList<MySupportMenuItem> getDataList();

    TextView getTitleView();
}
