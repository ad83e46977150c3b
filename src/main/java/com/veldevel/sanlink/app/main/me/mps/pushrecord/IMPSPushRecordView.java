/*
 * View contract for a paged list of business push records. Callers can read and replace the record
 * list and the current page, reach the list view, its adapter and the empty-state text, image and
 * layout, and ask the view to refresh or to show that a request finished.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.adapter.MPSRecordAdapter;
import com.veldevel.sanlink.app.main.me.mps.entity.BusinessPushRecord;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;

import java.util.List;

public interface IMPSPushRecordView extends IBaseView {
    List<BusinessPushRecord> getList();

    void setList(List<BusinessPushRecord> mList);

    Page getPage();

    void setPage(Page mPage);

    void updateUI();

    TextView getNullTv();

    RelativeLayout getNullLayout();

    ImageView getNullImg();

    void onFinishRequest();

    ListView getListView();

    MPSRecordAdapter getAdapter();
}
