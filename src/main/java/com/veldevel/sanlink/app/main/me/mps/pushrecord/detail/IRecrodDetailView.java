/*
 * Callbacks the record detail presenter uses to hand its screen a fetched device list and have the
 * screen redraw it.
 */
package com.veldevel.sanlink.app.main.me.mps.pushrecord.detail;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;

import java.util.List;

public interface IRecrodDetailView extends IBaseView {
    void setRobotList(List<Device> robotList);

    void updateUI();

    void onFinishRequest();

}
