/*
 * Contract for a market screen that exposes its banner view and takes the string-map rows for its
 * list.
 */
package com.veldevel.sanlink.app.main.life.Market.view;

import com.veldevel.sanlink.view.BannerLayout;

import java.util.List;
import java.util.Map;

public interface IAppMarketView {
	public BannerLayout getBannerView();
	public void setListData(List<Map<String,String>> data);
}
