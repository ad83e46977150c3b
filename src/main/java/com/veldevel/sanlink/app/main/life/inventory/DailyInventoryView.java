/*
 * Operations the presenter drives on its screen: show or hide loading, deliver inventory entries
 * with a type, and provide and fill the page-indicator grid.
 */
package com.veldevel.sanlink.app.main.life.inventory;

import android.widget.GridView;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.entity.IndicatorBean;

import java.util.ArrayList;
import java.util.List;

public interface DailyInventoryView extends IBaseView{

    void showLoadding();

    void hideLoadding();

    void setInventory(List<InventoryInfo> data, int type);

    GridView getIndicatorGridView();

    void setIndicatorList(ArrayList<IndicatorBean> indicatorBeans);
}
