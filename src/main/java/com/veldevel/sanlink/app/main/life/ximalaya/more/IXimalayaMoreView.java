/*
 * Contract through which the album-list presenter drives its screen: showing and closing the
 * loading dialog, reaching the list, and passing back loaded rows.
 */
package com.veldevel.sanlink.app.main.life.ximalaya.more;

import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;

import java.util.HashMap;
import java.util.List;

public interface IXimalayaMoreView extends IBaseView {
    void showViewDialog();

    RefreshListView getListView();

    void closeDialog();

    void setListitem(List<HashMap<String, Object>> listitem);

}
