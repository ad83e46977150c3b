/*
 * View contract for the settings screen: receives the question list and current inventory type,
 * and shows or hides loading.
 */
package com.veldevel.sanlink.app.main.life.inventory.data;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.inventory.InventoryInfo;

import java.util.List;

public interface InventorySettingView extends IBaseView {

    void setInventoryInfo(List<InventoryInfo> list);

    void showLoadding();

    void hideLoadding();

    void setInventoryType(int type);

}
