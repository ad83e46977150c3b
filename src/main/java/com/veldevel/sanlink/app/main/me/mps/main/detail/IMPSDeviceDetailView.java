/*
 * View contract for the device detail screen, exposing the device it currently displays.
 */
package com.veldevel.sanlink.app.main.me.mps.main.detail;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Device;

public interface IMPSDeviceDetailView extends IBaseView {

    Device getDevice();
}
