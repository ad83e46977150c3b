/*
 * Declares what a list fragment of pushable material offers its presenter. This covers its list,
 * empty-state views, sliding layout, list view, adapter and paging object, a setter for the
 * business type, and hooks run when a request finishes and when the UI should be redrawn.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.PushListAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;

import java.util.ArrayList;

import lib.homhomlib.design.SlidingLayout;

public interface IPushFragmentView  extends IBaseView{
    ImageView getNullImg();

    void setList(ArrayList<Business> list);

    ArrayList<Business> getList();

    void setBusinessType(int businessType);

    Page getPage();

    SlidingLayout getSlidingLayout();

    ListView getListView();

    RelativeLayout getNullLayout();

    TextView getNullTv();


    PushListAdapter getAdapter();

    void onFinishRequest();

     void updateUI();
}
