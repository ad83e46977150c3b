/*
 * Callbacks the edit presenter uses to read the entered text, toggle the loading dialog and hand
 * back validated content.
 */
package com.veldevel.sanlink.app.main.life.retail.service.edit;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IEditServiceView extends IBaseView {

    void showLoading();

    void hideLoading();

    int getServiceId();

    String getContent();

    void submitContent(String content);

}
