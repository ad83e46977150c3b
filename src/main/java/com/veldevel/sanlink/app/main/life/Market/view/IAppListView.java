/*
 * Contract for a screen that exposes its pull-refresh list view and accepts rows of string maps to
 * show.
 */
package com.veldevel.sanlink.app.main.life.Market.view;

import com.veldevel.sanlink.app.main.life.moreinstalled.RefreshListView;

import java.util.List;
import java.util.Map;

public interface IAppListView {
	public RefreshListView getRefreshView();
	public void setAdapter(List<Map<String,String>> data);
}
