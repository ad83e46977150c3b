/*
 * Contract that FaceCmdPresenter uses to drive FaceCmdFragment: read the callback and the
 * indicator grid, set the pages and dot list, and request a redraw. It also carries the
 * ShowToastImpl methods.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdface;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.entity.IndicatorBean;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IFaceCmdView extends ShowToastImpl {
    FragmentCallBack getCallBack();

    void setImojiFragment(Fragment[] fragments);

    void notifyData();

    void setIndicatorList(ArrayList<IndicatorBean> dataList);

    GridView getIndicatorGridView();
}
