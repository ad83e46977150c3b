/*
 * Contract that HandPagePresenter drives. The view supplies the page window, device callback and
 * company id, and receives the built command list plus a refresh call. Showing messages comes from
 * ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdhand.handpage;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.HandPageBean;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IHandPageView extends ShowToastImpl {
    void setHandList(ArrayList<HandPageBean> list);

    ArrayList<HandPageBean> getHandList();

    void notifyData();

    int getDataStartIndex();

    int getDataPageSize();

    FragmentCallBack getCallBack();

    long getCompanyId();
}
