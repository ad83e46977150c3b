/*
 * Contract through which a presenter drives the other-dates schedule screen. It supplies the
 * schedule list, the pull-to-refresh container, the time label and the create button, and switches
 * the empty-state background on or off.
 */
package com.veldevel.sanlink.app.main.life.calendar.detail;

import android.widget.Button;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.app.base.IBaseView;

/**
 * 其他定时日程
 */
public interface IScheduleOtherView extends IBaseView{

    XRecyclerView getRecycleView();

    PullRefreshLayout getRefreshView();

    TextView getTvTime();

    Button getBtnCreate();

    void setBackground(boolean hasData);
}
