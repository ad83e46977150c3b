/*
 * View contract for the acquaintance visitor screen, which AcquaintancePresenter drives with
 * visitor lists, loading state, activation state and, through IBaseView, error messages.
 */
package com.veldevel.sanlink.app.main.life.visitor.acquaintance;

import android.view.View;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.visitor.VisitorAdapter;
import com.veldevel.sanlink.app.main.life.visitor.VisitorInfo;

import java.util.List;

public interface IAcquaintanceView extends IBaseView {
    View.OnClickListener getClickListener();

    VisitorAdapter getAdapter();

    void setAdapter(List<VisitorInfo> list);

    void showLoadding();

    void hideLoadding();

    void showActivateView(boolean flag);
}
