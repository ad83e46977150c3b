/*
 * View contract that FileListPresenter uses to reach the list views, the shared Page state and the
 * launch extras, and to hand back a picked file in edit mode.
 */
package com.veldevel.sanlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;

public interface IFileListView extends IBaseView {

    XRecyclerView getXRecylerView();

    PullRefreshLayout getPullRefreshLayout();

    void setPage(Page pageMsg);

    Page getCurrPage();

    String getTrumpetName();

    String getModeName();

    boolean getIsEdit();

    void setResultEdit(String path,String type,int id,String name);
}
