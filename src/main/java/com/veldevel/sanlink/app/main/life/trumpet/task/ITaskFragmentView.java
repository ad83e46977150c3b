/*
 * View contract for one day's task list. The presenter reads the list, refresh and empty-state
 * widgets through it, keeps the paging state and request sequence tag on it, and asks it to stop
 * spinners or show the progress dialog.
 */
package com.veldevel.sanlink.app.main.life.trumpet.task;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.sanlink.app.base.IBaseView;
import com.veldevel.sanlink.app.main.me.mps.entity.Page;
import com.veldevel.sanlink.entity.UserInfo;

public interface ITaskFragmentView extends IBaseView {
    XRecyclerView getHornList();

    void onFinishRequest();

    PullRefreshLayout getRefreshLayout();

    int getOffSet();

    Page getPage();

    void setPage(Page mPage);

    void setSEQ(long seq);

    long getSEQ();

    void openDialog();

    UserInfo getDeviceInfo();

    void setUserInfo(UserInfo info);

    ImageView getNullImg();

    TextView getNullTv();

    RelativeLayout getNullLayout();

    /**
     * Returns true only while the screen is visible, and the presenter uses it to decide whether
     * to raise delete-error toasts.
     */
    boolean showToast();

}
