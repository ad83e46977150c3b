/*
 * Declares what the push-material screen offers its presenter: the push button, the current
 * business type, the type list, and the call that builds tabs from that list.
 */
package com.veldevel.sanlink.app.main.me.mps.businesslib.push;

import android.widget.TextView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Business;

import java.util.ArrayList;

public interface IMPSPushView extends IBaseView{
    TextView getPushBtnTv();
     int getType();
    void setTypeList(ArrayList<Business> typeList);
    ArrayList<Business> getTypeList();
    void doInit();

}
