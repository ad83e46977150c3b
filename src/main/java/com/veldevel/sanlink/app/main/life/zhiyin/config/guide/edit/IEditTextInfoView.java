/*
 * Callbacks the edit presenter uses to read the typed text and entry type, and to show or hide
 * loading.
 */
package com.veldevel.sanlink.app.main.life.zhiyin.config.guide.edit;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IEditTextInfoView extends IBaseView {
    void showLoadding();
    void hideLoadding();
    String getContext();
    void setContext(String txt);
    int getType();
}
