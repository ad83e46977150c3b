/*
 * Contract CirclePresenter uses to drive the circle screen: robot rows are pushed in through
 * setDataList, and the banner, refresh layout, handler and empty-state widgets are reached through
 * the getters.
 */
package com.veldevel.sanlink.app.main.circle;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.sanlink.app.main.me.mydevices.DeviceListAdapter;
import com.veldevel.sanlink.entity.UserInfo;
import com.veldevel.sanlink.view.BannerLayout;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface ICircleView extends ShowToastImpl {
    ListView getListView();

    /**
     * CircleFragment treats null or empty as "no robots" and switches to its empty state.
     */
    void setDataList(ArrayList<UserInfo> list);

    DeviceListAdapter getAdapter();

    void notifyData();

    PullRefreshLayout getFreshLayout();

    BannerLayout getViewPager();

    Handler getHandler();

    ImageView getNullImg();

    TextView getNullTv();

    RelativeLayout getNullLayout();
}
