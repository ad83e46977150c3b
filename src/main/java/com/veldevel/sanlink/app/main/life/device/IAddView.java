/*
 * View side of the add-device screen: Wi-Fi fields, loading dialog, and shown status text.
 */
package com.veldevel.sanlink.app.main.life.device;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IAddView extends IBaseView {
    String getSSID();

    String getPassword();

    void setSSID(String ssid);

    void showLoadding();

    void dismissLoadding();

    String getData();
}
