package com.veldevel.sanlink.app.main.life.discover;

import java.util.List;

/**
 * The discover list screen as its presenter drives it.
 */
public interface IDiscoverView {
    void showDialog();

    void dismissDialog();

    void setDiscoverItemList(List<DiscoverItemInfo> list);

    void showProgress();

    void updateItem(DiscoverItemInfo info);

    void stopLoadding();

    void onFailed(int resId);
}
