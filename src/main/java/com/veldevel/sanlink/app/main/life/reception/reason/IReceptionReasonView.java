/*
 * View contract that the reception reason screen implements, giving its presenter the mode, device
 * and company ids, list updates and loading-dialog control.
 */
package com.veldevel.sanlink.app.main.life.reception.reason;

import com.veldevel.net.ReceptionMap;
import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface IReceptionReasonView extends IBaseView{
    boolean isRefuse();
    int getdevuid();
    void setAdapter(List<ReceptionMap> list);
    int getCompanyId();
    void closeDialog();
    void openDialog();
}
