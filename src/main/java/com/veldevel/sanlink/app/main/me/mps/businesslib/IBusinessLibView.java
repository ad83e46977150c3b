/*
 * Contract a business-library screen implements so a presenter can read and replace its business
 * list, type list, current business and paging state. It also lets the presenter reach the list
 * view, adapter and empty-state views, and tell the screen to redraw and that a request has
 * finished.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.MaterialAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;

import java.util.ArrayList;

public interface IBusinessLibView extends IBaseView {
    ArrayList<Business> getDataList();

    void updateUI();

    void setDataList(ArrayList<Business> list);

    void onFinishRequest();

    ListView getListView();

    Page getPage();

    void setPage(Page page);

    Business getCurrBusiness();

    void setCurrBusiness(Business currBusiness);

    ArrayList<Business> getTypeList();

    void setTypeList(ArrayList<Business> type_array);

    ImageView getNullImg();

    TextView getNullTv();

    RelativeLayout getNullLayout();

    MaterialAdapter getAdapter();
}
