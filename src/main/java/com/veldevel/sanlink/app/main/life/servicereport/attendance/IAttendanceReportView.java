/*
 * Contract the attendance presenter drives: the view supplies the widgets, row list, paging state
 * and company id the presenter reads, and provides the setters and dialog hooks it calls back.
 */
package com.veldevel.sanlink.app.main.life.servicereport.attendance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;
import java.util.Map;

public interface IAttendanceReportView extends IBaseView {

    void setData(List<Map<String, String>> data);

    int getCurrPage();

    void setCurrPage(int currPage);

    int getPosition();

    void setTotalCount(int count);

    void setTotalPage(int totalPage);

    /**
     * The presenter clears and appends to the returned list in place before passing it back
     * through setData, so this should return the list currently shown.
     */
    List<Map<String, String>> getData();

    ListView getListView();

    long getCompanyId();

    void setCompanyId(long companyId);

    View getLoadMoreView();

    void setCustomDatePicker(CustomDatePicker customDatePicker);

    void closeDialog();

    TextView getDateTv();

    TextView getLateNumberTv();

    TextView getLeaveBeforeTv();

    TextView getNotClockInLeaveWorkTv();

    TextView getNotClockInOnWrokTv();

    TextView getClockInByHandTv();

    TextView getAbsenteeismTv();

    LinearLayout getArcLayout();

    TextView getNullTv();

    LinearLayout getKaoQinLayout();

    void showDialog();

    void hideLoaddin();

    void showLoadding();

}
