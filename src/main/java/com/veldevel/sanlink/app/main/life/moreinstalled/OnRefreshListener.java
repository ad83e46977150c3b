/*
 * Callbacks the refresh list fires for pull-down and load-more gestures.
 */
package com.veldevel.sanlink.app.main.life.moreinstalled;

/**
 * 描述:下拉刷新接口
 */
public interface OnRefreshListener {

	void onDownPullRefresh();

	void onLoadingMore();

}
