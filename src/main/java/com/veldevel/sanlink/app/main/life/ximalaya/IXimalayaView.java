/*
 * Contract through which the presenter reaches the album list widget and opens or closes the
 * loading dialog.
 */
package com.veldevel.sanlink.app.main.life.ximalaya;

import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public interface IXimalayaView {

    XRecyclerView getRecycleView();

    void showXimaDialog();

    void closeXimaDialog();
}
