/*
 * Contract the presenter uses to drive the visitor report screen. It reads the header text views,
 * the list, the footer and the company id from the view, and pushes rows, paging counters and the
 * dialog state back through these methods.
 */
package com.veldevel.sanlink.app.main.life.servicereport.visitors;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;
import java.util.Map;

public interface IVisitorsReport extends IBaseView{
    TextView getTitleTv();
    TextView getJieDaiTv();
    TextView getLaiFangTv();
    TextView getFangWenTv();
    long getCompanyId();
    void showDialog();
    void closeDialog();

    void setData(List<Map<String, String>> list);

    void setTotalPage(int totalPage);
    ListView getListView();
    View getLoadMoreView();
    int getPosition();
    int getCurrPage();
    void setCurrPage(int currPage);
    List<Map<String, String>> getData();
    void setTotalCount(int totalCount);
    LinearLayout getFangKeLayout();
    TextView getNullTv();
}
