/*
 * Provides what the presenter needs from a position page: the list, slice bounds, device callback,
 * progress bar and refresh, plus show(String) inherited from ShowToastImpl.
 */
package com.veldevel.sanlink.app.main.robot.sanboteye.cmdfoot.footpage;

import android.widget.ProgressBar;

import com.veldevel.sanlink.entity.FootPageBean;
import com.veldevel.sanlink.entity.FragmentCallBack;
import com.veldevel.sanlink.view.ShowToastImpl;

import java.util.ArrayList;

public interface IFootPageView extends ShowToastImpl{
	void setFootList(ArrayList<FootPageBean> list);

	ArrayList<FootPageBean> getFootList();

	FragmentCallBack getCallBack();

	void notifyData();

	int getDataStartIndex();

	int getDataPageSize();

	ProgressBar getProgressBar();

}
