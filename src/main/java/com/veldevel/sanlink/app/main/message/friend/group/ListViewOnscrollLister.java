/*
 * Scroll listener for an AbsListView that ties image loading to scroll state, like the adapter's
 * isIdle. The static isLoadImg becomes true when scrolling stops, and the wrapped adapter is then
 * notified so its rows rebind; it is false while the list is touched or flinging. Because the flag
 * is static, every instance shares it.
 */
package com.veldevel.sanlink.app.main.message.friend.group;

import android.widget.AbsListView;

public class ListViewOnscrollLister implements  AbsListView.OnScrollListener {
    public static boolean isLoadImg = true;
    public GroupAdapter basedapter;

    public ListViewOnscrollLister(GroupAdapter basedapter) {
        this.basedapter = basedapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:// 空闲状态
                isLoadImg = true;
                basedapter.notifyDataSetChanged();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:// 滚动状态
                isLoadImg = false;
                break;
            case SCROLL_STATE_FLING:// 惯性状态 ，手指抬起后还在滚动
                isLoadImg = false;
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
