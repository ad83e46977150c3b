/*
 * Callbacks a visitor presenter uses on its screen: delivering visitor lists, showing or hiding
 * loading, and reaching the adapter, time label, picked calendar day and click handler.
 */
package com.veldevel.sanlink.app.main.life.visitor;

import android.view.View;
import android.widget.TextView;

import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IVisitorView extends IBaseView {
    void setAdapter(List<VisitorInfo> list);
    void showLoadding();
    void hideLoadding();
    VisitorAdapter getAdapter();
    TextView getTimeTv();
    CalendarBean getCalendarBean();
    View.OnClickListener getClickListener();
}
