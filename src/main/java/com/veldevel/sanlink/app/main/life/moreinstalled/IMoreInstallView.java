/*
 * Callbacks the installed-apps presenter uses for empty state, list access, dialogs and finishing.
 */
package com.veldevel.sanlink.app.main.life.moreinstalled;

import com.veldevel.sanlink.app.base.IBaseView;

public interface IMoreInstallView extends IBaseView {
   void isEmpty(boolean empty);
    void onFinish();
    RefreshListView getRefreshView();
    void showDetailDialog();
    void dismissDialog();


}
