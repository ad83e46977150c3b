/*
 * Callbacks the health presenter uses to fill the list and toggle loading.
 */
package com.veldevel.sanlink.app.main.life.health;

import com.veldevel.sanlink.app.base.IBaseView;

import java.util.List;

public interface HealthMonitorView extends IBaseView {
    void setAdater(List<HealthInfo> list);
    void showLoadding();
    void dismissLoaddding();

}
