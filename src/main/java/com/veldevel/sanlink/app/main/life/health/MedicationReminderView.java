/*
 * Callbacks the medication presenter uses to drive its screen: list adapter, loading dialog and
 * refresh/load-more state.
 */
package com.veldevel.sanlink.app.main.life.health;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface MedicationReminderView extends IBaseView{
    public void setAdapter(List<Object> list);
    public MedicationAdapter getAdapter();
    public void showLoadding();
    public void hideLoadding();
    public void setFirst(boolean isFirst);
    public void stopRefreshAndLoad();
}
