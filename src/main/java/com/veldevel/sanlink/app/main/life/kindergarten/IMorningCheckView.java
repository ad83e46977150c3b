/*
 * Contract for the morning check screen. It hands out its count labels, date label, empty label
 * and list, and it controls both loading and dialog display. It also holds the paging state
 * (current page, total pages and total count), the date picker, the RedPointItem data and the
 * company id.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IMorningCheckView extends IBaseView {

    public TextView getCheckView();

    public TextView getNormalView();

    public TextView getUnNormalView();

    public TextView getDateTv();

    public TextView getNullTv();

    public ListView getListView();

    public void showLoadding();

    public void hideLoaddin();

    /**
     * The current page can be both read and written, while the total page and total count values
     * are set only.
     */
    public int getCurrPage();

    public void setCurrPage(int currPage);

    public void setCustomDatePicker(CustomDatePicker customDatePicker);

    public void setData(List<RedPointItem> datas);

    public List<RedPointItem> getData();

    public void setTotalPage(int totalPage);

    public void setTotalCount(int totalCount);

    public void setCompanyId(long companyId);

    public long getCompanyId();

    View getLoadMoreView();

    int  getPosition();

    void closeDialog();

    void showDialog();

}
